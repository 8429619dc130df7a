package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft 1.21.1's Entity: a position with its previous tick's, a view rotation,
 * a box of the entity's size and the flags the mods read. Movement is what the caller sets.
 */
public abstract class Entity {
    private static int nextId;

    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    public int tickCount;
    protected final Level level;
    private final int id = nextId++;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean removed;
    private boolean invisible;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Entity vehicle;
    protected float width;
    protected float height;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public Level level() { return level; }
    public int getId() { return id; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    /**
     * Clamps to [-90, 90] here; the game's setXRot stores any finite pitch, and only turn clamps
     * it.
     */
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90.0F, 90.0F); }
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot); }

    /** The mouse turns the view: 0.15 degrees a unit, pitch kept within straight up and down. */
    public void turn(double yaw, double pitch) {
        float dPitch = (float) pitch * 0.15F;
        float dYaw = (float) yaw * 0.15F;
        setXRot(xRot + dPitch);
        yRot += dYaw;
        xRotO = Mth.clamp(xRotO + dPitch, -90.0F, 90.0F);
        yRotO += dYaw;
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    /**
     * Follows the shift key alone; the game reads the crouching pose, which shift does not always
     * give.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    /** The block under the entity's feet (0.2 below them). */
    public BlockState getBlockStateOn() {
        return level.getBlockState(BlockPos.containing(x, y - 0.2, z));
    }

    public BlockState getInBlockState() {
        return level.getBlockState(BlockPos.containing(x, y, z));
    }

    public float getEyeHeight() { return height * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y) + getEyeHeight(),
                Mth.lerp(partialTick, zo, z));
    }

    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /**
     * Checks only the block at the feet on each call; the game keeps a flag, set each tick, for
     * water touching the box.
     */
    public boolean isInWater() { return getInBlockState().is(Blocks.WATER); }
    /** The eye is below the water's surface: a top water block's surface sits 8/9 up it, as source water's does. */
    public boolean isUnderWater() {
        BlockPos eye = BlockPos.containing(x, getEyeY(), z);
        return level.getBlockState(eye).is(Blocks.WATER)
                && (level.getBlockState(eye.above()).is(Blocks.WATER) || getEyeY() < eye.getY() + 8.0 / 9.0);
    }

    /**
     * Always succeeds and leaves the vehicle's passengers alone; the game checks whether riding is
     * allowed and adds this entity to them.
     */
    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        return true;
    }

    public void stopRiding() { vehicle = null; }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }

    /** One tick: the current position and rotation become the previous ones, then the motion is applied. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Moves straight through blocks, with no collision, gravity or drag, all of which the
        // game's movement applies.
        setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
    }
}
