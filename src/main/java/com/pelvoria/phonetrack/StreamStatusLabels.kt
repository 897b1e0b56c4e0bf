/*
 * Three small composables that show a StreamState by its enum name, one of them adding a check
 * icon before the text.
 */
package com.pelvoria.phonetrack

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.*
import androidx.compose.runtime.*

@Composable
fun StreamStatusDemoIndicator(state: State<StreamState>) = Text(state.value.name)

@Composable
fun StreamStatusButtonLabel(state: StreamState) {
    Icon(Icons.Default.Check, null)
    Text(state.name)
}

@Composable
fun StreamStatusOutlinedButtonLabel(state: StreamState) = Text(state.name)
