// Stand-in for RichText's OnUrlClickListener (com.zzhoujay.richtext), under the short name its callers use.
package com.zzhoujay.richtext.b;

public interface k {
    /** Returns true when the tap on the link is handled; false lets the link open as usual. */
    boolean a(String url);
}
