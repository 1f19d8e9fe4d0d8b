package com.norvovia.bean

/**
 * The agent centre grey-release status; callers only check that the request succeeded. No field of it is read in the app yet.
 */
class AgentCenterGrayStatusBean
