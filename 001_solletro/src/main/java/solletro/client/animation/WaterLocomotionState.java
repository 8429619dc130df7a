/*
 * Tracks one player's water state across client ticks: where the surface sits at the eye and feet,
 * whether the player is submerged, wading, diving or stroking, and the stroke cycle's angle. tick
 * must run once per client tick before rendering reads swimming, diving, shallow and stroke. The
 * rule methods get last tick's flags back as input, so each state carries over. Surface and depth
 * are found by scanning the water blocks above and below a point.
 */
package solletro.client.animation;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import solletro.client.PlayerAnimationEngine;

/** One player's water locomotion: each client tick runs every WaterLocomotionRules rule on the player's state. */
public final class WaterLocomotionState {
    /** A top water block's surface sits 8/9 up it, as source water's does. */
    private static final double WATER_SURFACE = 8.0 / 9.0;
    /** Vanilla's sprint speed boost, which the stroke playback takes up to its cap. */
    private static final float SPRINT_SPEED_MULTIPLIER = 1.3F;
    /** Radians of the stroke cycle per tick at playback 1. */
    private static final float STROKE_PER_TICK = 0.5F;
    private static final float FULL_CYCLE = (float) (Math.PI * 2.0);

    private boolean submerged;
    private WaterLocomotionRules.Shallow shallow = new WaterLocomotionRules.Shallow(false, Double.NaN);
    private boolean wasInWater;
    private boolean diving;
    private boolean stroking;
    /** The highest point since the player last stood on ground or left the water; none before either. */
    private double highestAirY = Double.NEGATIVE_INFINITY;
    /**
     * Last tick's stroke speed factor; stroke(partialTick) multiplies it in to move between ticks.
     */
    private float playback;
    private float stroke;

    public void tick(Player player) {
        Level level = player.level();
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        // The standing eye: the swimming pose's lower one is under even a wading player's water.
        double eyeY = y + PlayerAnimationEngine.STANDING_EYE_HEIGHT;
        boolean inWater = player.isInWater();
        double verticalVelocity = player.getDeltaMovement().y;
        // Horizontal distance moved since last tick, in blocks.
        float speed = (float) Math.hypot(x - player.xo, z - player.zo);

        submerged = WaterLocomotionRules.submerged(submerged, water(level, BlockPos.containing(x, eyeY, z)),
                player.isUnderWater(), surface(level, x, eyeY, z), eyeY);
        // Last tick's active flag and surface height go back into the rule, so wading carries from
        // tick to tick; the surface is sampled at the feet and one block below.
        shallow = WaterLocomotionRules.shallow(shallow.active(), shallow.surfaceY(), surface(level, x, y, z),
                surface(level, x, y - 1.0, z), player.onGround(), submerged, eyeY);

        if (!inWater) {
            diving = false;
            // Landing or the first tick out of the water resets the peak to the current height;
            // while airborne it keeps the highest y. Example: jumping from y 80 into water at 70
            // passes a drop of 10 on the entry tick.
            highestAirY = player.onGround() || wasInWater ? y : Math.max(highestAirY, y);
        } else if (!wasInWater) {
            // A dive starts only on the tick the player enters the water.
            diving = WaterLocomotionRules.waterDiveDescent(verticalVelocity)
                    || WaterLocomotionRules.highWaterEntry((float) (highestAirY - y), waterBelow(level, x, y, z));
        }
        wasInWater = inWater;

        float walkInput = 0.0F;
        float verticalInput = 0.0F;
        // Only the local player has key input; for other players both inputs stay 0.
        if (player instanceof LocalPlayer local) {
            walkInput = local.input.forwardImpulse;
            verticalInput = local.input.jumping ? 1.0F : local.input.shiftKeyDown ? -1.0F : 0.0F;
        }
        // Deep-water swimming unlocks once the entry has stopped sinking.
        if (diving && WaterLocomotionRules.resumeAfterEntry(true, shallow.active(), player.onGround(), speed,
                walkInput, verticalInput, verticalVelocity > -0.1)) {
            diving = false;
        }
        // Stroking is off while diving, so the stroke angle holds while the arms keep the dive
        // pose.
        stroking = !diving && WaterLocomotionRules.swimStroke(swimming(), inWater);
        playback = WaterLocomotionRules.swimPlayback(speed, player.isSprinting(), SPRINT_SPEED_MULTIPLIER);
        // The modulo keeps the angle within one turn. Example: at playback 1 each tick adds 0.5
        // radians, so a full cycle takes about 12.6 ticks.
        if (stroking) stroke = (stroke + playback * STROKE_PER_TICK) % FULL_CYCLE;
    }

    /** Swimming as the pose shows it: under water, and not wading with the head above it. */
    public boolean swimming() {
        return submerged && !shallow.active();
    }

    public boolean diving() {
        return diving;
    }

    /** Wading with the head above a shallow surface. */
    public boolean shallow() {
        return shallow.active();
    }

    /** The stroke cycle's angle at this point of the tick. */
    public float stroke(float partialTick) {
        // The partial step is added without wrapping, so the angle can pass two pi; as a rotation
        // it matches the wrapped one.
        return stroking ? stroke + playback * STROKE_PER_TICK * partialTick : stroke;
    }

    private static boolean water(Level level, BlockPos pos) {
        return level.getBlockState(pos).is(Blocks.WATER);
    }

    /** The surface of the water column at this point; NaN where there is no water. */
    private static double surface(Level level, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        if (!water(level, pos)) return Double.NaN;
        while (water(level, pos.above())) pos = pos.above();
        return pos.getY() + WATER_SURFACE;
    }

    /** How many blocks of water lie from this point down. */
    private static float waterBelow(Level level, double x, double y, double z) {
        int depth = 0;
        // Capped at 64, so deeper water reports 64.
        for (BlockPos pos = BlockPos.containing(x, y, z); depth < 64 && water(level, pos); pos = pos.below()) depth++;
        return depth;
    }
}
