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
 * properties together in one AnimatorSet. Callers also use the short names of the rebuilt code; each
 * is documented with the member it stands for.
 */
public class ViewAnimator {
    private AnimatorSet animatorSet;
    private b_2.b_3 stopListener;

    public static AnimationBuilder animate(View... views) {
        return new AnimationBuilder(new ViewAnimator(), views);
    }

    /** animate(views) */
    public static AnimationBuilder a(View... views) {
        return animate(views);
    }

    /** onStop(listener): runs when the started animation ends (it may be set after start). */
    public ViewAnimator a(b_2.b_3 stopListener) {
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

        /** rotation(values) */
        public AnimationBuilder l(float... rotation) {
            return rotation(rotation);
        }

        public AnimationBuilder alpha(float... alpha) {
            return property("alpha", alpha);
        }

        /** alpha(values) */
        public AnimationBuilder f(float... alpha) {
            return alpha(alpha);
        }

        public AnimationBuilder scale(float... scale) {
            property("scaleX", scale);
            return property("scaleY", scale);
        }

        /** scale(values) */
        public AnimationBuilder g(float... scale) {
            return scale(scale);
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

        /** duration(ms) */
        public AnimationBuilder a(long duration) {
            return duration(duration);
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

        /** fadeIn() */
        public AnimationBuilder n() {
            return fadeIn();
        }

        public AnimationBuilder fadeOut() {
            return alpha(1f, 0f);
        }

        /** fadeOut() */
        public AnimationBuilder o() {
            return fadeOut();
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

        /** start() */
        public ViewAnimator g() {
            return start();
        }

        /** start(), under the other short name one caller (RecyclerViewHelper) uses. */
        public ViewAnimator b() {
            return start();
        }
    }
}
