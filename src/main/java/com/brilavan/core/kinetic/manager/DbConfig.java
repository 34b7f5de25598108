package com.brilavan.core.kinetic.manager;

/**
 * SDK init options handed to LifecycleDispatcher.init2; built through DbConfigBuilder.
 */
public class DbConfig {
    private boolean logEnabled;
    private boolean optionalModuleEnabled;
    private boolean debug;

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isOptionalModuleEnabled() {
        return optionalModuleEnabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class DbConfigBuilder {
        /**
         * One instance per builder and build returns it, so a setter called after build changes
         * the config already handed out.
         */
        private final DbConfig config = new DbConfig();

        /**
         * Default options: the optional module is enabled, debug and logging are off.
         */
        public DbConfigBuilder useDefaults() {
            // Without useDefaults all three options stay false, the optional module included.
            config.optionalModuleEnabled = true;
            config.debug = false;
            config.logEnabled = false;
            return this;
        }

        public DbConfigBuilder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        /**
         * Logging follows the debug flag.
         */
        public DbConfigBuilder applyDebug() {
            // Copies debug as it is at this call, so it must come after setDebug; a later setDebug
            // leaves logging as it was.
            config.logEnabled = config.debug;
            return this;
        }

        public DbConfig build() {
            return config;
        }
    }
}
