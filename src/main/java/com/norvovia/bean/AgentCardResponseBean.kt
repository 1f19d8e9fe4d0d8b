package com.norvovia.bean

/**
 * The agent's business card (Mine page customer service). No field of it is read in the app yet.
 */
class AgentCardResponseBean
