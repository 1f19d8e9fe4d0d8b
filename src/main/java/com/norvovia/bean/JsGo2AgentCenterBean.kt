package com.norvovia.bean

/**
 * Parameters of the H5 call Go2AgentCenter: the agent's encrypted user id.
 */
data class JsGo2AgentCenterBean @JvmOverloads constructor(
    val encryptedUid: String? = null,
)
