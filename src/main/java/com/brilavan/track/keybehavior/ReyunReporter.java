package com.brilavan.track.keybehavior;

/**
 * Receives the activations of the key-behaviour rules: "launch" for a direct activation, else the
 * event name of the rule that was met.
 */
public interface ReyunReporter {
    /**
     * The event name is the only value passed.
     */
    void report(String eventName);
}
