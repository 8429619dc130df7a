package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Stand-in for Minecraft 1.21.1's Camera: placed at the focused entity's eye each frame, turned to
 * its view, and in a detached view pulled back up to four blocks behind it (less where a block is in
 * the way). The eye height eases toward the entity's each tick.
 */
public class Camera {
    private static final Vector3f FORWARDS = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final Vector3f UP = new Vector3f(0.0F, 1.0F, 0.0F);
    private static final Vector3f LEFT = new Vector3f(-1.0F, 0.0F, 0.0F);

    private BlockGetter level;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(FORWARDS);
    private final Vector3f up = new Vector3f(UP);
    private final Vector3f left = new Vector3f(LEFT);
    private boolean detached;
    private float eyeHeight;
    private float eyeHeightOld;
    private float partialTickTime;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        this.partialTickTime = partialTick;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + Mth.lerp(partialTick, eyeHeightOld, eyeHeight),
                Mth.lerp(partialTick, entity.zo, entity.getZ())));
        if (detached) {
            if (thirdPersonReverse) setRotation(yRot + 180.0F, -xRot);
            // Backs off at most a fixed four blocks, where the real camera multiplies the four by
            // a living entity's scale.
            move(-getMaxZoom(4.0F), 0.0F, 0.0F);
        }
    }

    public void tick() {
        if (entity != null) {
            eyeHeightOld = eyeHeight;
            eyeHeight += (entity.getEyeHeight() - eyeHeight) * 0.5F;
        }
    }

    /** How far the camera can back off from the eye before one of eight rays round it meets a block. */
    private float getMaxZoom(float maxZoom) {
        for (int corner = 0; corner < 8; corner++) {
            Vec3 from = position.add(((corner & 1) * 2 - 1) * 0.1, ((corner >> 1 & 1) * 2 - 1) * 0.1,
                    ((corner >> 2 & 1) * 2 - 1) * 0.1);
            Vec3 to = from.add(new Vec3(forwards.x, forwards.y, forwards.z).scale(-maxZoom));
            HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, entity));
            if (hit.getType() != HitResult.Type.MISS) {
                maxZoom = (float) Math.min(maxZoom, hit.getLocation().distanceTo(position));
            }
        }
        return maxZoom;
    }

    /** Moves the camera along its own axes: back and forth, up and down, left and right. */
    protected void move(float distance, float vertical, float horizontal) {
        Vector3f offset = new Vector3f(horizontal, vertical, -distance).rotate(rotation);
        setPosition(new Vec3(position.x + offset.x, position.y + offset.y, position.z + offset.z));
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
        FORWARDS.rotate(rotation, forwards);
        UP.rotate(rotation, up);
        LEFT.rotate(rotation, left);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Quaternionf rotation() { return rotation; }
    public Vector3f getLookVector() { return forwards; }
    public Vector3f getUpVector() { return up; }
    public Vector3f getLeftVector() { return left; }
    public Entity getEntity() { return entity; }
    public boolean isDetached() { return detached; }
    public float getPartialTickTime() { return partialTickTime; }
}
