package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;

/** Stand-in for Minecraft 1.21.1's Blocks: the few blocks the stand-in level is built of. */
public final class Blocks {
    public static final Block AIR = new Block("air", false, false, Set.of());
    public static final Block STONE = new Block("stone", true, false, Set.of());
    public static final Block WATER = new Block("water", false, true, Set.of());
    public static final Block OAK_FENCE = new Block("oak_fence", true, false, Set.of(BlockTags.FENCES));
    /**
     * Collider rays pass through it here; the game's ladder has a collision box.
     */
    public static final Block LADDER = new Block("ladder", false, false, Set.of(BlockTags.CLIMBABLE));

    private Blocks() {}
}
