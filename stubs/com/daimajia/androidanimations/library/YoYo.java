// Stand-in for the view-animation library (com.daimajia.androidanimations), which no registry
// serves: YoYo.with(technique).duration(ms).delay(ms).playOn(view) animates the view's alpha.
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

public class YoYo {

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static class AnimationComposer {
        private final Techniques technique;
        private long duration = 1000L;
        private long delay;

        AnimationComposer(Techniques technique) {
            this.technique = technique;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationComposer delay(long delay) {
            this.delay = delay;
            return this;
        }

        /**
         * Returns nothing here, while the library's playOn returns a handle for stopping the
         * animation.
         */
        public void playOn(View target) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.ALPHA, technique.fromAlpha, technique.toAlpha);
            animator.setDuration(duration);
            animator.setStartDelay(delay);
            animator.start();
        }
    }
}
