/*
 * Keeps the player's face settings in three maps that mirror one JSON file in the config folder.
 * Every getter and setter first goes through settings, which rereads the file whenever the config
 * folder now resolves to a different path than the one last loaded. Each setter then changes one
 * map and rewrites the whole file from all three. The maps are only touched through synchronized
 * methods, so one thread at a time reads or changes them.
 */
package solletro.client.face;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The player's face settings, kept in one file in the game's config folder
 * ({@code punchy_expressions.json}): the look chosen for each trigger, and per skin key the saved
 * look (as {@link FaceStyle}'s bytes, in Base64) and whether the hat layer is shown. Read on first
 * use, and again should the config folder change; every setter writes the file.
 */
public final class FaceSettings {
    /**
     * All three maps keep insertion order, so a rewrite keeps entries in the order they were read
     * or added. STYLES and HATS share skin keys and are merged per key on write.
     */
    private static final Map<String, String> TRIGGERS = new LinkedHashMap<>();
    private static final Map<String, FaceStyle> STYLES = new LinkedHashMap<>();
    private static final Map<String, Boolean> HATS = new LinkedHashMap<>();
    /** The file the settings above were read from. */
    private static Path loaded;

    private FaceSettings() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(PunchyExpressions.MOD_ID + ".json");
    }

    /** The player's faces folder, holding {@code shapes/} and {@code looks/}. */
    public static Path facesDir() {
        return FMLPaths.CONFIGDIR.get().resolve(PunchyExpressions.MOD_ID).resolve("faces");
    }

    /** The look the player chose for a trigger, or null. */
    public static synchronized String triggerLook(String trigger) {
        return settings(TRIGGERS).get(trigger);
    }

    /** Shows the named look for a trigger; null goes back to the pack's or the built-in look. */
    public static synchronized void setTriggerLook(String trigger, String look) {
        put(settings(TRIGGERS), trigger, look);
    }

    /**
     * The look a skin is drawn with: on your own face the look you saved for its key, else what its
     * marks carry, else the plain look.
     */
    public static FaceStyle styleFor(boolean own, FaceStyle marked, String key) {
        // Only the player's own face looks at saved looks. Other faces go straight to their marks,
        // so the same key can give two different looks.
        FaceStyle saved = own ? savedStyle(key) : null;
        return saved != null ? saved : marked != null ? marked : FaceStyle.PLAIN;
    }

    /** The look saved for a skin key, or null. */
    public static synchronized FaceStyle savedStyle(String key) {
        return settings(STYLES).get(key);
    }

    /** Saves the look for a skin key; null forgets it. */
    public static synchronized void setStyle(String key, FaceStyle style) {
        put(settings(STYLES), key, style);
    }

    /** Whether the hat layer is shown for a skin key, or {@code otherwise} where none was chosen. */
    public static synchronized boolean withHat(boolean otherwise, String key) {
        return settings(HATS).getOrDefault(key, otherwise);
    }

    /** Whether the hat layer is shown for a skin key; shown unless turned off. */
    public static boolean hatLayer(String key) {
        return withHat(true, key);
    }

    public static synchronized void setHatLayer(String key, boolean shown) {
        put(settings(HATS), key, shown);
    }

    /**
     * Null removes the key instead of storing null, so a cleared entry drops out of the written
     * file. Every call rewrites the file, even when nothing changed.
     */
    private static <T> void put(Map<String, T> map, String key, T value) {
        if (value == null) map.remove(key);
        else map.put(key, value);
        write();
    }

    /** The map, once the file of the current config folder is read. */
    private static <T> T settings(T map) {
        Path file = file();
        // Comparing paths means a changed config folder clears the maps and reads that folder's
        // file. Switching back rereads the first folder's file.
        if (!file.equals(loaded)) read(file);
        return map;
    }

    private static void read(Path file) {
        // loaded is set before the maps are cleared or anything is parsed. A missing or unreadable
        // file therefore still counts as read, is not retried on every call, and is where a later
        // write goes.
        loaded = file;
        TRIGGERS.clear();
        STYLES.clear();
        HATS.clear();
        if (!Files.isRegularFile(file)) return;
        try {
            // Malformed JSON, or a top level that is not an object, lands in the outer catch with
            // the maps empty. Failures inside single entries are caught by entry instead.
            JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject triggers = json.getAsJsonObject("triggers");
            if (triggers != null) triggers.entrySet().forEach(e -> entry(file, "trigger " + e.getKey(),
                    () -> TRIGGERS.put(e.getKey(), e.getValue().getAsString())));
            JsonObject skins = json.getAsJsonObject("skins");
            if (skins == null) return;
            skins.entrySet().forEach(e -> entry(file, "skin " + e.getKey(), () -> {
                JsonObject skin = e.getValue().getAsJsonObject();
                // Both fields are decoded before either is stored. A skin whose style fails to
                // decode therefore keeps neither its style nor its hat setting.
                FaceStyle style = skin.has("style") ? FaceStyle.fromBytes(Base64.getDecoder().decode(skin.get("style").getAsString())) : null;
                Boolean hat = skin.has("hat_layer") ? skin.get("hat_layer").getAsBoolean() : null;
                if (style != null) STYLES.put(e.getKey(), style);
                if (hat != null) HATS.put(e.getKey(), hat);
            }));
        } catch (IOException | RuntimeException e) {
            FaceLog.warn(file + ": " + e.getMessage());
        }
    }

    /** Reads one entry of the file; a bad one is warned about by name and skipped. */
    private static void entry(Path file, String name, Runnable read) {
        try {
            read.run();
        } catch (RuntimeException e) {
            FaceLog.warn(file + ": " + name + " skipped: " + e.getMessage());
        }
    }

    /**
     * The file is rebuilt from the maps each time, so it holds exactly what is in memory. A key
     * present in both STYLES and HATS gets one object with both fields, through skin.
     */
    private static void write() {
        JsonObject json = new JsonObject();
        JsonObject triggers = new JsonObject();
        TRIGGERS.forEach(triggers::addProperty);
        json.add("triggers", triggers);
        JsonObject skins = new JsonObject();
        STYLES.forEach((key, style) -> skin(skins, key).addProperty("style", Base64.getEncoder().encodeToString(style.toBytes())));
        HATS.forEach((key, shown) -> skin(skins, key).addProperty("hat_layer", shown));
        json.add("skins", skins);
        try {
            Files.createDirectories(loaded.getParent());
            Files.writeString(loaded, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            FaceLog.warn(loaded + ": " + e.getMessage());
        }
    }

    private static JsonObject skin(JsonObject skins, String key) {
        if (!skins.has(key)) skins.add(key, new JsonObject());
        return skins.getAsJsonObject(key);
    }
}
