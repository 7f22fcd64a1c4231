// Stand-in for ViewAnimator's AnimationListener (com.github.florent37.viewanimator).
package com.github.florent37.viewanimator;

public interface AnimationListener {
    /** AnimationListener.Stop: a() runs when the animation ends. */
    interface Stop {
        void a();
    }
}
