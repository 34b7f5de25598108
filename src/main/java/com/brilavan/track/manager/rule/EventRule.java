package com.brilavan.track.manager.rule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A key-behaviour rule of the rule config: the event reported when it is met ("event"), its loop
 * and its "conditions". The conditions of a rule share the rule's maps of required and optional
 * conditions (keyed by eventid, split by logic "1" = optional) and of their hits.
 */
public class EventRule {
    /**
     * The rule's fields are read once in the constructor. Later changes to the JSON object are not
     * seen here, though the conditions still read their own objects on every call.
     */
    private final String eventName;
    private final int loop;
    private final String config;
    private final List<EventCondition> conditions = new ArrayList<>();
    /**
     * These four maps belong to the rule and are shared by all its conditions. Each condition
     * reaches them through its own getters.
     */
    private final ConcurrentHashMap<String, EventCondition> requiredConditions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, EventCondition> requiredHits = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, EventCondition> optionalConditions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, EventCondition> optionalHits = new ConcurrentHashMap<>();

    /**
     * A missing "event" gives "" and a missing "loop" gives 0. A missing "conditions" array leaves
     * the rule with no conditions.
     */
    public EventRule(JSONObject json) {
        eventName = json.optString("event");
        loop = json.optInt("loop");
        config = json.toString();
        JSONArray list = json.optJSONArray("conditions");
        // The null check in the loop condition also covers a rule whose JSON has no "conditions"
        // array.
        for (int i = 0; list != null && i < list.length(); i++) {
            EventCondition condition = new EventCondition(this, list.optJSONObject(i));
            // Each condition also goes into exactly one map, keyed by its eventid. Logic "1" means
            // optional; any other value, including a missing one, means required. Two conditions
            // with the same eventid in one group keep both list entries, but the map holds only
            // the later one.
            conditions.add(condition);
            ("1".equals(condition.getLogic()) ? optionalConditions : requiredConditions).put(condition.getEventId(), condition);
        }
    }

    public List<EventCondition> getConditions() {
        return conditions;
    }

    public String getEventName() {
        return eventName;
    }

    public int getLoop() {
        return loop;
    }

    /**
     * The rule as configured (JSON text).
     */
    public Object getConfig() {
        return config;
    }

    /**
     * One condition of a rule; its fields are read from its JSON, missing ones as 0 or "".
     */
    public static class EventCondition {
        private final EventRule rule;
        private final JSONObject json;

        /**
         * The condition keeps the JSON object and reads every field from it on each call. Nothing
         * is cached.
         */
        EventCondition(EventRule rule, JSONObject json) {
            this.rule = rule;
            this.json = json;
        }

        public String getEventId() {
            return json.optString("eventid");
        }

        /** The event name of the rule the condition belongs to. */
        public String getEvent() {
            // This is the owning rule's event name, not a field of the condition's own JSON.
            return rule.eventName;
        }

        /** 1 time, 2 ecpm, 3 ad show, 4 custom, 5 level, 6 arpu, 7 click. */
        public int getType() {
            return json.optInt("eventType");
        }

        public String getOut() {
            return json.optString("out");
        }

        public int getRate() {
            return json.optInt("rate");
        }

        public int getLoop() {
            return json.optInt("loop");
        }

        public int getTimes() {
            return json.optInt("times");
        }

        public int getTimeType() {
            return json.optInt("timeType");
        }

        public String getLogic() {
            return json.optString("logic");
        }

        public int getAdType() {
            return json.optInt("adType");
        }

        public int getEcpm() {
            return json.optInt("ecpm");
        }

        public int getEcpmType() {
            return json.optInt("ecpmType");
        }

        public String getAction() {
            return json.optString("action");
        }

        public int getLevelType() {
            return json.optInt("levelType");
        }

        public String getLevel() {
            return json.optString("level");
        }

        public ConcurrentHashMap<String, EventCondition> getRequiredConditions() {
            return rule.requiredConditions;
        }

        public ConcurrentHashMap<String, EventCondition> getRequiredHits() {
            return rule.requiredHits;
        }

        public ConcurrentHashMap<String, EventCondition> getOptionalConditions() {
            return rule.optionalConditions;
        }

        public ConcurrentHashMap<String, EventCondition> getOptionalHits() {
            return rule.optionalHits;
        }

        /**
         * Hits are keyed by the id passed in, which callers choose. Adding the same id again
         * replaces the earlier entry.
         */
        public void addRequiredHit(String id, EventCondition condition) {
            rule.requiredHits.put(id, condition);
        }

        public void addOptionalHit(String id, EventCondition condition) {
            rule.optionalHits.put(id, condition);
        }

        public void removeRequiredHit(String id) {
            rule.requiredHits.remove(id);
        }

        public void removeOptionalHit(String id) {
            rule.optionalHits.remove(id);
        }
    }
}
