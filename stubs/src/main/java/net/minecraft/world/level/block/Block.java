package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft 1.21.1's Block: a kind of block, with its tags. Every block but air and
 * liquids is a full cube, for collision and outline alike.
 */
public class Block {
    private final String name;
    private final boolean solid;
    private final boolean liquid;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, boolean solid, boolean liquid, Set<TagKey<Block>> tags) {
        this.name = name;
        this.solid = solid;
        this.liquid = liquid;
        this.tags = tags;
    }

    public BlockState defaultBlockState() { return defaultState; }
    public boolean isSolid() { return solid; }
    public boolean isLiquid() { return liquid; }
    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }

    @Override
    public String toString() { return name; }
}
