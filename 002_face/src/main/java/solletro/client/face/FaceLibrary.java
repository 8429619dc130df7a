package solletro.client.face;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Everything a pack calls by NAME: eye shapes, eye looks and triggers. Names resolve through three
 * layers: the player's own files, then the pack, then the built-in forms and looks.
 *
 * <p>Every parser returns its result as a {@link Layer} and touches no live state; {@link #setPack}
 * and the player loader are what make a layer live.
 *
 * <p><b>Name contract:</b> names are lower-case, underscore-separated, trimmed ({@link #key}).
 */
public final class FaceLibrary {
    /** One pack trigger's presentation: which look to show, and optionally a new priority for the reaction. */
    public record Trigger(String look, Integer priority) {}

    /** One layer's data: the unit {@code build} parses and the loaders publish. */
    public record Layer(Map<String, FaceExpression> looks, Map<String, FaceShape> shapes, Map<String, Trigger> triggers) {
        public static final Layer EMPTY = new Layer(Map.of(), Map.of(), Map.of());
    }

    /** The JSON key of every numeric look part, mapped to its part slot. */
    private static final Map<String, Integer> PART_KEYS = partKeys();

    /**
     * Each layer is replaced whole, never edited in place, so a reader sees one complete layer and
     * never a half-published mix.
     */
    private static volatile Layer pack = Layer.EMPTY;
    /** The player's own looks and shapes; empty until a player folder is loaded. */
    private static volatile Layer player = Layer.EMPTY;
    /**
     * Starts as the built-in policy until the first setPack rebuilds it.
     */
    private static volatile List<FaceReactions.Reaction> reactions = FaceReactions.ALL;
    /** Resolves a player look name for a trigger name; returns null when none is set. */
    private static volatile Function<String, String> playerTriggerLooks = name -> null;
    /** The player folder, once loaded; {@link #setPack} re-reads it over a new pack. */
    private static volatile Path playerDir;

    private FaceLibrary() {}

    /**
     * Insertion order is the order parseLook applies keys and writeLook writes them. Slots 5 and 6
     * are absent because the pupils have their own "pupils" key.
     */
    private static Map<String, Integer> partKeys() {
        Map<String, Integer> keys = new LinkedHashMap<>();
        keys.put("lids", FaceExpression.LIDS);
        keys.put("lid_right", FaceExpression.LID_RIGHT);
        keys.put("lid_left", FaceExpression.LID_LEFT);
        keys.put("slant", FaceExpression.SLANT);
        keys.put("lower", FaceExpression.LOWER);
        keys.put("cheeks", FaceExpression.CHEEKS);
        keys.put("wide", FaceExpression.WIDE);
        keys.put("swing", FaceExpression.SWING);
        keys.put("tremble", FaceExpression.TREMBLE);
        keys.put("brow_right", FaceExpression.BROW_RIGHT);
        keys.put("brow_left", FaceExpression.BROW_LEFT);
        keys.put("tilt", FaceExpression.TILT);
        keys.put("blush", FaceExpression.BLUSH);
        keys.put("tears", FaceExpression.TEARS);
        keys.put("sweat", FaceExpression.SWEAT);
        keys.put("bags", FaceExpression.BAGS);
        keys.put("anger", FaceExpression.ANGER);
        keys.put("sparkle", FaceExpression.SPARKLE);
        keys.put("bob", FaceExpression.BOB);
        return Collections.unmodifiableMap(keys);
    }

    /** The canonical name form: trimmed, lower case, underscores. Empty/null -> empty. */
    public static String key(String name) {
        // Only spaces become underscores, so " Big Eyes " gives "big_eyes" but a tab stays as it
        // is.
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    // ---------------------------------------------------------------- resolution

    /** The look a name means, player over pack over built-in, or null when none defines it. */
    public static FaceExpression look(String name) {
        String k = key(name);
        FaceExpression hit = player.looks().get(k);
        if (hit == null) hit = pack.looks().get(k);
        return hit != null ? hit : FaceExpression.NAMED.get(k);
    }

    /** The shape a name means, or null when neither the player, the pack, nor the engine draws it. */
    public static FaceShape shape(String name) {
        String k = key(name);
        FaceShape hit = player.shapes().get(k);
        if (hit == null) hit = pack.shapes().get(k);
        return hit != null ? hit : builtin(k);
    }

    /** The built-in shape with this id, or null. */
    static FaceShape builtin(String id) {
        for (FaceForm form : FaceForm.values()) if (form.id().equals(id)) return form;
        return null;
    }

    /**
     * A drawn built-in form resolved by its id: a player or pack shape of the same id wins.
     * Anything else returns as-is.
     */
    public static FaceShape resolve(FaceShape shape) {
        if (!(shape instanceof FaceForm form) || !form.drawn()) return shape;
        FaceShape override = player.shapes().get(form.id());
        if (override == null) override = pack.shapes().get(form.id());
        return override != null ? override : shape;
    }

    public static List<String> lookNames() {
        // Insertion order keeps a built-in name in its place when a pack or player look overrides
        // it, and lists it once.
        Set<String> names = new LinkedHashSet<>(FaceExpression.lookNames());
        names.addAll(pack.looks().keySet());
        names.addAll(player.looks().keySet());
        return List.copyOf(names);
    }

    public static List<String> shapeNames() {
        Set<String> names = new LinkedHashSet<>();
        for (FaceForm form : FaceForm.values()) names.add(form.id());
        names.addAll(pack.shapes().keySet());
        names.addAll(player.shapes().keySet());
        return List.copyOf(names);
    }

    // ---------------------------------------------------------------- talker policy

    /** The full reaction policy, highest priority first (built-ins, with pack priorities applied). */
    public static List<FaceReactions.Reaction> reactions() {
        return reactions;
    }

    // ---------------------------------------------------------------- trigger looks

    /** Built-in look to its name, by identity, so {@link #replaced(FaceExpression)} maps an engine look back to its name. */
    private static final Map<FaceExpression, String> BUILT_IN_NAMES = builtInNames();

    private static Map<FaceExpression, String> builtInNames() {
        // Identity, not equals: only the exact instances in FaceExpression.LOOKS map back to a
        // name. An equal copy passes through replaced unchanged.
        IdentityHashMap<FaceExpression, String> names = new IdentityHashMap<>();
        FaceExpression.LOOKS.forEach((id, look) -> names.put(look, id));
        return names;
    }

    /**
     * A built-in look the layers override BY NAME: a player or pack look named like a built-in
     * replaces it. Any other expression passes through untouched.
     */
    public static FaceExpression replaced(FaceExpression engine) {
        String name = BUILT_IN_NAMES.get(engine);
        if (name == null) return engine;
        FaceExpression hit = player.looks().get(name);
        if (hit == null) hit = pack.looks().get(name);
        return hit != null ? hit : engine;
    }

    /**
     * The look to show for {@code state}: the player trigger first, then the pack trigger, otherwise
     * the engine's look. A trigger naming a look that is not defined shows the engine look instead.
     */
    public static FaceExpression lookFor(String state, FaceExpression engine) {
        // The state is used as given, without key(), so a trigger id must match it exactly.
        String lookName = playerTriggerLooks.apply(state);
        if (lookName == null) {
            Trigger trigger = pack.triggers().get(state);
            lookName = trigger == null ? null : trigger.look();
        }
        // A pack trigger that sets only a priority has no look, so the engine look shows.
        if (lookName == null) return engine;
        FaceExpression look = look(lookName);
        return look != null ? look : engine;
    }

    /** The player trigger's look for {@code state}, or null (the fallback decision is the caller's). */
    public static FaceExpression playerLook(String state) {
        String lookName = playerTriggerLooks.apply(state);
        return lookName == null ? null : look(lookName);
    }

    /** Install the resolver for player trigger looks; pass null to detach. The resolved name flows through
     * {@link #look}, so it can be a built-in, a pack look, or a player look. */
    public static void playerTriggerLooks(Function<String, String> resolver) {
        playerTriggerLooks = resolver == null ? n -> null : resolver;
    }

    // ---------------------------------------------------------------- pack parsing

    /** Publish a parsed pack layer (null clears it). Rebuilds reactions, and, when a player folder was
     * loaded, rebuilds the player layer over the new pack. */
    public static void setPack(Layer layer) {
        // The pack must be live before both steps, because rebuildReactions reads it and the
        // player layer is rebuilt on top of it. Warnings from that rebuild are dropped.
        pack = layer == null ? Layer.EMPTY : layer;
        rebuildReactions();
        if (playerDir != null) reloadPlayer(msg -> {});
    }

    /** The current pack layer, for a preview that builds over it ({@link #build}). */
    public static Layer packLayer() {
        return pack;
    }

    /** Publish a parsed player layer (null clears it). No reaction rebuild: reactions are pack policy. */
    static void setPlayer(Layer layer) {
        player = layer == null ? Layer.EMPTY : layer;
    }

    /** Built-in reactions at their authored priorities, overridden where the pack names a priority. */
    private static void rebuildReactions() {
        List<FaceReactions.Reaction> next = new ArrayList<>();
        for (FaceReactions.Reaction base : FaceReactions.ALL) {
            Trigger trigger = pack.triggers().get(base.id());
            // A trigger with no priority keeps the built-in reaction object as it is.
            next.add(trigger == null || trigger.priority() == null ? base
                    : new FaceReactions.Reaction(base.id(), trigger.priority(), base.rule()));
        }
        // List.sort is stable, so reactions of equal priority keep their order from
        // FaceReactions.ALL.
        next.sort(Comparator.comparingInt(FaceReactions.Reaction::priority).reversed());
        // Immutable and published by one volatile write.
        reactions = List.copyOf(next);
    }

    /**
     * Parse a layer over an underlay. Touches no live state; problems are reported through {@code warn}.
     *
     * <p>Shapes named like the painted eye ({@code open}) or its blank white ({@code blank}) are rejected.
     *
     * @param shapes   raw shape definitions by name
     * @param looks    raw look definitions by name
     * @param triggers triggers for the layer, or null for none
     * @param underlay the layer it falls back to for looks and shapes it does not define
     */
    public static Layer build(Map<String, JsonObject> shapes, Map<String, JsonObject> looks,
                            Map<String, Trigger> triggers, Layer underlay, Consumer<String> warn) {
        LinkedHashMap<String, FaceShape> parsedShapes = new LinkedHashMap<>();
        shapes.forEach((name, json) -> {
            String key = key(name);
            // Checked after key(), so "Open" and " blank " are rejected too.
            if (key.equals(FaceForm.OPEN.id()) || key.equals(FaceForm.BLANK.id())) {
                warn.accept("shape " + key + ": the painted eye and its blank white cannot be redrawn");
                return;
            }
            try {
                parsedShapes.put(key, parseShape(key, json));
            } catch (RuntimeException e) {
                warn.accept("shape " + key + ": " + e.getMessage());
            }
        });

        // Shapes are all parsed before any look, so a look can name any shape in this layer
        // whatever the map order.
        Function<String, FaceShape> shapeFallback = name -> {
            String key = key(name);
            FaceShape parsed = parsedShapes.get(key);
            if (parsed != null) return parsed;
            FaceShape below = underlay.shapes().get(key);
            // this layer's shape, else the underlay's, else the built-in
            return below != null ? below : builtin(key);
        };

        LinkedHashMap<String, FaceExpression> parsedLooks = new LinkedHashMap<>();
        // looks currently being resolved, so an "extends" loop is caught instead of recursing forever
        HashSet<String> resolving = new HashSet<>();
        // Looks already resolved through another look's "extends" come back from the cache and are
        // not parsed twice.
        for (String name : looks.keySet()) {
            resolveLook(key(name), looks, parsedLooks, resolving, underlay, shapeFallback, warn);
        }
        return new Layer(Collections.unmodifiableMap(parsedLooks), Collections.unmodifiableMap(parsedShapes),
                triggers == null ? Map.of() : Map.copyOf(triggers));
    }

    /** On-demand, memoized look resolution: "extends" recurses here, one parse per look. */
    private static FaceExpression resolveLook(String name, Map<String, JsonObject> raw,
                                              Map<String, FaceExpression> parsed, Set<String> resolving,
                                              Layer underlay, Function<String, FaceShape> shapeFallback,
                                              Consumer<String> warn) {
        FaceExpression done = parsed.get(name);
        if (done != null) return done;
        // The raw map keeps unnormalized names, hence the scan. The first raw entry whose key
        // matches is used.
        JsonObject json = raw.entrySet().stream()
                .filter(e -> key(e.getKey()).equals(name))
                .map(Map.Entry::getValue)
                .findFirst().orElse(null);
        // A look whose "extends" names itself lands here, so a pack "happy" extending "happy"
        // builds on the underlay's or the built-in "happy". A longer loop ends at the underlay in
        // the same way.
        if (json == null || !resolving.add(name)) {
            // unknown here, or an "extends" loop: the underlay's look, else the built-in, else null
            FaceExpression below = underlay.looks().get(name);
            if (below == null) below = FaceExpression.NAMED.get(name);
            return below;
        }
        try {
            FaceExpression look = parseLook(json, base -> resolveLook(key(base), raw, parsed, resolving,
                    underlay, shapeFallback, warn), shapeFallback).named(name);
            parsed.put(name, look);
            return look;
        } catch (RuntimeException e) {
            warn.accept("look " + name + ": " + e.getMessage());
            // Because a failure is not cached, a later look that extends this one parses it again
            // and warns again.
            return null;      // not cached
        } finally {
            // Runs on failure too, so a failed look does not stay marked as in progress.
            resolving.remove(name);
        }
    }

    /** Parse one look object onto {@code "extends"} (or neutral); unknown keys are ignored. */
    public static FaceExpression parseLook(JsonObject json, Function<String, FaceExpression> lookFallback,
                                           Function<String, FaceShape> shapeResolver) {
        // The neutral look is the base when there is no "extends". Parts in the file then override
        // the parent's values.
        FaceExpression look = FaceExpression.of();
        if (json.has("extends")) {
            String base = json.get("extends").getAsString();
            FaceExpression parent = lookFallback.apply(base);
            if (parent == null) throw new IllegalArgumentException("no look called " + base + " to extend");
            look = parent;
        }
        for (Map.Entry<String, Integer> part : PART_KEYS.entrySet()) {
            if (json.has(part.getKey())) {
                // A non-numeric value throws here, and build reports it as a warning for the whole
                // look.
                look = look.with(part.getValue(), json.get(part.getKey()).getAsFloat());
            }
        }
        if (json.has("pupils")) {
            JsonArray pupils = json.getAsJsonArray("pupils");
            // For example, [0.5, 1] stores pupil y as -1. An array shorter than two throws.
            look = look.pupils(pupils.get(0).getAsFloat(), -pupils.get(1).getAsFloat()); // the file's y is negated
        }
        if (json.has("brows")) {
            JsonElement brows = json.get("brows");      // a number moves both, an array is right, left
            look = brows.isJsonArray()
                    ? look.brows(brows.getAsJsonArray().get(0).getAsFloat(), brows.getAsJsonArray().get(1).getAsFloat())
                    : look.brows(brows.getAsFloat());
        }
        if (json.has("eyes")) {
            JsonElement eyes = json.get("eyes");        // a name holds both eyes, an array is right, left
            String right = eyes.isJsonArray() ? eyes.getAsJsonArray().get(0).getAsString() : eyes.getAsString();
            String left = eyes.isJsonArray() ? eyes.getAsJsonArray().get(1).getAsString() : right;
            // The shapes resolve through this layer, its underlay, then the built-ins. An unknown
            // name fails the look.
            look = look.forms(shapeOrFail(shapeResolver, right), shapeOrFail(shapeResolver, left));
        }
        if (json.has("blink")) {           // the blink pace, clamped at 0
            // A negative pace is stored as 0.
            look = look.blinks(Math.max(0f, json.get("blink").getAsFloat()));
        }
        return look;
    }

    private static FaceShape shapeOrFail(Function<String, FaceShape> resolver, String name) {
        FaceShape shape = resolver.apply(name);
        if (shape == null) throw new IllegalArgumentException("no eye shape called " + name);
        return shape;
    }

    // ---------------------------------------------------------------- builder authoring

    /**
     * The JSON form of a look, readable by {@link #parseLook}. Open eyes, zero parts, centred pupils
     * and an unset (NaN) blink pace write no key.
     */
    public static JsonObject writeLook(FaceExpression look) {
        JsonObject json = new JsonObject();
        // forms: absent means open; same on both eyes writes one name.
        if (look.form(0) != FaceForm.OPEN || look.form(1) != FaceForm.OPEN) {
            if (look.form(0) == look.form(1)) {
                json.addProperty("eyes", look.form(0).id());
            } else {
                JsonArray eyes = new JsonArray();
                eyes.add(look.form(0).id());
                eyes.add(look.form(1).id());
                json.add("eyes", eyes);
            }
        }
        for (Map.Entry<String, Integer> part : PART_KEYS.entrySet()) {
            float value = look.part(part.getValue());
            // An exact zero is skipped, but a tiny value such as 0.0004 rounds and is written as
            // 0.0.
            if (value != 0f) json.addProperty(part.getKey(), round(value));
        }
        float pupilX = look.part(FaceExpression.PUPIL_X);
        // A stored y of -1 is written as 1 and reads back as -1.
        float pupilY = look.part(FaceExpression.PUPIL_Y);                          // parseLook negates, so write -Y
        if (pupilX != 0f || pupilY != 0f) {
            JsonArray pupils = new JsonArray();
            pupils.add(round(pupilX));
            pupils.add(round(-pupilY));
            json.add("pupils", pupils);
        }
        if (!Float.isNaN(look.blinkPace())) json.addProperty("blink", round(look.blinkPace()));
        return json;
    }

    private static float round(float value) {                   // three decimals
        // For example, 1.23456 becomes 1235 / 1000 = 1.235.
        return Math.round(value * 1000f) / 1000f;
    }

    // ---------------------------------------------------------------- shape parsing

    /**
     * Parse a shape object into a {@link FaceGridShape}. Throws, with the problem named, on a
     * malformed definition.
     */
    public static FaceGridShape parseShape(String id, JsonObject json) {
        // The defaults are closed false, on_white false and mirror true.
        boolean closed = json.has("closed") && json.get("closed").getAsBoolean();
        boolean onWhite = json.has("on_white") && json.get("on_white").getAsBoolean();
        boolean mirror = !json.has("mirror") || json.get("mirror").getAsBoolean();
        int color = -1;
        if (json.has("color") && !"line".equalsIgnoreCase(json.get("color").getAsString())) {
            // The mask keeps the low 24 bits, so a parsed colour is never negative and -1 stays
            // reserved for "line".
            color = Integer.parseInt(json.get("color").getAsString().replace("#", ""), 16) & 0xFFFFFF;
        }
        // the '2'-'9' colour table, codes 2..9 in order; a code with no colour is stored as -1
        // and its glyphs read as empty.
        List<Integer> colors = new ArrayList<>();
        if (json.has("colors") && json.get("colors").isJsonObject()) {
            JsonObject table = json.getAsJsonObject("colors");
            // Index = code - 2. For example, {"2": "#FF0000", "5": "#00FF00"} gives [0xFF0000, -1,
            // -1, 0x00FF00].
            for (int code = 2; code < 10; code++) {
                JsonElement value = table.get(String.valueOf(code));
                colors.add(value != null && value.isJsonPrimitive()
                        ? Integer.parseInt(value.getAsString().replace("#", ""), 16) & 0xFFFFFF : -1);
            }
            while (!colors.isEmpty() && colors.get(colors.size() - 1) < 0) {
                colors.remove(colors.size() - 1);                // drop trailing unset codes
            }
        }
        List<FaceGridShape.Grid> grids = new ArrayList<>();
        JsonObject gridsJson = json.getAsJsonObject("grids");
        if (gridsJson == null) throw new IllegalArgumentException("no grids");
        for (Map.Entry<String, JsonElement> g : gridsJson.entrySet()) {
            // A key like "8x6" (or "8X6") gives w 8, h 6. A key without an 'x' throws.
            String[] dims = g.getKey().toLowerCase(Locale.ROOT).split("x");
            int w = Integer.parseInt(dims[0].trim());
            int h = Integer.parseInt(dims[1].trim());
            JsonArray rows = g.getValue().getAsJsonArray();
            // Both sides must be 1..16, and the number of rows must equal h.
            if (w < 1 || h < 1 || w > 16 || h > 16 || rows.size() != h) {
                throw new IllegalArgumentException("grid " + g.getKey() + " has " + rows.size() + " rows");
            }
            // Tones are stored row-major: cell (i, j) is at j * w + i.
            byte[] tones = new byte[w * h];
            for (int j = 0; j < h; j++) {
                String row = rows.get(j).getAsString();
                if (row.length() != w) throw new IllegalArgumentException("grid " + g.getKey() + " row "
                        + (j + 1) + " is " + row.length() + " wide");
                for (int i = 0; i < w; i++) {
                    char c = row.charAt(i);
                    int code = c - '2';     // '2' is tone 2; line glyphs are tone 1, anything else 0
                    // With the table above, '5' gives tone 5, '3' gives 0 (no colour), and '7'
                    // gives 0 (past the table). '.' and any other glyph give 0.
                    tones[j * w + i] = (byte) ("#Xx1oO*".indexOf(c) >= 0 ? 1
                            : code >= 0 && code < colors.size() && colors.get(code) >= 0 ? code + 2
                            : 0);
                }
            }
            grids.add(new FaceGridShape.Grid(w, h, tones));
        }
        return new FaceGridShape(id, closed, color, colors, onWhite, mirror, grids);
    }

    /**
     * The JSON form of a shape, readable by {@link #parseShape}: tones as glyphs, set colour codes
     * as a {@code colors} table.
     */
    public static JsonObject writeShape(FaceGridShape shape) {
        JsonObject json = new JsonObject();
        json.addProperty("closed", shape.closed());
        // This is always written, even at the defaults, as are closed, on_white and mirror.
        json.addProperty("color", shape.color() < 0 ? "line" : "#" + String.format("%06X", shape.color()));
        if (shape.colors().stream().anyMatch(c -> c >= 0)) {   // only the codes that have a colour
            JsonObject table = new JsonObject();
            for (int i = 0; i < shape.colors().size(); i++) {
                if (shape.colors().get(i) >= 0) {
                    // Index i is written as code i + 2, the inverse of parseShape.
                    table.addProperty(String.valueOf(i + 2), "#" + String.format("%06X", shape.colors().get(i)));
                }
            }
            json.add("colors", table);                         // parseShape reads this back
        }
        json.addProperty("on_white", shape.onWhite());
        json.addProperty("mirror", shape.mirror());
        JsonObject gridsJson = new JsonObject();
        for (FaceGridShape.Grid grid : shape.grids()) {
            JsonArray rows = new JsonArray();
            for (int j = 0; j < grid.rows(); j++) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < grid.cols(); i++) {
                    int tone = grid.tone(i, j);
                    // Tone 0 is written as '.', 1 as '#', and n as the digit n, so parseShape
                    // reads it back as long as code n has a colour.
                    row.append(tone == 0 ? '.' : tone == 1 ? '#' : (char) ('2' + tone - 2));
                }
                rows.add(row.toString());
            }
            // Cols then rows, matching the w x h order parseShape reads.
            gridsJson.add(grid.cols() + "x" + grid.rows(), rows);
        }
        json.add("grids", gridsJson);
        return json;
    }

    // ---------------------------------------------------------------- trigger parsing

    /** Parse a layer's "triggers": {@code {"id": "look_name"}} short form, or
     * {@code {"id": {"look": "...", "priority": N}}} full form; either key of the full form may be
     * absent. Entries of any other type are skipped. */
    public static Map<String, Trigger> parseTriggers(JsonObject json) {
        Map<String, Trigger> triggers = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            // A number is read as a look name too, so 5 becomes the look "5". Keys are kept
            // unnormalized.
            if (value.isJsonPrimitive()) {
                triggers.put(entry.getKey(), new Trigger(value.getAsString(), null));
            } else if (value.isJsonObject()) {
                JsonObject object = value.getAsJsonObject();
                triggers.put(entry.getKey(), new Trigger(
                        object.has("look") ? object.get("look").getAsString() : null,
                        object.has("priority") ? object.get("priority").getAsInt() : null));
            }
        }
        return triggers;
    }

    // ---------------------------------------------------------------- the player layer

    /** Load a player folder ({@code shapes/} and {@code looks/}) and publish it over the pack.
     * The folder is remembered, so a new pack rebuilds the player layer over it. */
    public static void loadPlayer(Path faceBuilderDir, Consumer<String> warn) {
        // The folder is set before reloading so that setPack can rebuild the player layer over any
        // later pack.
        playerDir = faceBuilderDir;
        reloadPlayer(warn);
    }

    /** Parse the remembered folder over the CURRENT pack and publish the result. */
    private static void reloadPlayer(Consumer<String> warn) {
        // The volatile field is read once, so the null check and the use see the same folder.
        Path dir = playerDir;
        if (dir == null) return;
        // The player layer has no triggers: those come through playerTriggerLooks. Building over
        // the pack lets player looks extend pack looks and use pack shapes.
        setPlayer(build(readDir(dir.resolve("shapes"), warn), readDir(dir.resolve("looks"), warn),
                Map.of(), pack, warn));
    }

    /** Every {@code *.json} in a folder, keyed by {@link #key} of the file name without extension, in
     * name order; a bad file warns and is skipped. */
    private static Map<String, JsonObject> readDir(Path dir, Consumer<String> warn) {
        Map<String, JsonObject> raw = new LinkedHashMap<>();
        if (!Files.isDirectory(dir)) return raw;
        try (Stream<Path> files = Files.list(dir)) {
            // Files are read in sorted order, so when two files key to the same name, the later
            // one wins.
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                // The suffix check is case-sensitive, so "happy.JSON" is skipped.
                if (!name.endsWith(".json")) continue;
                try {
                    raw.put(key(name.substring(0, name.length() - 5)),
                            JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
                } catch (IOException | RuntimeException e) {          // one bad file must not sink the layer
                    warn.accept(file + ": " + e.getMessage());
                }
            }
        } catch (IOException e) {
            // A listing failure keeps whatever files were read before it.
            warn.accept(dir + ": " + e.getMessage());
        }
        return raw;
    }
}
