package net.minecraft.world.inventory;

/** Stand-in for Minecraft 1.21.1's ChestMenu: a chest's rows of nine slots. */
public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int rows) {
        super(rows * 9);
    }
}
