package com.norvovia.viewmodel

import com.vellevik.lib_base.base.BaseViewModel

/**
 * State of the agent-centre page, filled by AgentActivity from its intent: the page to load, the
 * agent's encrypted id for the page cookie, and whether the page's address is shown.
 */
class AgentViewModel : BaseViewModel() {
    var topicUrl: String? = null
    var agentEncryId: String? = null
    var isShowUrl: Boolean = true
}
