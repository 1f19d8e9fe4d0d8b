package app.servercache

/**
 * Builds the script the web fragments inject into each page so [ScrollCheckJs] learns whether the
 * page is scrolled to its top (pull-to-refresh is only allowed there).
 *
 * The script reports through the JavaScript interface "VzanPullRefresh" on every scroll and once
 * at once, tagged with the navigation id, so reports from an earlier page are ignored. Injecting it
 * again replaces the earlier listener.
 */
internal object KeyBuilder {
    private const val BRIDGE_NAME = "VzanPullRefresh"

    fun build(navigationId: Long): String = """
        (function() {
            var navigationId = $navigationId;
            function report() {
                try {
                    var top = window.pageYOffset || document.documentElement.scrollTop || (document.body && document.body.scrollTop) || 0;
                    if (window.$BRIDGE_NAME) { window.$BRIDGE_NAME.updateTopState(navigationId, top <= 0); }
                } catch (e) {}
            }
            if (window.__pullRefreshReport) { window.removeEventListener('scroll', window.__pullRefreshReport, true); }
            window.__pullRefreshReport = report;
            window.addEventListener('scroll', report, true);
            report();
        })();
    """.trimIndent()
}
