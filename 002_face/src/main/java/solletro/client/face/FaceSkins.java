package solletro.client.face;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the face rig on any skin, downloaded or not, and remembers what it found.
 */
public final class FaceSkins {
    private FaceSkins() {
    }

    /**
     * Marks a skin that was read and has no rig. It is compared by identity, and rig() and found()
     * turn it into null, so it never reaches callers.
     */
    private static final FaceRig NONE = new FaceRig(List.of(), List.of());
    /**
     * What each cached read came from, kept so that a changed texture or image is noticed by
     * identity rather than by content.
     */
    private static final Map<ResourceLocation, Source> SOURCES = new ConcurrentHashMap<>();
    /**
     * Skins whose read is under way. A second entry for the same skin returns null instead of
     * recursing.
     */
    private static final Set<ResourceLocation> READING = ConcurrentHashMap.newKeySet();

    private record Source(AbstractTexture texture, NativeImage image, SkinImageSource.Image downloaded) {
    }

    /**
     * sure is false for a searched rig the finder was not certain of; rigs built from marks are
     * always sure.
     */
    private record Read(FaceRig rig, boolean sure) {
    }

    // Slot 0 is the face layer alone, slot 1 with the hat layer, so switching needs no new read of the skin.
    private static final Map<ResourceLocation, Read[]> RIGS = new ConcurrentHashMap<>();

    // The skin's pixels as a 64-wide ARGB grid.
    private static final Map<ResourceLocation, int[]> PIXELS = new ConcurrentHashMap<>();
    /**
     * Only scales above one are stored; scale() falls back to one.
     */
    private static final Map<ResourceLocation, Integer> SCALES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, int[]> MARKERS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, FaceStyle> STYLES = new ConcurrentHashMap<>();
    private static final Logger LOGGER = LoggerFactory.getLogger("punchy_moves");

    public static FaceRig rig(ResourceLocation location, boolean withHat, boolean guess) {
        Read read = read(location, withHat);
        // Marked skins take their rig from the marks, once the face pixels are there.
        int[] marks = FaceMarks.marks(location);
        // read() runs first even for marked skins, since it is what fills PIXELS.
        if (marks != null) {
            int[] pixels = PIXELS.get(location);
            // At least sixteen rows of the 64-wide grid are needed before the marks are applied.
            if (pixels != null && pixels.length >= 64 * 16)
                return FaceMarks.rig(location, marks, pixels, withHat);
        }
        // The && binds first, so an unsure rig is dropped only when guess is false.
        return read == null || read.rig() == NONE || !guess && !read.sure() ? null : read.rig();
    }

    /** The rig, found by search or by marks, or null when nothing is there, never a guess. */
    public static FaceRig found(ResourceLocation location, boolean withHat) {
        Read read = read(location, withHat);
        return read == null || read.rig() == NONE || !read.sure() ? null : read.rig();
    }

    /** The rig is only remembered as long as the texture and its pixels stay the same objects. */
    private static Read read(ResourceLocation location, boolean withHat) {
        // Reading the pixels can reach this again for the same skin; that inner call gets nothing.
        if (!READING.add(location)) return null;
        try {
            Minecraft minecraft = Minecraft.getInstance();
            AbstractTexture texture = minecraft.getTextureManager().getTexture(location);
            SkinImageSource.Image downloaded = texture instanceof SkinImageSource skinSource ? skinSource.solletro$skinImage() : null;
            NativeImage nativeImage = texture instanceof DynamicTexture dynamic ? dynamic.getPixels() : null;
            Source source = SOURCES.get(location);
            Read[] reads = RIGS.get(location);
            // Read again when the texture or its pixels changed, or when a skin not found yet is due another try.
            if (reads == null || source == null || source.texture() != texture || source.image() != nativeImage || source.downloaded() != downloaded || again(location)) {
                // Drops both hat slots and everything derived from the old pixels; SOURCES and
                // LATER are overwritten just below instead.
                FaceSkins.forget(location);
                readPixels(minecraft, location, texture, downloaded, nativeImage);
                reads = new Read[2];
                RIGS.put(location, reads);
                SOURCES.put(location, new Source(texture, nativeImage, downloaded));
                // A read that stored pixels clears the retry; one that did not uses up a try.
                later(location, PIXELS.containsKey(location));
            }
            int slot = withHat ? 1 : 0;
            // Each slot is searched at most once per source, on first demand.
            if (reads[slot] == null) {
                reads[slot] = rigOf(location, withHat);
                LOGGER.debug("Face rig for {} ({}): {}", location, withHat ? "with the hat layer" : "face layer alone",
                        reads[slot].rig() == NONE ? "none" : reads[slot].rig().eyes());
            }
            return reads[slot];
        } finally {
            // Always released, so a failed read does not block later reads of the skin.
            READING.remove(location);
        }
    }

    private static void forget(ResourceLocation location) {
        RIGS.remove(location);
        PIXELS.remove(location);
        SCALES.remove(location);
        MARKERS.remove(location);
        STYLES.remove(location);
        FaceMarks.invalidateRig(location);
        FacePalette.invalidate(location);
        FaceGlints.invalidate(location);
    }

    // What is pending for a skin that has not been found yet: the earliest time to look again, and the tries left.
    private static final Map<ResourceLocation, long[]> LATER = new ConcurrentHashMap<>();
    private static final long TRY_AGAIN_MS = 1_000L;
    private static final int TRIES = 10;

    /**
     * True only with tries left and the wait over. A miss starts at 10, and each retry that misses
     * again takes one off. After ten retries at least a second apart, the skin is left alone until
     * its source changes or clear() runs.
     */
    private static boolean again(ResourceLocation location) {
        long[] later = LATER.get(location);
        return later != null && later[1] > 0 && System.currentTimeMillis() >= later[0];
    }

    private static void later(ResourceLocation location, boolean found) {
        // Finding the pixels resets the count, so a later miss gets the full ten tries again.
        if (found) {
            LATER.remove(location);
            return;
        }
        long[] later = LATER.get(location);
        LATER.put(location, new long[]{System.currentTimeMillis() + TRY_AGAIN_MS, later == null ? TRIES : later[1] - 1});
    }

    /** Reads the texture back from the graphics card; only on the render thread. */
    private static Pixels fromCard(AbstractTexture texture) {
        // GL calls are only valid on the render thread; elsewhere this gives up.
        if (texture == null || !RenderSystem.isOnRenderThread()) return null;
        // The current binding is saved here and restored in finally, so the caller's bound texture
        // is unchanged.
        int bind = GlStateManager._getInteger(org.lwjgl.opengl.GL11.GL_TEXTURE_BINDING_2D);
        try {
            texture.bind();
            int width = GlStateManager._getTexLevelParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, org.lwjgl.opengl.GL11.GL_TEXTURE_WIDTH);
            int height = GlStateManager._getTexLevelParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, org.lwjgl.opengl.GL11.GL_TEXTURE_HEIGHT);
            // Only skin-shaped textures: 64 to 1024 wide in steps of 64, square or twice as wide as high.
            if (width < 64 || width % 64 != 0 || width > 1024 || height != width && height * 2 != width) return null;
            // Closing frees the image's native memory once its pixels are taken.
            try (NativeImage image = new NativeImage(width, height, false)) {
                image.downloadTexture(0, false);
                return new Pixels(image.makePixelArray(), width, height);
            }
        } catch (RuntimeException exception) {
            return null;
        } finally {
            GlStateManager._bindTexture(bind);
        }
    }

    /** The ARGB pixels of a skin image, with its size. */
    static record Pixels(int[] argb, int width, int height) {
    }

    private static void readPixels(Minecraft minecraft, ResourceLocation location, AbstractTexture texture, SkinImageSource.Image image, NativeImage nativeImage) {
        SkinGrid grid;
        // Sources are tried in order: the downloaded image, the dynamic texture's pixels, the
        // resource, then the card.
        if (image != null) {
            grid = image.scale() > 1 ? new SkinGrid(image.argb(), image.height(), image.scale())
                    : SkinGrid.of(image.argb(), image.width(), image.height());
        } else {
            Pixels pixels = nativeImage != null
                    ? new Pixels(nativeImage.makePixelArray(), nativeImage.getWidth(), nativeImage.getHeight())
                    : fromResource(minecraft, location);
            if (pixels == null) pixels = fromCard(texture);
            grid = pixels == null ? null : SkinGrid.of(pixels.argb(), pixels.width(), pixels.height());
        }
        // With no pixels nothing is stored, so read() schedules a retry.
        if (grid == null) return;
        // The flat grid is what the painter and the rig read.
        PIXELS.put(location, grid.argb());
        if (grid.scale() > 1) SCALES.put(location, grid.scale());
        // The stored grid is 64 wide whatever the image's resolution, hence the fixed width.
        int[] marks = FaceMarker.read(grid.argb(), 64, grid.height());
        if (marks != null) {
            MARKERS.put(location, marks);
            // The style flags are read off the marked skin itself.
            FaceStyle style = FaceMarker.style(grid.argb(), 64, grid.height());
            if (style != null) STYLES.put(location, style);
        }
    }

    /** The rig of the stored pixels: from the marks when the skin has them, otherwise searched for. */
    private static Read rigOf(ResourceLocation location, boolean withHat) {
        int[] pixels = PIXELS.get(location);
        // No pixels gives an unsure NONE, so rig() without guess still returns null.
        if (pixels == null) return new Read(NONE, false);
        int[] marks = MARKERS.get(location);
        if (marks != null) return new Read(FaceMarks.build(marks, pixels, withHat), true);
        // Height comes from the flat 64-wide grid: 64 * 64 pixels give 64 rows.
        FaceFinder.Found found = FaceFinder.read(pixels, 64, pixels.length / 64, withHat);
        return new Read(found.rig() == null ? NONE : found.rig(), found.sure());
    }

    /**
     * Also drops pending retries and the reading guard, so every skin is read from scratch on next
     * use.
     */
    public static void clear() {
        RIGS.clear();
        SOURCES.clear();
        LATER.clear();
        READING.clear();
        PIXELS.clear();
        SCALES.clear();
        MARKERS.clear();
        STYLES.clear();
        FaceMarks.clearCache();
        FacePalette.clear();
        FaceGlints.clear();
    }

    /**
     * The style for this skin, from what its marks carry and what is set for its key.
     */
    public static FaceStyle style(ResourceLocation location, boolean face) {
        return FaceSettings.styleFor(face, STYLES.get(location), FaceMarks.key(location));
    }

    /**
     * Whether this skin carries the hat-layer flag, which is a yes unless its marks say no: a skin that was never marked has no opinion.
     */
    static boolean carriesHatLayer(ResourceLocation skin) {
        FaceStyle style = STYLES.get(skin);
        return style == null || style.hatLayer();
    }

    public static boolean marked(ResourceLocation location) {
        return MARKERS.containsKey(location);
    }

    public static int[] pixels(ResourceLocation location) {
        return PIXELS.get(location);
    }

    /**
     * The skin's resolution factor over a 64-wide skin, or one for a plain skin.
     */
    public static int scale(ResourceLocation location) {
        return SCALES.getOrDefault(location, 1);
    }

    /**
     * The skin at its plain size, or null when only a scaled-up image is at hand.
     */
    static Pixels fullSize(ResourceLocation location) {
        int[] argb = PIXELS.get(location);
        // Cached pixels are used only when unscaled; otherwise the sources are read again.
        if (argb != null && scale(location) == 1) return new Pixels(argb, 64, argb.length / 64);
        Minecraft mc = Minecraft.getInstance();
        AbstractTexture texture = mc.getTextureManager().getTexture(location);
        SkinImageSource.Image image = texture instanceof SkinImageSource source ? source.solletro$skinImage() : null;
        // A scaled downloaded image gives null here without trying the resource or the card.
        if (image != null) return image.scale() == 1 ? new Pixels(image.argb(), image.width(), image.height()) : null;
        NativeImage nativeImage = texture instanceof DynamicTexture dynamic ? dynamic.getPixels() : null;
        Pixels pixels = nativeImage != null
                ? new Pixels(nativeImage.makePixelArray(), nativeImage.getWidth(), nativeImage.getHeight())
                : fromResource(mc, location);
        return pixels != null ? pixels : fromCard(texture);
    }

    /**
     * The skin your own player is drawn with, or null when there is no player.
     */
    static ResourceLocation ownSkin() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc == null ? null : mc.player;
        return player == null ? null : player.getSkin().texture();
    }

    /** The key of your own skin, the same one the rest of this is keyed by. */
    public static String ownSkinKey() {
        ResourceLocation skin = ownSkin();
        return skin == null ? null : FaceMarks.key(skin);
    }

    /**
     * Whether your own skin wears its hat layer: the choice you made for it, where that skin carries the layer at all.
     */
    public static boolean ownWithHat() {
        String key = ownSkinKey();
        return key != null && FaceSettings.hatLayer(key) && carriesHatLayer(ownSkin());
    }

    /** Your own face, read off your skin, as the eight by eight grid of what you see. */
    public static int[] ownFace() {
        ResourceLocation skin = ownSkin();
        if (skin == null) return null;
        boolean withHat = ownWithHat();
        // Called for its side effect of filling PIXELS when the skin has not been read.
        read(skin, withHat);
        int[] pixels = PIXELS.get(skin);
        // The face cells need at least sixteen rows of the grid.
        if (pixels == null || pixels.length < 64 * 16) return null;
        int[] cell = new int[64];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Cells are row-major, index y * 8 + x.
                cell[y * 8 + x] = FacePalette.visible(pixels, x, y, withHat);
            }
        }
        return cell;
    }

    /** The eyelid colour of your own skin. */
    public static int ownLidColor() {
        ResourceLocation skin = ownSkin();
        boolean withHat = ownWithHat();
        // guess is true, so an unsure rig still supplies the lid colour.
        FaceRig rig = skin == null ? null : rig(skin, withHat, true);
        return rig == null || rig.eyes().isEmpty()
                ? FacePalette.LID
                : FacePalette.of(skin, rig, withHat).lid(0);
    }

    /** The skin's image, read from the resources. */
    private static Pixels fromResource(Minecraft minecraft, ResourceLocation location) {
        Optional<Resource> resource =
                minecraft.getResourceManager().getResource(location);
        // A missing resource gives null quietly; only a failed read is logged.
        if (resource.isEmpty()) return null;
        try (InputStream stream = resource.get().open();
             NativeImage image = NativeImage.read(stream)) {
            return new Pixels(image.makePixelArray(), image.getWidth(), image.getHeight());
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not read the skin {} for its face rig", location, exception);
            return null;
        }
    }
}
