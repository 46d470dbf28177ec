package config;

/**
 * Holds the app's style configuration; impl() gives the one in use.
 */
public final class ConfigHolder {
    public static final ConfigHolder SHARED = new ConfigHolder();

    public ConfigHolder impl() {
        return this;
    }
}
