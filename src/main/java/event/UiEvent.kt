package event

/**
 * Marker for the one-shot events (toasts, navigation, scans) that an MVI view model sends to its
 * screen once, as opposed to the state it keeps.
 */
interface UiEvent
