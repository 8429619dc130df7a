/*
 * Gathers the shape and look JSON objects by name, then the trigger entries of every pack's
 * triggers file, and hands all three to FaceLibrary.build, whose result setPack makes live. read
 * and the triggers loop both catch a file's read or parse failure, warn with the pack id and
 * location, and go on, so one broken file drops only itself. warn is public so that build can
 * report through the same log.
 */
package solletro.client.face;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Reads the faces of every resource pack, under the data namespace: {@code faces/shapes/*.json} and
 * {@code faces/looks/*.json} (one shape or look per file, named by the file; a higher pack's file
 * wins), and {@code faces/triggers.json} (merged from the lowest pack up). A bad file or entry is
 * warned about and skipped.
 */
public final class FacePackLoader {
    private static final String FOLDER = "faces";

    private FacePackLoader() {
    }

    /** Parses the packs' faces and makes them live. */
    public static void reload(ResourceManager resources) {
        Map<String, JsonObject> shapes = read(resources, FOLDER + "/shapes");
        Map<String, JsonObject> looks = read(resources, FOLDER + "/looks");
        Map<String, FaceLibrary.Trigger> triggers = new LinkedHashMap<>();
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(PunchyExpressions.NAMESPACE, FOLDER + "/triggers.json");
        for (Resource resource : resources.getResourceStack(file)) {
            try {
                // putAll lets a later pack's trigger replace an earlier one under the same key; if
                // one pack's file fails to parse, none of that file's triggers are merged.
                triggers.putAll(FaceLibrary.parseTriggers(json(resource)));
            } catch (IOException | RuntimeException e) {
                warn(resource.sourcePackId() + " " + file + ": " + e.getMessage());
            }
        }
        // Layer.EMPTY is passed as the base layer, and build reports its own problems through
        // warn.
        FaceLibrary.setPack(FaceLibrary.build(shapes, looks, triggers, FaceLibrary.Layer.EMPTY, FacePackLoader::warn));
    }

    /** The JSON files directly in one folder of the namespace, by name. */
    private static Map<String, JsonObject> read(ResourceManager resources, String folder) {
        Map<String, JsonObject> raw = new LinkedHashMap<>();
        resources.listResources(folder, location -> location.getNamespace().equals(PunchyExpressions.NAMESPACE)
                && location.getPath().endsWith(".json")).forEach((location, resource) -> {
            // For example, folder "faces/shapes" and path "faces/shapes/round.json" give
            // "round.json", and cutting the 5-character ".json" suffix below gives the key
            // "round".
            String name = location.getPath().substring(folder.length() + 1);
            // Files in subfolders are skipped rather than keyed by their relative path.
            if (name.contains("/")) return;
            try {
                raw.put(name.substring(0, name.length() - 5), json(resource));
            } catch (IOException | RuntimeException e) {
                warn(resource.sourcePackId() + " " + location + ": " + e.getMessage());
            }
        });
        return raw;
    }

    private static JsonObject json(Resource resource) throws IOException {
        try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            // A valid JSON file whose top value is not an object throws here, and the callers
            // catch that as a RuntimeException.
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static void warn(String message) {
        FaceLog.warn(message);
    }
}
