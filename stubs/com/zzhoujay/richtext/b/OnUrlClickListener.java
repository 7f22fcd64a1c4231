// Stand-in for RichText's OnUrlClickListener (com.zzhoujay.richtext).
package com.zzhoujay.richtext.b;

public interface OnUrlClickListener {
    /** Returns true when the tap on the link is handled; false lets the link open as usual. */
    boolean a(String url);
}
