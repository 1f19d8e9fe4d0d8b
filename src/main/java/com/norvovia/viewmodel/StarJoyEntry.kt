package com.norvovia.viewmodel

import com.norvovia.bean.MineDestination

/**
 * The StarJoy entry of the Mine page, shown at the foot of the page when the site enables it
 * (site attribute 879): it opens the agent centre of the live room [liveId] under [domain].
 */
internal class StarJoyEntry(
    private val liveId: String,
    private val domain: String,
) {
    /** Where the entry leads. */
    val menuItem: MineDestination
        get() = MineUrlBuilder(liveId, domainUrl = domain).agentCenterDestination().copy(id = "star_joy")
}
