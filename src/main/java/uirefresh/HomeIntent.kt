package uirefresh

/**
 * A page of the home screen that can be asked to refresh itself, e.g. when its bottom tab is
 * tapped again. [tag] names the request; the default does nothing.
 */
interface HomeIntent {

    fun onUIRefresh(tag: Any) {}
}
