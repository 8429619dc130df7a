package net.minecraft.client.renderer;

/** Stand-in for Minecraft 1.21.1's LightTexture: packed light values. */
public final class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightTexture() {}
}
