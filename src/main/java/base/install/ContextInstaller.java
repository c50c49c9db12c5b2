package base.install;

import android.app.Application;

/**
 * Keeps the application as the process-wide context; HYS2UNITY installs it first thing.
 */
public class ContextInstaller {
    private static Application application;

    public static void install(Application app) {
        application = app;
    }
}
