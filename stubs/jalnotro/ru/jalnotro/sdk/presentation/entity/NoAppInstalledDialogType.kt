/*
 * Stand-in of the Jalnotro store SDK's dialog kind (ru.jalnotro.sdk.presentation.entity), written for this project.
 */
package ru.jalnotro.sdk.presentation.entity

class NoAppInstalledDialogType {
    val name = "no_app_installed"
}
