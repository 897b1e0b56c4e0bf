/*
 * Draws the top status card from parameters alone: a stream indicator with the live count, the
 * headline, the tracking switch, one line per check with a Fix button when it fails, and the time
 * of the last request. Every action goes back through a callback.
 */
package com.pelvoria.phonetrack

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.semantics.*
import androidx.compose.ui.unit.dp

@Composable
fun StatusCard(
    summary: StatusSummary, streamState: StreamState, liveCount: Int, enabled: Boolean, onEnabledChange: (Boolean) -> Unit,
    locationServicesEnabled: Boolean, lastReceiveAt: Long, now: Long, animate: Boolean, onFix: (StatusFix) -> Unit, onSimulate: () -> Unit,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The state name is the indicator's content description, and its send color turns
                // to the error color while location services are off.
                StreamStatusIndicator(
                    streamState,
                    Modifier.semantics { contentDescription = streamState.name },
                    startRadius = 16.dp,
                    endRadius = 28.dp,
                    animate = animate,
                    sendColor = if (locationServicesEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                ) { Text("$liveCount") }
                Text(summary.headline, Modifier.weight(1f).padding(start = 12.dp), style = MaterialTheme.typography.titleLarge)
                Switch(enabled, onEnabledChange)
            }
            summary.items.forEach { item ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text((if (item.ok) "✓ " else "✗ ") + item.label, Modifier.weight(1f))
                    if (!item.ok) TextButton({ onFix(item.fix) }) { Text("Fix") }
                }
            }
            // A zero time means no request was received yet, so the line is hidden.
            if (lastReceiveAt > 0) Text("Last request ${RelativeTime.ago(now, lastReceiveAt)}")
            TextButton(onSimulate) { Text("Simulate") }
        }
    }
}
