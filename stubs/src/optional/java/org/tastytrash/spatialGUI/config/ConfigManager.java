package org.tastytrash.spatialGUI.config;

/** Stand-in for the optional mod Spatial GUI's ConfigManager: its settings, read by other mods by field name. */
public final class ConfigManager {
    private static final Config CONFIG = new Config();

    private ConfigManager() {}

    public static Config config() { return CONFIG; }

    /** The settings as its config screen edits them. */
    public static final class Config {
        /** Puts the screen on the other side in the third-person view. */
        public boolean mirrorThirdPerson;
        public float screenScale = 1.0F;
        /** The FOV at which the auto-placed screen has its plain size. */
        public float autoScaleBaselineFov = 70.0F;
    }
}
