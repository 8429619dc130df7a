package net.minecraft.world.item;

/** Stand-in for Minecraft 1.21.1's BowItem. */
public class BowItem extends Item {
    public BowItem() {
        super(UseAnim.BOW);
    }
}
