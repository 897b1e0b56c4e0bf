/*
 * Draws an animated status badge for a stream: a fixed ring at startRadius, with rings that grow
 * outward when the state sends and rings that shrink inward when it receives. A LaunchedEffect
 * advances a shared progress value from the frame clock, cycling from 0 up to 1. The Canvas reads
 * that value on each frame and offsets every ring so the rings are evenly spaced. A demo keeps the
 * selected StreamState and switches it from a row of buttons, and a preview wraps the demo in
 * MaterialTheme.
 */
package com.pelvoria.phonetrack

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The default receiveColor depends on state, so in Both the inbound rings use secondary while the
 * outbound rings use primary. Sending and Receiving both color the centre ring with sendColor.
 */
@Composable
fun StreamStatusIndicator(
    state: StreamState,
    modifier: Modifier = Modifier,
    startRadius: Dp = 60.dp,
    endRadius: Dp = 100.dp,
    strokeWidth: Dp = 3.dp,
    dotCount: Int = 1,
    waveSpeed: Float = 1f,
    animate: Boolean = true,
    inactiveColor: Color = MaterialTheme.colorScheme.secondary,
    sendColor: Color = MaterialTheme.colorScheme.primary,
    receiveColor: Color = if (state == StreamState.Both)
        MaterialTheme.colorScheme.secondary
    else
        MaterialTheme.colorScheme.primary,
    bothColor: Color = MaterialTheme.colorScheme.primary,
    content: @Composable () -> Unit = {}
) {
    // Holds a value in the range 0 up to but not including 1, kept across recompositions; the
    // Canvas reads it during drawing, so each write triggers a redraw.
    val progress = remember { mutableStateOf(0f) }

    // Any change to these keys cancels the loop and restarts the cycle from 0. A state change that
    // leaves isActive the same keeps the running cycle.
    LaunchedEffect(state.isActive, waveSpeed, animate) {
        if (!state.isActive || !animate) {
            // Active but not animating freezes the rings at 0.4 of their travel; inactive resets
            // the value to 0.
            progress.value = if (state.isActive) 0.4f else 0f
            return@LaunchedEffect
        }
        // With waveSpeed 1 the cycle is 2000 ms and with 4 it is 500 ms. With 40 the result of 50
        // is raised to 100. With waveSpeed 0, 2000 / 0f is Infinity, which toLong turns into
        // Long.MAX_VALUE, so the rings barely move.
        val cycleDuration = (2000L / waveSpeed).toLong().coerceAtLeast(100L)
        // The first frame is the reference point of the cycle
        val startTime = withFrameMillis { it }
        // Suspends once per frame and ends only when the effect is cancelled.
        while (true) {
            val frameTime = withFrameMillis { it }
            // At 2500 ms after startTime with a 2000 ms cycle, this gives 500 / 2000 = 0.25.
            progress.value =
                ((frameTime - startTime) % cycleDuration).toFloat() / cycleDuration
        }
    }

    val stateColor = when (state) {
        StreamState.Inactive -> inactiveColor
        StreamState.Sending, StreamState.Receiving -> sendColor
        StreamState.Both -> bothColor
    }

    // The box is twice endRadius so the outermost ring, of radius endRadius, fits.
    Box(modifier = modifier.size(endRadius * 2), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val startRpx = startRadius.toPx()
            val endRpx = endRadius.toPx()
            val strokePx = strokeWidth.toPx()
            // The clamp stops rings from moving backwards when endRadius is below startRadius.
            val travel = (endRpx - startRpx).coerceAtLeast(0f)

            // With dotCount 3 and progress 0.9, dot 1 gets (0.9 + 0.333) % 1 ≈ 0.233. With
            // dotCount 0, repeat runs no iterations, so nothing divides by zero.
            if (state.sendsOutbound) {
                repeat(dotCount) { dot ->
                    val dotProgress = (progress.value + dot.toFloat() / dotCount) % 1f
                    // Outbound rings grow from startRadius to endRadius, fading from 0.8 alpha to 0.
                    drawCircle(
                        color = sendColor.copy(alpha = (1f - dotProgress) * 0.8f),
                        radius = startRpx + dotProgress * travel,
                        center = center,
                        style = Stroke(width = strokePx),
                    )
                }
            }

            // In Both, this loop and the outbound loop share the same radius band but move in
            // opposite directions.
            if (state.receivesInbound) {
                repeat(dotCount) { dot ->
                    val dotProgress = (progress.value + dot.toFloat() / dotCount) % 1f
                    // Inbound rings shrink from endRadius to startRadius, fading in from 0 to 0.8 alpha.
                    drawCircle(
                        color = receiveColor.copy(alpha = dotProgress * 0.8f),
                        radius = endRpx - dotProgress * travel,
                        center = center,
                        style = Stroke(width = strokePx),
                    )
                }
            }

            // Drawn after the moving rings so it lies on top of them, 1 px thicker than they are.
            drawCircle(
                color = stateColor,
                radius = startRpx,
                center = center,
                style = Stroke(width = strokePx + 1f),
            )
        }

        // Placed after the Canvas so the content sits above the rings, centred in the box.
        content()
    }
}

@Composable
fun StreamStatusDemo() {
    val state = remember { mutableStateOf(StreamState.Inactive) }

    Surface(color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Centered circle with state indicator inside
            StreamStatusIndicator(
                state = state.value,
                startRadius = 70.dp,
                endRadius = 160.dp,
                dotCount = 3,
                waveSpeed = 1f,
            ) {
                // Passes the MutableState holder itself rather than its current value.
                StreamStatusDemoIndicator(state)
            }

            // One button per state, the selected one filled
            Row(
                modifier = Modifier.padding(top = 32.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The order of entries sets the order of the buttons, and only the selected state
                // gets a filled Button.
                StreamState.entries.forEach { streamState ->
                    if (state.value == streamState) {
                        Button(onClick = { state.value = streamState }) {
                            StreamStatusButtonLabel(streamState)
                        }
                    } else {
                        OutlinedButton(onClick = { state.value = streamState }) {
                            StreamStatusOutlinedButtonLabel(streamState)
                        }
                    }
                }
            }
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun StreamStatusIndicatorPreview() {
    MaterialTheme {
        StreamStatusDemo()
    }
}
