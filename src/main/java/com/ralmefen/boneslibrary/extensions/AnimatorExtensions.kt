/*
 * Creates and starts float animators that run from 0 to 1 and pass each frame's fraction to a
 * callback. build runs on a possibly null existing animator and stops it if it is running. It then
 * delegates to animate, so the caller always gets a new, already started instance and should keep
 * that return value instead of the old one.
 */
package com.ralmefen.boneslibrary.extensions

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.Interpolator

fun ValueAnimator?.build(
    duration: Long,
    repeatCount: Int = 0,
    repeatMode: Int = ValueAnimator.RESTART,
    interpolator: Interpolator? = null,
    onUpdate: (Float) -> Unit,
    onStart: (() -> Unit)? = null,
    onEnd: (() -> Unit)? = null
): ValueAnimator {
    // Ending and then cancelling stops the old animator before the new one starts, so two update
    // callbacks never drive the same target at once.
    if (this?.isRunning == true) {
        end()
        cancel()
    }

    return animate(
        duration = duration,
        repeatCount = repeatCount,
        repeatMode = repeatMode,
        interpolator = interpolator,
        onUpdate = onUpdate,
        onEnd = onEnd,
        onStart = onStart
    )
}

/**
 * repeatCount and repeatMode are applied only when non-null, so animate keeps ValueAnimator's
 * defaults when they are omitted. A null interpolator gives linear timing.
 */
fun animate(
    duration: Long,
    repeatCount: Int? = null,
    repeatMode: Int? = null,
    interpolator: Interpolator? = null,
    onUpdate: (Float) -> Unit,
    onStart: (() -> Unit)? = null,
    onEnd: (() -> Unit)? = null
): ValueAnimator {
    return ValueAnimator
        .ofFloat(0f, 1f)
        .apply {
            this.duration = duration
            repeatCount?.let { this.repeatCount = it }
            repeatMode?.let { this.repeatMode = repeatMode }
            this.interpolator = interpolator

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    onEnd?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    onStart?.invoke()
                }

            })
            // The animator is built with ofFloat, so animatedValue is always a Float and this cast
            // holds.
            addUpdateListener { valueAnimator ->
                onUpdate(valueAnimator.animatedValue as Float)
            }
        }.also { animator ->
            animator.start()
        }
}
