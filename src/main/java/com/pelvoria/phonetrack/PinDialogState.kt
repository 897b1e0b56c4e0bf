/*
 * Runs one PIN dialog in two modes told apart by its title: setting a new PIN, or entering the PIN
 * to lift the lock and then run a held action. guard runs the action at once when unlocked and
 * otherwise holds it until a correct PIN; LockButton picks set, lock or unlock from the current
 * state.
 */
package com.pelvoria.phonetrack

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.text.input.PasswordVisualTransformation

class PinDialogState {
    private var title by mutableStateOf<String?>(null)
    /**
     * Plain field, not Compose state, since nothing draws from it.
     */
    private var action: (() -> Unit)? = null

    fun guard(vm: HomeViewModel, action: () -> Unit) {
        if (!vm.locked.value) return action()
        this.action = action
        title = "Enter PIN"
    }

    fun askNewPin() { title = "Set PIN" }

    private fun close() {
        title = null
        action = null
    }

    /** The error to show, or null when done. */
    private fun submit(vm: HomeViewModel, pin: String): String? = when {
        title == "Set PIN" -> if (pin.isEmpty()) "Enter a PIN" else null.also { vm.setPin(pin); close() }
        // The action is copied out before close clears it and run after, so it runs with the
        // dialog already gone.
        vm.unlock(pin) -> null.also { val done = action; close(); done?.invoke() }
        else -> "Wrong PIN"
    }

    @Composable
    fun Dialog(vm: HomeViewModel) {
        val shown = title ?: return
        // Dialog returns before these remembers while hidden, so each opening starts with an empty
        // field and no error.
        var pin by remember { mutableStateOf("") }
        var error by remember { mutableStateOf<String?>(null) }
        AlertDialog(
            onDismissRequest = ::close,
            title = { Text(shown) },
            text = {
                Column {
                    OutlinedTextField(pin, { pin = it }, label = { Text("PIN") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = { TextButton({ error = submit(vm, pin) }) { Text("OK") } },
            dismissButton = { TextButton(::close) { Text("Cancel") } },
        )
    }
}

@Composable
fun LockButton(vm: HomeViewModel, pinDialogs: PinDialogState) {
    val locked by vm.locked.collectAsState()
    // Read locked first: a read behind hasPin would miss its change.
    val label = if (locked) "Unlock" else if (vm.hasPin) "Lock" else "Set PIN"
    // When locked, guard gets an empty action, so a correct PIN only unlocks.
    IconButton({ if (locked) pinDialogs.guard(vm) {} else if (vm.hasPin) vm.lock() else pinDialogs.askNewPin() }) {
        Icon(Icons.Default.Lock, label)
    }
}
