package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.21.1's BlockGetter: reads blocks, and casts rays through them. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /**
     * The first block cube the ray enters that the context stops at, walking the grid cell by cell
     * (every stand-in block is a full cube); a miss at the ray's end otherwise.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        BlockPos pos = BlockPos.containing(from.x, from.y, from.z);
        double[] start = {from.x, from.y, from.z};
        double[] step = {delta.x, delta.y, delta.z};
        int[] cell = {pos.getX(), pos.getY(), pos.getZ()};
        double travelled = 0;
        // Gives up after 1024 cells and reports a miss; the game's walk has no such cap.
        for (int guard = 0; guard < 1024; guard++) {
            BlockPos at = new BlockPos(cell[0], cell[1], cell[2]);
            if (context.stopsAt(getBlockState(at))) {
                // The hit point is where the ray enters the cell, and no face is recorded, unlike
                // the game's result.
                return new BlockHitResult(from.add(delta.scale(travelled)), at, false);
            }
            // The next face the ray crosses, as a fraction of the ray.
            double next = Double.POSITIVE_INFINITY;
            int axis = -1;
            for (int i = 0; i < 3; i++) {
                if (step[i] == 0) continue;
                double face = step[i] > 0 ? cell[i] + 1 : cell[i];
                double t = (face - start[i]) / step[i];
                if (t < next) {
                    next = t;
                    axis = i;
                }
            }
            if (axis < 0 || next > 1) break;
            travelled = next;
            cell[axis] += step[axis] > 0 ? 1 : -1;
        }
        return BlockHitResult.miss(to, BlockPos.containing(to.x, to.y, to.z));
    }
}
