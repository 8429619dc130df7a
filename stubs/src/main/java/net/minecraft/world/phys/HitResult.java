package net.minecraft.world.phys;

/** Stand-in for Minecraft 1.21.1's HitResult: where a ray ended and what it hit. */
public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type getType();

    public Vec3 getLocation() {
        return location;
    }
}
