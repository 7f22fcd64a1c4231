// Stand-in for ViewAnimator's AnimationListener (com.github.florent37.viewanimator), under the short name its callers use.
package com.github.florent37.viewanimator;

public interface b_2 {
    /** AnimationListener.Stop: a() runs when the animation ends. */
    interface b_3 {
        void a();
    }
}
