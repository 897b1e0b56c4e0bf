/*
 * Edits the keyword and reply options and previews a reply built from SAMPLE_FIX with the stored
 * options. Option changes are normalized and saved at once; the keyword field keeps its own text
 * so a blank entry can show an error without being saved.
 */
package com.pelvoria.phonetrack

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.unit.dp

@Composable
fun SettingsScreen(vm: HomeViewModel, onBack: () -> Unit) {
    val options by vm.replyOptions.collectAsState()
    // Seeded once from the store; later changes to the stored keyword made elsewhere do not reach
    // this field.
    var keyword by remember { mutableStateOf(vm.keyword.value) }
    val set = { changed: ReplyOptions -> vm.setReplyOptions(changed.normalized()) }
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.systemBarsPadding().verticalScroll(rememberScrollState()).padding(16.dp)) {
            TextButton(onBack) { Text("Back") }
            OutlinedTextField(
                keyword,
                { keyword = it; if (it.isNotBlank()) vm.setKeyword(it.trim()) },
                label = { Text("Keyword") },
                isError = keyword.isBlank(),
                supportingText = { if (keyword.isBlank()) Text("Enter a keyword") },
                singleLine = true,
            )
            // Inside with(options), copy is the ReplyOptions copy, so each toggle changes one
            // field of the current options.
            with(options) {
                Toggle("Coordinates", coords) { set(copy(coords = it)) }
                Toggle("Accuracy", accuracy) { set(copy(accuracy = it)) }
                Toggle("Battery", battery) { set(copy(battery = it)) }
                Toggle("Time", time) { set(copy(time = it)) }
                Toggle("Geo link", geo) { set(copy(geo = it)) }
                Toggle("OSM link", osm) { set(copy(osm = it)) }
            }
            Row {
                TextButton({ set(ReplyOptions.DEFAULT) }) { Text("Default") }
                TextButton({ set(ReplyOptions.LINK_ONLY) }) { Text("Link only") }
            }
            Text("Preview", style = MaterialTheme.typography.titleMedium)
            Text(ReplyText.format(SAMPLE_FIX, options))
        }
    }
}

@Composable
private fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) =
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        // The whole row handles the toggle and the switch gets no handler of its own, so a tap
        // anywhere flips it once.
        Switch(checked, null)
    }
