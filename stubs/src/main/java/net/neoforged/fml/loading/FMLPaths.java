package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Stand-in for NeoForge's FMLPaths: the game folder and its config folder. */
public enum FMLPaths {
    /**
     * Only two entries, where NeoForge's FMLPaths also names the mods folder and others.
     */
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Sets every path under the game folder. */
    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths path : values()) path.absolute = gameDir.resolve(path.relative).toAbsolutePath().normalize();
    }

    public Path get() {
        if (absolute == null) loadAbsolutePaths(Path.of("."));
        return absolute;
    }
}
