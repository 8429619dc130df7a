package net.minecraft.world.inventory;

/** Stand-in for Minecraft 1.21.1's AbstractContainerMenu: the slots behind a container screen (the stand-in keeps only a count). */
public abstract class AbstractContainerMenu {
    private final int slots;

    protected AbstractContainerMenu(int slots) {
        this.slots = slots;
    }

    public int slotCount() {
        return slots;
    }
}
