// Stand-in for the cleaner library's build settings.
package master.app.libcleaner.config;

public class AppConfig {
    public static final boolean DEBUG = false;
}
