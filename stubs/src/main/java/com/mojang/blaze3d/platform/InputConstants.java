package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft 1.21.1's InputConstants: the key codes the mods bind (GLFW's). */
public final class InputConstants {
    public static final int KEY_LALT = 342;

    private InputConstants() {}
}
