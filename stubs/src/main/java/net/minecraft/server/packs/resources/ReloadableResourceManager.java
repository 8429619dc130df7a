package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;

/**
 * Stand-in for Minecraft 1.21.1's ReloadableResourceManager: the resources of the current pack
 * stack, and the listeners each reload runs over a new one (in order, on the calling thread).
 */
public class ReloadableResourceManager implements ResourceManager, AutoCloseable {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private ResourceManager resources = new MultiPackResourceManager(List.of());

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public void createReload(List<Pack> packs) {
        resources = new MultiPackResourceManager(packs);
        for (PreparableReloadListener listener : listeners) listener.reload(this);
    }

    @Override public Optional<Resource> getResource(ResourceLocation location) { return resources.getResource(location); }
    @Override public List<Resource> getResourceStack(ResourceLocation location) { return resources.getResourceStack(location); }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        return resources.listResources(folder, filter);
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String folder, Predicate<ResourceLocation> filter) {
        return resources.listResourceStacks(folder, filter);
    }

    /**
     * Closes nothing here, unlike the game's manager, which closes the resources of the current
     * packs.
     */
    @Override
    public void close() {
    }
}
