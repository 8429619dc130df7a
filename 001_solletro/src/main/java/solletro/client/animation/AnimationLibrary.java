/*
 * Keeps the parsed animation library in one static field that reload replaces whole. Every lookup
 * reads that field, so lookups before the first reload, after a missing file or after a failed
 * parse all answer from an empty library. Items are matched by their registry id string and camera
 * profiles by name.
 */
package solletro.client.animation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

import org.slf4j.LoggerFactory;

/**
 * The animation data: named camera profiles, numeric settings, and the throwable and timed item
 * entries. Read on each resource reload from the one JSON file the mod ships (a pack may replace it).
 */
public final class AnimationLibrary {
    public static final ResourceLocation FILE =
            ResourceLocation.fromNamespaceAndPath("punchy_moves", "animation_library.json");

    /** Camera offsets in blocks (right, up, back); an axis left out keeps the camera's own. */
    public record CameraProfile(Float horizontal, Float vertical, Float depth) {
        public boolean isComplete() {
            return horizontal != null && vertical != null && depth != null;
        }
    }

    /** A pose that runs for some ticks after the item is thrown, with its camera profile's name. */
    public record TimedItem(int ticks, @SerializedName("camera_profile") String cameraProfile) {}

    /** The file's sections; one left out is empty. */
    private record Library(@SerializedName("camera_profiles") Map<String, CameraProfile> profiles,
                           Map<String, Map<String, Float>> settings, Map<String, String> throwables,
                           @SerializedName("timed_items") Map<String, TimedItem> timedItems) {
        /**
         * Turns each absent section into an empty map, so lookups can chain on without null
         * checks.
         */
        Library {
            profiles = profiles == null ? Map.of() : profiles;
            settings = settings == null ? Map.of() : settings;
            throwables = throwables == null ? Map.of() : throwables;
            timedItems = timedItems == null ? Map.of() : timedItems;
        }
    }

    /**
     * Used before the first reload and whenever the file is missing or unreadable.
     */
    private static final Library EMPTY = new Library(null, null, null, null);
    private static Library library = EMPTY;

    private AnimationLibrary() {}

    public static void reload(ResourceManager resources) {
        // Starts empty, so a failed read replaces the old library with nothing rather than keeping
        // it.
        Library read = EMPTY;
        Optional<Resource> resource = resources.getResource(FILE);
        if (resource.isPresent()) {
            try (Reader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
                // Gson returns null for an empty document; that case also falls back to EMPTY.
                read = Objects.requireNonNullElse(new Gson().fromJson(reader, Library.class), EMPTY);
            } catch (IOException | RuntimeException e) {
                LoggerFactory.getLogger("punchy_moves").warn("Could not read {}", FILE, e);
            }
        }
        // The new library is built fully before it takes the field's place.
        library = read;
    }

    /** The named profile, or null when the library has none of that name. */
    public static CameraProfile cameraProfile(String name) {
        // The guard is needed because the empty library's maps come from Map.of(), which throws on
        // a null key; timedProfile stays null until the first timed swing.
        return name == null ? null : library.profiles().get(name);
    }

    public static float numericSetting(String profile, String key, float fallback) {
        // Example: an unknown profile gives an empty map, a missing key then gives null, and both
        // paths return the fallback.
        Float value = library.settings().getOrDefault(profile, Map.of()).get(key);
        return value == null ? fallback : value;
    }

    /** The camera profile's name for a throwable item, or null when the item is not listed. */
    public static String throwableProfile(ItemStack stack) {
        return library.throwables().get(id(stack));
    }

    public static TimedItem timedItem(ItemStack stack) {
        return library.timedItems().get(id(stack));
    }

    private static String id(ItemStack stack) {
        // The registry id in namespace:path form, such as minecraft:snowball, is the key for both
        // item maps.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? "" : id.toString();
    }
}
