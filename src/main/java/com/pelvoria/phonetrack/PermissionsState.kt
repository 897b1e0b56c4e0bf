/*
 * Holds permission and location-service flags as Compose state so screens recompose when they
 * change; they stay false until the first refresh, which runs on each resume and after each
 * permission request returns.
 */
package com.pelvoria.phonetrack

import android.Manifest.permission.*
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.*

class PermissionsState(private val activity: ComponentActivity) {
    var smsGranted by mutableStateOf(false); private set
    var locationGranted by mutableStateOf(false); private set
    var bgLocationGranted by mutableStateOf(false); private set
    var locationServicesEnabled by mutableStateOf(false); private set
    // Registered in the constructor, so the owner must create this before it starts.
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { refresh() }

    private fun has(permission: String) = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun refresh() {
        // SMS counts as granted only when both receiving and sending are.
        smsGranted = has(RECEIVE_SMS) && has(SEND_SMS)
        locationGranted = has(ACCESS_FINE_LOCATION)
        bgLocationGranted = has(ACCESS_BACKGROUND_LOCATION)
        locationServicesEnabled = activity.getSystemService(LocationManager::class.java)!!.isLocationEnabled
    }

    fun requestSms() = launcher.launch(arrayOf(RECEIVE_SMS, SEND_SMS))
    // Coarse is asked with fine, but only fine is checked in refresh.
    fun requestLocation() = launcher.launch(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION))
    fun requestBgLocation() = launcher.launch(arrayOf(ACCESS_BACKGROUND_LOCATION))
}
