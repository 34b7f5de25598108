package com.brilavan.track.keybehavior;

import com.brilavan.track.manager.rule.EventRule;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The key-behaviour rule config in force, filled by ReportManager from the server: whether the
 * rules are on, the rules, and the activation flag (non-zero keeps activation off).
 */
public class RuleRepository {
    private static final RuleRepository instance = new RuleRepository();
    /**
     * false until a config with enable 1 arrives.
     */
    public volatile boolean enabled;
    public volatile int activeFlag;
    /**
     * Readers can iterate while ReportManager clears and refills the list, but may see it empty or
     * part filled.
     */
    public final CopyOnWriteArrayList<EventRule> rules = new CopyOnWriteArrayList<>();

    public static RuleRepository getInstance() {
        return instance;
    }
}
