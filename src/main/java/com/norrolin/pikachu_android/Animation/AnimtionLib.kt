package com.norrolin.pikachu_android.Animation

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.widget.TextView

/**
 * Text animations of the score: counting it up, and fading its colour to the combo's.
 */
object AnimtionLib {
    @JvmStatic
    fun animateTextView(from: Int, to: Int, textView: TextView) {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = 600
        animator.addUpdateListener { textView.text = String.format("%05d", it.animatedValue as Int) }
        animator.start()
    }

    @JvmStatic
    fun translateTextColor(fromColor: Int, toColor: Int, textView: TextView) {
        val animator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
        animator.duration = 300
        animator.addUpdateListener { textView.setTextColor(it.animatedValue as Int) }
        animator.start()
    }
}
