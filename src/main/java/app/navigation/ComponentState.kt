/*
 * UI state that is either idle or shown with a title and image.
 */
package app.navigation

sealed class ComponentState {
    object Idle : ComponentState()
    data class Shown(val title: String, val img: String) : ComponentState()
}
