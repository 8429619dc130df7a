package net.minecraft.world.item;

/** Stand-in for Minecraft 1.21.1's Item: a kind of item and how it is held in use. */
public class Item {
    private final UseAnim useAnimation;

    public Item() {
        this(UseAnim.NONE);
    }

    protected Item(UseAnim useAnimation) {
        this.useAnimation = useAnimation;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return useAnimation;
    }
}
