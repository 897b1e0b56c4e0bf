/*
 * Draws the main screen's request, stream and known-number cards from one shared card and row
 * layout. Each section only renders its list and reports clicks by number through callbacks,
 * leaving every state change to the caller.
 */
package com.pelvoria.phonetrack

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.unit.dp

@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) = Card(Modifier.fillMaxWidth()) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        content()
    }
}

@Composable
private fun NumberRow(number: String, detail: String, buttons: @Composable RowScope.() -> Unit) = Row(verticalAlignment = Alignment.CenterVertically) {
    Column(Modifier.weight(1f)) {
        Text(number)
        Text(detail, style = MaterialTheme.typography.bodySmall)
    }
    buttons()
}

@Composable
fun DecisionsSection(pending: List<ApprovalEntry>, now: Long, onApprove: (String) -> Unit, onBlock: (String) -> Unit) =
    Section("Requests") {
        pending.forEach {
            // The detail shows the time since the last request, measured against the now the
            // caller passes in.
            NumberRow(it.number, RelativeTime.ago(now, it.lastRequestAt)) {
                TextButton({ onApprove(it.number) }) { Text("Approve") }
                TextButton({ onBlock(it.number) }) { Text("Block") }
            }
        }
    }

@Composable
fun SubscriptionsSection(views: List<SubscriptionView>, locationServicesEnabled: Boolean, onSendNow: (String) -> Unit, onCancel: (String) -> Unit) =
    Section("Streams") {
        views.forEach {
            NumberRow(it.number, it.cadence) {
                // Send now is disabled while location services are off; Cancel stays usable.
                TextButton({ onSendNow(it.number) }, enabled = locationServicesEnabled) { Text("Send now") }
                TextButton({ onCancel(it.number) }) { Text("Cancel") }
            }
            LinearProgressIndicator({ it.fraction }, Modifier.fillMaxWidth())
            Row {
                Text(it.leftText, Modifier.weight(1f))
                Text(it.totalText)
            }
            // A null sentAgo means this stream has sent nothing yet.
            Text(it.sentAgo?.let { ago -> "Sent $ago" } ?: "nothing sent yet", style = MaterialTheme.typography.bodySmall)
        }
    }

@Composable
fun KnownNumbersSection(
    approved: List<ApprovalEntry>, blocked: List<ApprovalEntry>, locationServicesEnabled: Boolean,
    onApprove: (String) -> Unit, onBlock: (String) -> Unit, onSendLocation: (String) -> Unit,
) = Section("Known numbers") {
    approved.forEach {
        NumberRow(it.number, "Approved") {
            TextButton({ onSendLocation(it.number) }, enabled = locationServicesEnabled) { Text("Send location") }
            TextButton({ onBlock(it.number) }) { Text("Block") }
        }
    }
    blocked.forEach {
        // Blocked numbers get only Approve; approved ones get Send location, turned off with
        // location services, and Block.
        NumberRow(it.number, "Blocked") { TextButton({ onApprove(it.number) }) { Text("Approve") } }
    }
}
