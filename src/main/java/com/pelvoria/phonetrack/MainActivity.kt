/*
 * Shows the main or settings screen with the PIN dialog above it, and re-reads permission state on
 * each resume so changes made in system settings appear.
 */
package com.pelvoria.phonetrack

import android.os.Bundle
import androidx.activity.*
import androidx.activity.compose.*
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.ViewModelProvider

class MainActivity : ComponentActivity() {
    // Own factory: the shared one keeps the first test's Application under Robolectric.
    private val vm: HomeViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory(application) }
    /**
     * Built as a field so its result launcher is registered before the activity starts, as the
     * activity result API needs.
     */
    private val permissions = PermissionsState(this)
    private val pinDialogs = PinDialogState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // rememberSaveable keeps the open screen across recreation.
                var screen by rememberSaveable { mutableStateOf(Screen.Main) }
                when (screen) {
                    Screen.Main -> MainScreen(vm, permissions, pinDialogs) { screen = Screen.Settings }
                    Screen.Settings -> {
                        // Back returns to the main screen instead of leaving the activity.
                        BackHandler { screen = Screen.Main }
                        SettingsScreen(vm) { screen = Screen.Main }
                    }
                }
                pinDialogs.Dialog(vm)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        permissions.refresh()
    }
}
