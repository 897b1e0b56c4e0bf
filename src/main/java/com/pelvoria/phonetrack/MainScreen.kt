/*
 * Builds the app's home screen from the HomeViewModel flows (enabled flag, approval entries,
 * subscriptions, last receive and send times) plus permission and PIN-dialog state. From these it
 * derives the stream state, a setup summary, the pending, approved and blocked number lists and
 * the live subscriptions, then hands them to cards and sections along with callbacks. Opening
 * settings, toggling the enabled flag and approving or blocking a number each run through
 * pinDialogs.guard(vm). Cancelling a subscription, sending a location, permission fixes and the
 * stream simulation do not. Two clocks drive recomposition: a one-second tick while no
 * subscription is active and the stream has not reached Inactive, and a 30-second tick the whole
 * time the screen is shown.
 */
package com.pelvoria.phonetrack

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay

@Composable
fun MainScreen(vm: HomeViewModel, permissions: PermissionsState, pinDialogs: PinDialogState, onOpenSettings: () -> Unit) {
    // Each collectAsState value recomposes the screen whenever its flow emits.
    val enabled by vm.enabled.collectAsState()
    val approvalEntries by vm.approvalEntries.collectAsState()
    val subscriptions by vm.subscriptions.collectAsState()
    val lastReceiveAt by vm.lastReceiveAt.collectAsState()
    val lastSendAt by vm.lastSendAt.collectAsState()
    val context = LocalContext.current

    // 'now' is refreshed on every input change; without an active subscription it
    // also ticks once a second until the stream state settles to Inactive.
    val hasActiveSubscription = subscriptions.isNotEmpty()
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // A change to any key cancels the running loop and starts a new one, so at most one one-second
    // loop runs at a time.
    LaunchedEffect(lastReceiveAt, lastSendAt, hasActiveSubscription) {
        now = System.currentTimeMillis()
        if (!hasActiveSubscription) {
            // Once Inactive, the state stays so until new data re-triggers this effect.
            while (
                StreamActivityLogic.currentState(lastReceiveAt, lastSendAt, now, false) != StreamState.Inactive
            ) {
                // The loop stops when the effect is cancelled by a key change or by the screen
                // leaving composition.
                delay(1_000L)
                now = System.currentTimeMillis()
            }
        }
    }
    // The state also depends on whether a subscription exists, so it can differ even for the same
    // timestamps and 'now'.
    val streamState = StreamActivityLogic.currentState(lastReceiveAt, lastSendAt, now, hasActiveSubscription)
    // Coarse 30s clock so time labels and subscription expiry update without per-second recomposition.
    // The max of both clocks keeps 'clockNow' from lagging behind 'now'.
    var clock by remember { mutableStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, this loop runs as long as the screen stays in composition and stops only when
    // it leaves.
    LaunchedEffect(Unit) { while (true) { delay(30_000L); clock = System.currentTimeMillis() } }
    // Example: if 'clock' was last set at 0 s and a new send moved 'now' to 12 s, clockNow is 12 s
    // rather than waiting for the next 30 s tick.
    val clockNow = maxOf(clock, now)

    // The result's pending, approved and blocked lists each pick one section below.
    val numbers = KnownNumbers.split(approvalEntries)
    // Filtered against clockNow, so the list changes only when one of the two clocks advances.
    val liveSubscriptions = SubscriptionView.active(subscriptions, clockNow)
    val summary = StatusSummary.from(
        enabled,
        permissions.smsGranted,
        permissions.locationGranted,
        permissions.bgLocationGranted,
        permissions.locationServicesEnabled
    )
    // The animator scale is read on every recomposition. A scale of 0 turns animations off, and 1f
    // is used when the setting is absent.
    val animate =
        Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f

    // The lambda is remembered per context, so children get the same instance across
    // recompositions. The toast appears right after the service start is requested, not after any
    // location is sent.
    val sendLocation = remember(context) {
        { number: String ->
            ContextCompat.startForegroundService(
                context,
                Intent(context, SmsLocationService::class.java).putExtra("sender", number)
            )
            Toast.makeText(context, "Location Shared", Toast.LENGTH_SHORT).show()
        }
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // With no keys, the launcher icon is drawn into a 144×144 bitmap only once,
                    // then scaled to 40 dp.
                    val bitmap = remember {
                        val b = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888)
                        val drawable = context.packageManager.getApplicationIcon(context.packageName)
                        drawable.setBounds(0, 0, 144, 144)
                        drawable.draw(Canvas(b))
                        b.asImageBitmap()
                    }
                    Image(bitmap = bitmap, contentDescription = null, modifier = Modifier.size(40.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("PhoneTrack SMS", style = MaterialTheme.typography.headlineMedium)
                }
                LockButton(vm, pinDialogs)
                // Remembered with its inputs as keys, so the button's click lambda keeps the same
                // identity between recompositions.
                val onOpen = remember(pinDialogs, vm, onOpenSettings) { { pinDialogs.guard(vm) { onOpenSettings() } } }
                IconButton(onClick = onOpen) { Icon(Icons.Default.Settings, contentDescription = "App Settings") }
            }

            val onEnabledChange = remember(pinDialogs, vm) { { v: Boolean -> pinDialogs.guard(vm) { vm.setEnabled(v) } } }
            // Each StatusFix value maps to one permission request or to the system
            // location-settings screen, and none of them asks for the PIN.
            val onFix = remember(permissions, context) {
                { fix: StatusFix ->
                    when (fix) {
                        StatusFix.RequestSms -> permissions.requestSms()
                        StatusFix.RequestLocation -> permissions.requestLocation()
                        StatusFix.RequestBgLocation -> permissions.requestBgLocation()
                        StatusFix.OpenLocationSettings ->
                            context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                }
            }
            // Keyed on streamState so the lambda always starts from the state currently shown. It
            // steps to the next StreamState in declaration order and wraps: with four states,
            // ordinal 3 goes to (3 + 1) % 4 = 0.
            val onSimulate = remember(vm, streamState) {
                {
                    val states = StreamState.values()
                    vm.debugSimulateStream(states[(streamState.ordinal + 1) % states.size])
                }
            }
            // clockNow is passed on here so relative time labels in the card follow the coarse
            // clock.
            StatusCard(summary, streamState, liveSubscriptions.size, enabled, onEnabledChange, permissions.locationServicesEnabled, lastReceiveAt, clockNow, animate, onFix, onSimulate)

            // The approve and block callbacks are created only while there are pending numbers.
            if (numbers.pending.isNotEmpty()) {
                val onApprovePending = remember(pinDialogs, vm) { { n: String -> pinDialogs.guard(vm) { vm.setNumberState(n, ApprovalState.APPROVED) } } }
                val onBlockPending = remember(pinDialogs, vm) { { n: String -> pinDialogs.guard(vm) { vm.setNumberState(n, ApprovalState.BLOCKED) } } }
                DecisionsSection(numbers.pending, clockNow, onApprovePending, onBlockPending)
            }

            if (liveSubscriptions.isNotEmpty()) {
                // Cancelling a subscription goes straight to the view model without a PIN check.
                val onCancel = remember(vm) { { n: String -> vm.cancelSubscription(n) } }
                SubscriptionsSection(liveSubscriptions, permissions.locationServicesEnabled, sendLocation, onCancel)
            }

            // With no approved or blocked numbers, the hint shows only when nothing is pending
            // either. Pending numbers alone are already shown in the decisions section above.
            if (numbers.approved.isEmpty() && numbers.blocked.isEmpty()) {
                if (numbers.pending.isEmpty()) {
                    Text(
                        text = "No requests yet. Anyone who texts your keyword shows up here.",
                        modifier = Modifier.padding(horizontal = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            } else {
                // These callbacks match the pending ones but are remembered in a separate branch,
                // so each branch keeps its own instances.
                val onApproveKnown = remember(pinDialogs, vm) { { n: String -> pinDialogs.guard(vm) { vm.setNumberState(n, ApprovalState.APPROVED) } } }
                val onBlockKnown = remember(pinDialogs, vm) { { n: String -> pinDialogs.guard(vm) { vm.setNumberState(n, ApprovalState.BLOCKED) } } }
                KnownNumbersSection(numbers.approved, numbers.blocked, permissions.locationServicesEnabled, onApproveKnown, onBlockKnown, sendLocation)
            }
        }
    }
}
