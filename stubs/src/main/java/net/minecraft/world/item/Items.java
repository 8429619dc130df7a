package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's Items: the items the mods and the stand-in world use, registered by id. */
public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item BOW = register("bow", new BowItem());
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem());
    public static final Item TRIDENT = register("trident", new Item(UseAnim.SPEAR));
    public static final Item SPYGLASS = register("spyglass", new Item(UseAnim.SPYGLASS));
    public static final Item FILLED_MAP = register("filled_map", new Item());
    public static final Item SNOWBALL = register("snowball", new Item());
    public static final Item STONE = register("stone", new Item());

    private Items() {}

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
