package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

/** Stand-in for Minecraft 1.21.1's Overlay: what covers the game, such as the loading overlay. */
public abstract class Overlay implements Renderable {
}
