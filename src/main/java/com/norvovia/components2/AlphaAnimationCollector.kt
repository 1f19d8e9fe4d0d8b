/*
 * Animates the wrapped Animatable toward each Float a flow emits, using a 300 ms tween with
 * FastOutSlowInEasing.
 */
package com.norvovia.components2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.flow.FlowCollector

class AlphaAnimationCollector(private val animatable: Animatable<Float, AnimationVector1D>) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        // animateTo suspends until the animation ends, so a collecting flow waits for each one
        // before it takes the next value.
        animatable.animateTo(
            targetValue = value,
            animationSpec = tween(
                durationMillis = 300,
                easing = FastOutSlowInEasing
            )
        )
    }
}
