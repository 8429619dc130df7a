package net.minecraft.server.packs.resources;

/** Stand-in for Minecraft 1.21.1's PreparableReloadListener: something redone on every resource reload. */
public interface PreparableReloadListener {
    /** Runs the reload over the new resources (the stand-in reloads in one step, on the client thread). */
    void reload(ResourceManager resources);

    default String getName() {
        return getClass().getSimpleName();
    }
}
