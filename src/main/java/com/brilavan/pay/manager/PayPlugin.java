package com.brilavan.pay.manager;

import android.app.Application;
import android.content.Context;

/**
 * Application part of a pay channel, named by applicationagentname in the pay file list. It sets
 * up the channel's service with the application; while it is not done (not invalid) the channel
 * of its pay type is not initialised.
 */
public interface PayPlugin {
    /**
     * False until the plugin has set up its service.
     */
    boolean isInvalid();

    int getPayType();

    /**
     * Follows the Application's attachBaseContext, which Android calls before onCreate.
     */
    void attachBaseContext(Application app, Context base);

    void onCreate(Application app);
}
