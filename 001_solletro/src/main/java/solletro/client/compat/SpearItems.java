/*
 * Tells spears apart by a substring of the item's registry path, whatever its namespace:
 * "iron_spear" or "spear" matches, "trident" does not.
 */
package solletro.client.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Spears from any mod, known by their registry id. */
public final class SpearItems {
    private SpearItems() {}

    public static boolean isSpear(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && id.getPath().contains("spear");
    }
}
