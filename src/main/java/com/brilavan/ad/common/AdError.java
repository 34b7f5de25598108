package com.brilavan.ad.common;

/**
 * Why an item failed to load or open: the network's code and message and the agent's own ones,
 * with the item it belongs to.
 */
public class AdError {
    private final String networkCode;
    private final String networkMsg;
    private final String agentCode;
    private final String agentMsg;
    /**
     * sid, agent and type stay empty and id stays -1 until setAdInfo ties the error to an item.
     */
    private String sid = "";
    private String agent = "";
    private String type = "";
    private int id = -1;

    public AdError(String networkCode, String networkMsg, String agentCode, String agentMsg) {
        this.networkCode = networkCode;
        this.networkMsg = networkMsg;
        this.agentCode = agentCode;
        this.agentMsg = agentMsg;
    }

    public void setAdInfo(String sid, String agent, String type, int id) {
        this.sid = sid;
        this.agent = agent;
        this.type = type;
        this.id = id;
    }

    /**
     * One log line in which codes and messages print as network/agent pairs, e.g. "code=40020/-1".
     */
    public String getDescription() {
        return "id=" + id + " sid=" + sid + " agent=" + agent + " type=" + type
                + " code=" + networkCode + "/" + agentCode + " msg=" + networkMsg + "/" + agentMsg;
    }
}
