package net.minecraft.client.renderer.texture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Minecraft 1.21.1's HttpTexture: a downloaded skin, read from its cache file (the
 * stand-in never goes online). A skin is kept only at 64x64, or 64x32 widened to 64x64 as the
 * game does; anything else is discarded.
 */
public class HttpTexture extends SimpleTexture {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpTexture.class);

    private final File file;
    private final String urlString;
    private final boolean processLegacySkin;
    private final Runnable onDownloaded;

    public HttpTexture(File file, String urlString, ResourceLocation location, boolean processLegacySkin, Runnable onDownloaded) {
        super(location);
        this.file = file;
        this.urlString = urlString;
        this.processLegacySkin = processLegacySkin;
        this.onDownloaded = onDownloaded;
    }

    private void loadCallback(NativeImage image) {
        if (onDownloaded != null) onDownloaded.run();
        upload(image);
    }

    private void upload(NativeImage image) {
        bind();
        image.upload(0, 0, 0, true);
    }

    @Override
    public void load(ResourceManager resources) {
        // The cache file is read at once on the calling thread; the game downloads the URL in the
        // background when no file is cached.
        if (file == null || !file.isFile()) {
            LOGGER.error("Couldn't download http texture {}: {} not found", urlString, file);
            return;
        }
        try (InputStream stream = new FileInputStream(file)) {
            NativeImage image = load(stream);
            if (image != null) loadCallback(image);
        } catch (IOException e) {
            LOGGER.error("Couldn't load skin {}", file, e);
        }
    }

    private NativeImage load(InputStream stream) throws IOException {
        NativeImage image = NativeImage.read(stream);
        return processLegacySkin ? processLegacySkin(image) : image;
    }

    private NativeImage processLegacySkin(NativeImage image) {
        int height = image.getHeight();
        if (image.getWidth() != 64 || height != 32 && height != 64) {
            image.close();
            LOGGER.warn("Discarding incorrectly sized ({}x{}) skin texture from {}", image.getWidth(), height, urlString);
            return null;
        }
        if (height == 64) return image;
        // A legacy skin's leg and arm are mirrored into the lower half for the left side.
        NativeImage wide = new NativeImage(64, 64, true);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 64; x++) wide.setPixelRGBA(x, y, image.getPixelRGBA(x, y));
        image.close();
        // Each 16x16 block is mirrored whole; the game copies leg and arm faces one by one and
        // also fixes alpha in set areas.
        mirror(wide, 0, 16, 16, 48);
        mirror(wide, 40, 16, 32, 48);
        return wide;
    }

    private static void mirror(NativeImage image, int fromX, int fromY, int toX, int toY) {
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) image.setPixelRGBA(toX + 15 - x, toY + y, image.getPixelRGBA(fromX + x, fromY + y));
        }
    }
}
