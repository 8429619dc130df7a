package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft 1.21.1's BlockTags: the block tags the mods test. */
public final class BlockTags {
    public static final TagKey<Block> FENCES = new TagKey<>(ResourceLocation.withDefaultNamespace("fences"));
    public static final TagKey<Block> CLIMBABLE = new TagKey<>(ResourceLocation.withDefaultNamespace("climbable"));

    private BlockTags() {}
}
