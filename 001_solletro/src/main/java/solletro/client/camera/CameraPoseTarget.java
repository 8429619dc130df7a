/*
 * Lets the camera code hand a camera the level, focused entity, view mode flags and partial tick
 * so it can compute the shoulder pose.
 */
package solletro.client.camera;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A camera that can solve the shoulder camera's pose for an entity; CameraMixin adds it to the game's camera. */
public interface CameraPoseTarget {
    void solletro$solveTarget(Level level, Entity focusedEntity,
                              boolean detached, boolean thirdPersonReverse, float partialTicks);
}
