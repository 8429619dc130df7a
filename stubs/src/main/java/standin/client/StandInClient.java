package standin.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the game client as NeoForge starts it: every mod on the class path (each root with
 * a {@code META-INF/neoforge.mods.toml}) is found, its {@code @Mod} class constructed with its own
 * mod bus, the mod-bus events posted (key mappings, reload listeners, render layers), and the
 * resources loaded from the mods and the given resource-pack folders. The mixins are applied by
 * the loader agent as the classes load.
 */
public final class StandInClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInClient.class);
    /**
     * Mod ids are found by matching modId lines anywhere in the file, not by parsing it as TOML as
     * NeoForge does, so every such line lists a mod and adds a pack.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    private final Minecraft minecraft;
    private final List<IEventBus> modBuses = new ArrayList<>();

    private StandInClient(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** Starts the client in a game folder, with the resource-pack folders selected in order. */
    public static StandInClient start(Path gameDir, List<Path> resourcePacks) {
        FMLPaths.loadAbsolutePaths(gameDir);
        NeoForge.newSession();
        StandInClient client = new StandInClient(new Minecraft(gameDir.toFile()));
        try {
            // Every mod is listed before any is constructed, as the loader does.
            List<Path> roots = new ArrayList<>();
            for (URL toml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
                roots.add(client.load(toml));
            }
            for (Path root : roots) client.construct(root);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Minecraft minecraft = client.minecraft;
        client.post(new RegisterKeyMappingsEvent(minecraft.options));
        client.post(new RegisterClientReloadListenersEvent(minecraft.reloadableResourceManager()));
        client.post(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().getSkinMap(),
                minecraft.getEntityModels()));
        List<Pack> packs = new ArrayList<>();
        for (Path folder : resourcePacks) {
            if (!Files.isDirectory(folder)) {
                LOGGER.warn("Missing resource pack folder {}, skipped", folder);
                continue;
            }
            packs.add(folderPack(folder));
        }
        minecraft.getResourcePackRepository().setSelected(packs);
        minecraft.reloadResourcePacks();
        return client;
    }

    private void post(Event event) {
        for (IEventBus bus : modBuses) bus.post(event);
    }

    /** One mod: its resources become a pack and its mod id is listed; returns its root. */
    private Path load(URL toml) throws IOException {
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Path root = root(toml);
        Matcher ids = MOD_ID.matcher(text);
        while (ids.find()) {
            ModList.get().add(ids.group(1));
            minecraft.addModResources(new Pack("mod/" + ids.group(1), Component.literal(ids.group(1)),
                    Component.empty(), root));
        }
        return root;
    }

    /** Constructs the mod's @Mod classes. */
    private void construct(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                String modClass = modClass(Files.readAllBytes(file));
                if (modClass != null) construct(modClass);
            }
        }
    }

    private static Path root(URL toml) throws IOException {
        try {
            URI uri = toml.toURI();
            if (uri.getScheme().equals("jar")) {
                String jar = uri.toString().substring("jar:".length(), uri.toString().indexOf("!/"));
                try {
                    return FileSystems.getFileSystem(uri).getPath("/");
                } catch (FileSystemNotFoundException notOpen) {
                    return FileSystems.newFileSystem(Path.of(new URI(jar)), (ClassLoader) null).getPath("/");
                }
            }
            return Path.of(uri).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** The class's name when it carries @Mod, read from its bytes without loading it. */
    private static String modClass(byte[] bytes) {
        String[] found = new String[1];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String name;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                this.name = name;
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD_ANNOTATION)) found[0] = name.replace('/', '.');
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }

    /** Constructs a mod with what its constructor asks for: its mod bus and the side. */
    private void construct(String modClass) {
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        modBuses.add(bus);
        try {
            // The first declared constructor is taken, and every parameter that is not a Dist gets
            // the mod bus, where NeoForge picks a constructor by its parameter types and can also
            // supply the ModContainer.
            Constructor<?> constructor = Class.forName(modClass).getDeclaredConstructors()[0];
            Class<?>[] types = constructor.getParameterTypes();
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < types.length; i++) arguments[i] = types[i] == Dist.class ? Dist.CLIENT : bus;
            constructor.setAccessible(true);
            constructor.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + modClass, e);
        }
    }

    /** A folder pack, titled by its folder and described by its pack.mcmeta. */
    private static Pack folderPack(Path folder) {
        String description = "";
        Path meta = folder.resolve("pack.mcmeta");
        if (Files.isRegularFile(meta)) {
            try {
                JsonObject pack = JsonParser.parseString(Files.readString(meta)).getAsJsonObject().getAsJsonObject("pack");
                if (pack != null && pack.has("description")) description = pack.get("description").getAsString();
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Could not read {}", meta, e);
            }
        }
        String name = folder.getFileName().toString();
        return new Pack("file/" + name, Component.literal(name), Component.literal(description), folder);
    }

    /** One client tick. */
    public void tick() {
        minecraft.tick();
    }

    /** One rendered frame at a partial tick. */
    public void frame(float partialTick) {
        minecraft.render(partialTick);
    }
}
