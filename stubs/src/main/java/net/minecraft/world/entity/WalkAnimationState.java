package net.minecraft.world.entity;

import net.minecraft.util.Mth;

/** Stand-in for Minecraft 1.21.1's WalkAnimationState: how far the legs have swung, and how fast. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** Eases the speed toward the target and moves the swing on by it. */
    public void update(float targetSpeed, float easing) {
        speedOld = speed;
        speed += (targetSpeed - speed) * easing;
        position += speed;
    }

    public float speed(float partialTick) {
        return Math.min(Mth.lerp(partialTick, speedOld, speed), 1.0F);
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
