package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 1.21.1's Level: a map of blocks (air where nothing was set) and the time. */
public abstract class Level implements BlockGetter {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;
    private long dayTime;

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Always returns true and sends no block updates, unlike the game's level.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }

    /** One tick of time. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }
}
