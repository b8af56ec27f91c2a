package com.norrolin.pikachu_android.Animation;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Pulses the score box when points are scored: it grows a little and returns to its size.
 */
public class PulseAppAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1, 1.15f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", 1, 1.15f, 1));
    }
}
