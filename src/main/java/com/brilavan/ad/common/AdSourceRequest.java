package com.brilavan.ad.common;

/**
 * A request to load from one ad source: the agent name of the adapter that serves it.
 */
public class AdSourceRequest {
    private final String index;

    public AdSourceRequest(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
