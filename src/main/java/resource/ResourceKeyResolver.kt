package resource

import coil3.Uri as ResourceData
import coil3.key.Keyer
import coil3.request.Options as Chain
import util.ConfigUtils

class ResourceKeyResolver : Keyer<ResourceData> {
    override fun key(data: ResourceData, chain: Chain): String? {
        return if (data.scheme == "android.resource") {
            // Appending the UI mode key keeps entries for different configurations apart; other
            // schemes get no key.
            data.toString() + ":" + ConfigUtils.uiModeKey(chain.context.resources.configuration)
        } else {
            null
        }
    }
}
