package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;

/**
 * Stand-in for Minecraft 1.21.1's MultiPackResourceManager: the client resources of a stack of
 * packs, each a folder (or a jar's root) holding {@code assets/<namespace>/<path>}; later packs
 * lie on top.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final List<Pack> packs;

    /**
     * Folder packs only; the game's manager takes opened pack resources for one pack type.
     */
    public MultiPackResourceManager(List<Pack> packs) {
        this.packs = List.copyOf(packs);
    }

    private static Path file(Pack pack, ResourceLocation location) {
        return pack.root().resolve("assets").resolve(location.getNamespace()).resolve(location.getPath());
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        for (Pack pack : packs) {
            Path file = file(pack, location);
            if (Files.isRegularFile(file)) stack.add(new Resource(pack.getId(), file));
        }
        return stack;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> top = new TreeMap<>();
        listResourceStacks(folder, filter).forEach((location, stack) -> top.put(location, stack.get(stack.size() - 1)));
        return top;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> found = new TreeMap<>();
        for (Pack pack : packs) {
            Path assets = pack.root().resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                    Path start = namespace.resolve(folder);
                    if (!Files.isDirectory(start)) continue;
                    try (Stream<Path> files = Files.walk(start)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                            // Any file name becomes a location here; the game skips paths with
                            // invalid characters, logging a warning.
                            ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                                    namespace.getFileName().toString().replace("/", ""),
                                    namespace.relativize(file).toString().replace('\\', '/'));
                            if (filter.test(location)) {
                                // .mcmeta files are listed like any other file; the game keeps
                                // them out and attaches them as metadata.
                                found.computeIfAbsent(location, key -> new ArrayList<>()).add(new Resource(pack.getId(), file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
