/*
 * Builds Coil cache keys for android.resource URIs by appending the UI mode from ConfigUtils, so
 * each configuration gets separate entries; other URIs get null.
 */
package resource

import coil3.Uri
import coil3.key.Keyer
import coil3.request.Options
import util.ConfigUtils

class ResourceKeyResolver : Keyer<Uri> {
    override fun key(data: Uri, chain: Options): String? {
        return if (data.scheme == "android.resource") {
            data.toString() + ":" + ConfigUtils.uiModeKey(chain.context.resources.configuration)
        } else {
            null
        }
    }
}
