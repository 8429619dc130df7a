package net.minecraft.resources;

/** Stand-in for Minecraft 1.21.1's ResourceLocation: a namespace and a path. */
public record ResourceLocation(String getNamespace, String getPath) implements Comparable<ResourceLocation> {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** "namespace:path", or the default namespace without a colon. */
    public static ResourceLocation parse(String text) {
        int colon = text.indexOf(':');
        // No characters are checked; the game's parse throws on an invalid location.
        return colon < 0 ? withDefaultNamespace(text)
                : new ResourceLocation(text.substring(0, colon), text.substring(colon + 1));
    }

    /** As parse, or null where the text holds characters a location may not. */
    public static ResourceLocation tryParse(String text) {
        return text.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+") ? parse(text) : null;
    }

    @Override
    public int compareTo(ResourceLocation other) {
        // Orders by namespace first; the game orders by path first.
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}
