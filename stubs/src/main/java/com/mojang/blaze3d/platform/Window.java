package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft 1.21.1's Window: a fixed 854 by 480 window at GUI scale 2. */
public final class Window {
    private final int width = 854;
    private final int height = 480;
    private final int guiScale = 2;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public double getGuiScale() { return guiScale; }
    /**
     * Truncates, where the real window rounds a fractional scaled size up.
     */
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }
}
