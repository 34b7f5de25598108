package com.brilavan.ad.common;

/**
 * A request to load from one ad source: the agent name of the adapter that serves it.
 */
public class AdSourceRequest {
    /**
     * Has the same form as BaseAdapter.getName(), e.g. "dnwx".
     */
    private final String agentName;

    public AdSourceRequest(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentName() {
        return agentName;
    }
}
