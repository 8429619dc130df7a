package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's ResourceManager: the resources of every loaded pack. */
public interface ResourceManager {
    /** The top pack's copy of a resource. */
    Optional<Resource> getResource(ResourceLocation location);

    /** Every pack's copy of a resource, bottom pack first. */
    List<Resource> getResourceStack(ResourceLocation location);

    /** The top copy of every resource under a folder whose location passes the filter. */
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);

    /** Every pack's copies of every resource under a folder whose location passes the filter. */
    Map<ResourceLocation, List<Resource>> listResourceStacks(String folder, Predicate<ResourceLocation> filter);
}
