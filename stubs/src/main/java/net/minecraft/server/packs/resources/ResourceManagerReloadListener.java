package net.minecraft.server.packs.resources;

/** Stand-in for Minecraft 1.21.1's ResourceManagerReloadListener: a reload listener with one step. */
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resources);

    @Override
    default void reload(ResourceManager resources) {
        onResourceManagerReload(resources);
    }
}
