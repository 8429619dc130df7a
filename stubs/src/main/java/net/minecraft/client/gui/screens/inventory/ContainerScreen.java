package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;

/** Stand-in for Minecraft 1.21.1's ContainerScreen: the chest screen. */
public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    /**
     * Minecraft's also takes the player's inventory.
     */
    public ContainerScreen(ChestMenu menu, Component title) {
        super(menu, title);
    }
}
