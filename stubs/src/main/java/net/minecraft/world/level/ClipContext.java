package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.21.1's ClipContext: a ray from one point to another, and what stops it. */
public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }

    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** Whether the ray stops at a block in this state: solid blocks, any non-air block for outlines, liquids when asked. */
    public boolean stopsAt(net.minecraft.world.level.block.state.BlockState state) {
        // Every fluid mode but NONE stops at any liquid; the game's SOURCE_ONLY and WATER are
        // narrower.
        if (state.getBlock().isLiquid()) return fluid != Fluid.NONE;
        return block == Block.COLLIDER ? state.getBlock().isSolid() : !state.isAir();
    }
}
