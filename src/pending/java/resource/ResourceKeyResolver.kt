package resource

import model.ResourceData
import request.Chain
import util.ConfigUtils

class ResourceKeyResolver : Keyer<ResourceData> {
    override fun resolveKey(data: ResourceData, chain: Chain): String? {
        return if (data.scheme == "android.resource") {
            // Appending the UI mode key keeps entries for different configurations apart; other
            // schemes get no key.
            data.toString() + ":" + ConfigUtils.uiModeKey(chain.context.resources.configuration)
        } else {
            null
        }
    }
}
