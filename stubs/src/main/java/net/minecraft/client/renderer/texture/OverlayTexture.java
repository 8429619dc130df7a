package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft 1.21.1's OverlayTexture: the packed overlay for no hurt or white flash. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {}
}
