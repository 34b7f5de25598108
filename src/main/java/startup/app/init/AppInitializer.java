package startup.app.init;

import android.app.Application;

import com.brilavan.core.common.utils.SpUtils;

/**
 * Start-up work done once in Application.onCreate: the SDK's key-value store is bound to the
 * Application.
 */
public class AppInitializer {
    private static AppInitializer instance;

    public static AppInitializer getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void init(Application app) {
        // Every call binds SpUtils to the given Application again.
        SpUtils.init(app);
    }
}
