package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's TagKey: the name of a tag of registry entries. */
public record TagKey<T>(ResourceLocation location) {
}
