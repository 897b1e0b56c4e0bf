package com.pelvoria.phonetrack

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider

class MainActivity : ComponentActivity() {
    // A factory of this activity's own application: the shared AndroidViewModelFactory keeps the first
    // Application it saw, which under Robolectric is an earlier test's.
    private val vm: HomeViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory(application) }
    private val permissions = PermissionsState(this)
    private val pinDialogs = PinDialogState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                var screen by rememberSaveable { mutableStateOf(Screen.Main) }
                when (screen) {
                    Screen.Main -> MainScreen(vm, permissions, pinDialogs) { screen = Screen.Settings }
                    Screen.Settings -> {
                        BackHandler { screen = Screen.Main }
                        Surface(Modifier.systemBarsPadding()) { TextButton({ screen = Screen.Main }) { Text("Back") } }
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
