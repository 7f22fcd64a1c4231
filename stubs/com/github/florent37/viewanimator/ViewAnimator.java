// Stand-in for florent37's ViewAnimator (com.github.florent37.viewanimator): chained property animations on views.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewAnimator.animate(view).rotation(180f).duration(200).start() runs ObjectAnimators on the view's
 * properties together in one AnimatorSet. Three builder members keep the short names their callers
 * use (e, I, K): no library name is given for them, so each is documented with what it does.
 */
public class ViewAnimator {
    private AnimatorSet animatorSet;
    private AnimationListener.Stop stopListener;

    public static AnimationBuilder animate(View... views) {
        return new AnimationBuilder(new ViewAnimator(), views);
    }

    /** onStop(listener): runs when the started animation ends (it may be set after start). */
    public ViewAnimator onStop(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
        return this;
    }

    public void cancel() {
        if (animatorSet != null) animatorSet.cancel();
    }

    ViewAnimator start(List<Animator> animators, long duration, Interpolator interpolator) {
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        if (interpolator != null) animatorSet.setInterpolator(interpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && stopListener != null) stopListener.a();
            }
        });
        animatorSet.start();
        return this;
    }

    public static class AnimationBuilder {
        private final ViewAnimator viewAnimator;
        private final View[] views;
        private final List<Animator> animators = new ArrayList<>();
        private long duration = 3000;
        private Interpolator interpolator;

        AnimationBuilder(ViewAnimator viewAnimator, View... views) {
            this.viewAnimator = viewAnimator;
            this.views = views;
        }

        public AnimationBuilder property(String propertyName, float... values) {
            for (View view : views) {
                animators.add(ObjectAnimator.ofFloat(view, propertyName, values));
            }
            return this;
        }

        public AnimationBuilder rotation(float... rotation) {
            return property("rotation", rotation);
        }

        public AnimationBuilder alpha(float... alpha) {
            return property("alpha", alpha);
        }

        public AnimationBuilder scale(float... scale) {
            property("scaleX", scale);
            return property("scaleY", scale);
        }

        public AnimationBuilder translationX(float... x) {
            return property("translationX", x);
        }

        public AnimationBuilder translationY(float... y) {
            return property("translationY", y);
        }

        public AnimationBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder interpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /** Eased timing: slow start and end. */
        public AnimationBuilder e() {
            return interpolator(new AccelerateDecelerateInterpolator());
        }

        public AnimationBuilder fadeIn() {
            return alpha(0f, 1f);
        }

        public AnimationBuilder fadeOut() {
            return alpha(1f, 0f);
        }

        /** Entrance from the right: slides in by the view's width while fading in. */
        public AnimationBuilder I() {
            for (View view : views) {
                animators.add(ObjectAnimator.ofFloat(view, "translationX", view.getWidth(), 0f));
            }
            return fadeIn();
        }

        /** Entrance from below: slides up by the view's height while fading in. */
        public AnimationBuilder K() {
            for (View view : views) {
                animators.add(ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0f));
            }
            return fadeIn();
        }

        public ViewAnimator start() {
            return viewAnimator.start(animators, duration, interpolator);
        }
    }
}
