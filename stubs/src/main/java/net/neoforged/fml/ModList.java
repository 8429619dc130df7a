package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for NeoForge's ModList: the ids of the mods that were loaded. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** The loader's call, as each mod is found. */
    public void add(String modId) {
        // Not in NeoForge's ModList, whose contents only the loader sets.
        loaded.add(modId);
    }
}
