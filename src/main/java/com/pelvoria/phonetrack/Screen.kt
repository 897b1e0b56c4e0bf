/*
 * Names the two screens, Main and Settings, as enum values.
 */
package com.pelvoria.phonetrack

internal enum class Screen { Main, Settings }
