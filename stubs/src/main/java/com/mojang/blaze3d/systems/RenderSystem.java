package com.mojang.blaze3d.systems;

/** Stand-in for Minecraft 1.21.1's RenderSystem: which thread renders (the one that started the client). */
public final class RenderSystem {
    /**
     * Starts as the thread that loads this class; the real field stays null until
     * initRenderThread.
     */
    private static Thread renderThread = Thread.currentThread();

    private RenderSystem() {}

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
    }
}
