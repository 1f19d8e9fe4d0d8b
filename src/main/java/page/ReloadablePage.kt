package page

/** A page that can be loaded again, at [url] or, when it is empty, at the address it shows. */
interface ReloadablePage {
    fun reloadPage(url: String)
}
