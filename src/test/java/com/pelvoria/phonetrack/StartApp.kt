package com.pelvoria.phonetrack

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app: Robolectric launches MainActivity and the main screen is printed as text. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() = println(rule.onRoot().printToString())
}
