package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's Registry: entries by their ids. */
public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.put(value, id);
        return value;
    }

    private void put(Object value, ResourceLocation id) {
        @SuppressWarnings("unchecked") T entry = (T) value;
        keys.put(entry, id);
    }

    /** The entry's id, or null when it was never registered. */
    public ResourceLocation getKey(T value) {
        // The game's item registry gives the default air id, not null, for an unknown item.
        return keys.get(value);
    }
}
