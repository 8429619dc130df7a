package net.minecraft.world.item;

/** Stand-in for Minecraft 1.21.1's CrossbowItem: whether a crossbow stack is loaded. */
public class CrossbowItem extends Item {
    public CrossbowItem() {
        super(UseAnim.CROSSBOW);
    }

    public static boolean isCharged(ItemStack stack) {
        // A plain flag here; the game checks the stack's charged projectiles.
        return stack.charged;
    }

    public static void setCharged(ItemStack stack, boolean charged) {
        stack.charged = charged;
    }
}
