package com.just.agentweb;

/**
 * Part of the AgentWeb stand-in (see {@link AgentWeb}): how links to other apps are opened.
 */
public class DefaultWebClient {
    /** DERECT opens the other app at once, ASK asks the user first, DISALLOW never opens it. */
    public enum OpenOtherPageWays {
        DERECT, ASK, DISALLOW
    }
}
