package ui

/**
 * Marker for the immutable state that a screen's MVI view model holds and its Compose content
 * draws (for example the home page's LiveInfoUiState).
 */
interface UiState
