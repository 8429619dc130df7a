/*
 * Adds an over-the-shoulder pose to the vanilla camera at the end of each setup call. Each frame
 * it measures elapsed time, yields to the spatial compat hook when that hook owns the camera, and
 * advances the controller's situational transitions (fence, proximity, elytra, climbing,
 * passenger, map, ranged). It then smooths its own horizontal, vertical and depth offsets toward
 * the controller's effective values, so these fields carry state from frame to frame. It ray-casts
 * from the eye pivot to pull the camera in front of blocks, then places it. Clearing the
 * initialized flag makes the next active frame snap to the current offsets and reset collision
 * recovery.
 */
package solletro.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.client.camera.CameraCollisionRecovery;
import solletro.client.camera.CameraPoseTarget;
import solletro.client.camera.ShoulderCameraController;
import solletro.client.camera.ShoulderCameraSettings;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.SpearItems;
import solletro.client.compat.spatial.SpatialCameraHandoff;

@Mixin(Camera.class)
public abstract class CameraMixin implements CameraPoseTarget {

    @Shadow private float eyeHeight;
    @Shadow private float eyeHeightOld;
    @Shadow protected abstract void setPosition(Vec3 pos);
    @Shadow protected abstract void setRotation(float yaw, float pitch);
    @Shadow public abstract Vector3f getLookVector();
    @Shadow public abstract Vector3f getUpVector();
    @Shadow public abstract Vector3f getLeftVector();

    /**
     * False whenever the shoulder camera was off or handed over, which makes the next active frame
     * snap instead of easing in.
     */
    @Unique private boolean solletro$cameraInitialized;
    /**
     * Zero until the first handled frame, so that frame gets a zero time step.
     */
    @Unique private long solletro$lastFrameNanos;
    @Unique private float solletro$horizontal;
    @Unique private float solletro$vertical;
    @Unique private float solletro$depth;
    @Unique private CameraCollisionRecovery solletro$collisionRecovery;

    @Inject(method = "setup", at = @At("TAIL"))
    private void solletro$applyShoulderCamera(BlockGetter blockGetter, Entity focusedEntity,
                                                 boolean detached, boolean thirdPersonReverse,
                                                 float partialTicks, CallbackInfo ci) {
        // Casts the getter to Level, so this relies on setup always being given a level.
        solletro$solveTarget((Level) blockGetter, focusedEntity, detached, thirdPersonReverse, partialTicks);
    }

    @Override
    public void solletro$solveTarget(Level level, Entity focusedEntity,
                                        boolean detached, boolean thirdPersonReverse, float partialTicks) {
        long now = System.nanoTime();
        // Elapsed seconds since the last handled frame, capped at 0.1 so a stall cannot make the
        // smoothing jump; for example, a 250 ms gap counts as 0.1.
        float frameSeconds = solletro$lastFrameNanos == 0L
                ? 0.0F
                : Mth.clamp((now - solletro$lastFrameNanos) / 1_000_000_000.0F, 0.0F, 0.1F);

        Minecraft client = Minecraft.getInstance();
        if (SpatialGuiCompat.spatialCameraActive() && !SpatialCameraHandoff.computingTarget) {
            // Spatial owns the camera this frame; unless its handoff solves our pose later this frame,
            // drop our per-frame state so it starts fresh afterwards.
            if (!SpatialGuiCompat.ownsCamera()) {
                solletro$cameraInitialized = false;
                ShoulderCameraController.resetDynamicTransitions();
            }
            return;
        }
        // Only updated past the handoff check, so the first frame after a spatial handoff uses the
        // capped gap.
        solletro$lastFrameNanos = now;

        // Evaluated before the active check so the activation blend keeps advancing while the
        // shoulder camera is off.
        boolean localPlayerUsingSpyglass = focusedEntity instanceof AbstractClientPlayer localPlayer
                && client != null && client.player == localPlayer
                && localPlayer.isUsingItem()
                && localPlayer.getUseItem().is(Items.SPYGLASS);
        ShoulderCameraController.updateSpyglassCameraTransition(localPlayerUsingSpyglass);
        ShoulderCameraController.updateActivationTransition(frameSeconds);
        // Bails out in first person (not detached), in the front-facing view, or with no entity,
        // and clears per-frame state so re-entry starts fresh.
        if (!ShoulderCameraController.isActive()
                || !detached
                || thirdPersonReverse
                || focusedEntity == null) {
            solletro$cameraInitialized = false;
            ShoulderCameraController.resetDynamicTransitions();
            return;
        }
        // While activation is blending, the situational transitions are left alone and the offsets
        // follow the effective values exactly.
        boolean activationBlending = ShoulderCameraController.isActivationTransitionRunning();

        float yaw = ShoulderCameraController.isFreeCameraActive()
                ? ShoulderCameraController.freeCameraYaw()
                : focusedEntity.getViewYRot(partialTicks);
        float pitch = ShoulderCameraController.isFreeCameraActive()
                ? ShoulderCameraController.freeCameraPitch()
                : focusedEntity.getViewXRot(partialTicks);
        // The configured offsets are added before the pitch is clamped, so 85 plus a 10 degree
        // offset ends at 90.
        setRotation(yaw + ShoulderCameraSettings.rotationYaw(),
                Mth.clamp(pitch + ShoulderCameraSettings.rotationPitch(), -90.0F, 90.0F));

        // Eye height is interpolated between ticks, and for players the animation engine may
        // replace it while swimming.
        float vanillaEyeHeight = Mth.lerp(partialTicks, eyeHeightOld, eyeHeight);
        if (focusedEntity instanceof AbstractClientPlayer swimmingPlayer) {
            vanillaEyeHeight = PlayerAnimationEngine.swimmingCameraEyeHeight(
                    swimmingPlayer, partialTicks, vanillaEyeHeight);
        }
        Vec3 pivot = new Vec3(
                Mth.lerp(partialTicks, focusedEntity.xo, focusedEntity.getX()),
                Mth.lerp(partialTicks, focusedEntity.yo, focusedEntity.getY()) + vanillaEyeHeight,
                Mth.lerp(partialTicks, focusedEntity.zo, focusedEntity.getZ()));

        // These are read after setRotation, so they already reflect the adjusted yaw and pitch.
        Vector3fc lookVector = getLookVector();
        Vector3fc upVector = getUpVector();
        Vector3fc leftVector = getLeftVector();
        Vec3 forward = new Vec3(lookVector.x(), lookVector.y(), lookVector.z());
        Vec3 cameraUp = new Vec3(upVector.x(), upVector.y(), upVector.z());
        Vec3 cameraLeft = new Vec3(leftVector.x(), leftVector.y(), leftVector.z());
        // Right is the negated left vector, so positive horizontal offsets move the camera to the
        // right.
        Vec3 right = new Vec3(-cameraLeft.x, -cameraLeft.y, -cameraLeft.z);

        if (!activationBlending) {
            boolean grounded = focusedEntity.onGround();
            boolean onFence = focusedEntity.getBlockStateOn().is(BlockTags.FENCES);
            AnimationLibrary.CameraProfile fenceProfile = PlayerAnimationEngine.cameraProfile("fence");
            ShoulderCameraController.updateFenceTransition(grounded, onFence, frameSeconds, fenceProfile);

            AnimationLibrary.CameraProfile proximityProfile = PlayerAnimationEngine.cameraProfile("proximity_camera");
            boolean localPlayer = focusedEntity instanceof AbstractClientPlayer player
                    && client != null && client.player == player;
            // Mining counts only with no screen open, the attack key held and the crosshair on a
            // block.
            boolean localPlayerMining = localPlayer
                    && client.screen == null
                    && client.options.keyAttack.isDown()
                    && client.hitResult instanceof BlockHitResult blockHit
                    && blockHit.getType() == HitResult.Type.BLOCK;
            boolean localPlayerSprinting = localPlayer && focusedEntity.isSprinting();
            // Measured from a fixed neutral pose rather than the current smoothed offsets;
            // infinity means no block within reach.
            double blockDistance = solletro$proximitySightDistance(
                    level, focusedEntity, partialTicks, pivot, forward, right, cameraUp);
            ShoulderCameraController.updateProximityTransition(
                    blockDistance, localPlayerMining, localPlayerSprinting, frameSeconds, proximityProfile,
                    PlayerAnimationEngine.numericSetting("proximity_camera", "instant_distance", 1.0F),
                    PlayerAnimationEngine.numericSetting("proximity_camera", "enter_distance", 2.2F),
                    PlayerAnimationEngine.numericSetting("proximity_camera", "mining_hold_seconds", 2.0F),
                    PlayerAnimationEngine.numericSetting("proximity_camera", "blend_in_response", 5.0F),
                    PlayerAnimationEngine.numericSetting("proximity_camera", "blend_out_response", 3.2F));

            // Elytra flight.
            boolean flying = focusedEntity instanceof AbstractClientPlayer flyingPlayer
                    && flyingPlayer.isFallFlying();
            ShoulderCameraController.updateElytraTransition(
                    flying, frameSeconds, PlayerAnimationEngine.cameraProfile("elytra"));

            // Ladder, vine and other climbable blocks.
            boolean climbing = focusedEntity instanceof AbstractClientPlayer climbingPlayer
                    && climbingPlayer.onClimbable();
            ShoulderCameraController.updateLadderTransition(
                    climbing, frameSeconds, PlayerAnimationEngine.cameraProfile("climbing"));

            PlayerAnimationEngine.PassengerView passengerView =
                    focusedEntity instanceof AbstractClientPlayer passenger
                    ? PlayerAnimationEngine.passengerView(passenger) : null;
            ShoulderCameraController.updatePassengerTransition(passengerView, frameSeconds);

            // Map viewing.
            boolean mapViewing = focusedEntity instanceof AbstractClientPlayer mapViewer
                    && PlayerAnimationEngine.isMapViewActive(mapViewer);
            ShoulderCameraController.updateMapViewTransition(mapViewing, frameSeconds);

            // A drawn bow or a charged crossbow in either hand counts, and only when the
            // bow-and-crossbow setting is on.
            boolean weaponRangedCamera = focusedEntity instanceof AbstractClientPlayer rangedPlayer
                    && ShoulderCameraSettings.bowAndCrossbowCameraFix()
                    && ((rangedPlayer.isUsingItem()
                            && rangedPlayer.getUseItem().getItem() instanceof BowItem)
                            || isChargedCrossbow(rangedPlayer));
            boolean timedThrowable = focusedEntity instanceof AbstractClientPlayer rangedPlayer
                    && ShoulderCameraSettings.bowAndCrossbowCameraFix()
                    && PlayerAnimationEngine.isTimedItemPoseActive(rangedPlayer);
            boolean heldThrowable = focusedEntity instanceof AbstractClientPlayer rangedPlayer
                    && ShoulderCameraSettings.bowAndCrossbowCameraFix()
                    && PlayerAnimationEngine.isHoldingThrowable(rangedPlayer);
            boolean spearCamera = focusedEntity instanceof AbstractClientPlayer rangedPlayer
                    && ShoulderCameraSettings.spearAndTridentCameraFix()
                    && (isChargingSpearOrTrident(rangedPlayer)
                            || PlayerAnimationEngine.isSpearAttackCameraActive(rangedPlayer));
            AnimationLibrary.CameraProfile throwableProfile = focusedEntity instanceof AbstractClientPlayer rangedPlayer
                    ? (timedThrowable
                            ? PlayerAnimationEngine.timedItemPoseCameraProfile(rangedPlayer)
                            : PlayerAnimationEngine.heldThrowableCameraProfile(rangedPlayer))
                    : null;
            // The throwable's own profile is used only when a throwable pose is active, no bow or
            // crossbow is drawn, and the profile is complete; otherwise the generic
            // bow-and-crossbow profile applies, which includes the spear case.
            AnimationLibrary.CameraProfile rangedProfile =
                    ((timedThrowable || heldThrowable)
                       && !weaponRangedCamera
                       && throwableProfile != null
                       && throwableProfile.isComplete())
                            ? throwableProfile
                            : PlayerAnimationEngine.cameraProfile("bow_and_crossbow_camera_fix");
            ShoulderCameraController.updateRangedCameraTransition(
                    weaponRangedCamera || timedThrowable || heldThrowable || spearCamera, frameSeconds, rangedProfile);
        }

        // The first frame after a reset snaps to the effective offsets and clears collision
        // recovery.
        if (!solletro$cameraInitialized) {
            solletro$cameraInitialized = true;
            solletro$collision().reset();
            // Start from the current effective offset.
            solletro$horizontal = ShoulderCameraController.effectiveHorizontal();
            solletro$vertical = ShoulderCameraController.effectiveVertical();
            solletro$depth = ShoulderCameraController.effectiveDepth();
        } else if (activationBlending) {
            solletro$horizontal = ShoulderCameraController.effectiveHorizontal();
            solletro$vertical = ShoulderCameraController.effectiveVertical();
            solletro$depth = ShoulderCameraController.effectiveDepth();
        } else {
            // Exponential easing that does not depend on frame rate: at 16 ms the alpha is 1 -
            // e^-0.192, about 0.175, so each frame covers roughly 17.5% of the remaining gap.
            float responseAlpha = 1.0F - (float) Math.exp(-12.0F * frameSeconds);
            solletro$horizontal = Mth.lerp(responseAlpha, solletro$horizontal, ShoulderCameraController.effectiveHorizontal());
            solletro$vertical = Mth.lerp(responseAlpha, solletro$vertical, ShoulderCameraController.effectiveVertical());
            solletro$depth = Mth.lerp(responseAlpha, solletro$depth, ShoulderCameraController.effectiveDepth());
        }
        // The pose sits behind the pivot by depth, to the side by horizontal and above by
        // vertical, all along the camera's own axes.
        Vec3 desired = pivot
                .add(forward.scale(-solletro$depth))
                .add(right.scale(solletro$horizontal))
                .add(cameraUp.scale(solletro$vertical));
        double rawTravelFraction = solletro$safeTravelFraction(
                level, focusedEntity, pivot, desired, right, cameraUp);
        // The raw fraction is passed through the collision recovery object, and its output, not
        // the raw hit, decides the distance.
        double safeTravelFraction =
                solletro$collision().update(rawTravelFraction, frameSeconds);
        // A fraction of 1 or more uses the desired point as is; anything less places the camera
        // that fraction of the way from the pivot.
        Vec3 cameraPosition = safeTravelFraction >= 1.0
                ? desired
                : pivot.add(desired.subtract(pivot).scale(safeTravelFraction));
        setPosition(cameraPosition);
        boolean localPlayer = focusedEntity instanceof AbstractClientPlayer player
                && client != null && client.player == player;
        ShoulderCameraController.updateLocalAvatarCameraVisibility(
                localPlayer, focusedEntity, pivot, desired, cameraPosition, right, cameraUp);
        // Called only on frames that reach this point, since every early return above skips it.
        ShoulderCameraController.finishActivationFrame();
    }

    @Unique
    private static boolean isChargingSpearOrTrident(AbstractClientPlayer player) {
        // False when no item is in use or the used stack is empty.
        if (!player.isUsingItem() || player.getUseItem().isEmpty()) return false;
        UseAnim animation = player.getUseItem().getUseAnimation();
        // Either the spear use animation or an item the spear helper recognizes qualifies.
        return animation == UseAnim.SPEAR || SpearItems.isSpear(player.getUseItem());
    }

    @Unique
    private CameraCollisionRecovery solletro$collision() {
        // Created on first use and kept for this camera's lifetime, so reset and update always act
        // on the same recovery state.
        if (solletro$collisionRecovery == null) {
            solletro$collisionRecovery = new CameraCollisionRecovery();
        }
        return solletro$collisionRecovery;
    }

    @Unique
    private static Vec3 solletro$clipCamera(Level level, Entity focusedEntity, Vec3 pivot, Vec3 desired,
                                               Vec3 right, Vec3 up) {
        double safeTravelFraction = solletro$safeTravelFraction(
                level, focusedEntity, pivot, desired, right, up);
        return safeTravelFraction >= 1.0 ? desired
                : pivot.add(desired.subtract(pivot).scale(safeTravelFraction));
    }

    @Unique
    private static double solletro$safeTravelFraction(Level level, Entity focusedEntity,
                                                         Vec3 pivot, Vec3 desired,
                                                         Vec3 right, Vec3 up) {
        Vec3 travel = desired.subtract(pivot);
        double travelLength = travel.length();
        // A travel of almost zero returns 0, which keeps the camera on the pivot and avoids
        // dividing by a near-zero squared length.
        if (travelLength < 1.0E-4) return 0.0;

        // Sample the center ray plus four offset rays so the edges of the view don't clip into blocks.
        Vec3[] samples = {
                Vec3.ZERO,
                right.scale(0.12),
                right.scale(-0.12),
                up.scale(0.12),
                up.scale(-0.12)
        };
        double safeTravelFraction = 1.0;
        double travelLengthSquared = travel.lengthSqr();
        for (Vec3 sample : samples) {
            Vec3 samplePivot = pivot.add(sample);
            Vec3 sampleDesired = desired.add(sample);
            // Each ray is shifted at both ends by the same offset, so every ray runs parallel to
            // the center ray.
            BlockHitResult clip = level.clip(new ClipContext(
                    samplePivot, sampleDesired,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, focusedEntity));
            // Rays that hit no block leave the fraction unchanged.
            if (clip.getType() != HitResult.Type.BLOCK) continue;

            // Projects the hit onto the travel direction and divides by the squared length, so a
            // hit 3 blocks along a 4 block travel gives 0.75.
            double sampleFraction = clip.getLocation()
                    .subtract(samplePivot)
                    .dot(travel) / travelLengthSquared;
            double safeSampleFraction = Math.min(
                    1.0, Math.max(0.0, sampleFraction));
            // The nearest hit among the five rays wins.
            safeTravelFraction = Math.min(safeTravelFraction, safeSampleFraction);
        }
        // With no hit the full travel is returned exactly, with no pullback.
        if (safeTravelFraction >= 1.0) return 1.0;

        // Pull back slightly from the hit so the camera doesn't sit on the block face.
        double safetyFraction = Math.min(
                0.08 / travelLength, 0.08);
        // The pullback is 0.08 blocks, capped at 8% of the travel: a 4 block travel takes off
        // 0.02, so 0.75 becomes 0.73, while a 0.5 block travel takes off the 0.08 cap.
        return Mth.clamp(safeTravelFraction - safetyFraction, 0.0, 1.0);
    }

    /**
     * Distance from the entity's rendered bounding box to the block hit by a view ray cast from the
     * wall-clipped neutral proximity camera position. Positive infinity when no block is hit within reach.
     */
    @Unique
    private static double solletro$proximitySightDistance(Level level, Entity focusedEntity,
                                                             float partialTicks, Vec3 pivot,
                                                             Vec3 forward, Vec3 right, Vec3 up) {
        Vec3 neutralDesired = pivot
                .add(forward.scale(-ShoulderCameraController.proximityNeutralDepth()))
                .add(right.scale(ShoulderCameraController.proximityNeutralHorizontal()))
                .add(up.scale(ShoulderCameraController.proximityNeutralVertical()));
        Vec3 neutralPosition = solletro$clipCamera(
                level, focusedEntity, pivot, neutralDesired, right, up);
        Vec3 eye = focusedEntity.getEyePosition(partialTicks);
        // Players use their block interaction range; any other entity uses 4.5.
        double reach = focusedEntity instanceof Player player
                ? player.blockInteractionRange() : 4.5;
        // The ray is long enough to cover reach measured from the eye, plus the gap between the
        // camera and the eye, plus one block.
        Vec3 rayEnd = neutralPosition.add(forward.scale(
                reach + neutralPosition.distanceTo(eye) + 1.0));
        BlockHitResult blockHit = level.clip(new ClipContext(
                neutralPosition, rayEnd, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, focusedEntity));
        if (blockHit.getType() != HitResult.Type.BLOCK) return Double.POSITIVE_INFINITY;
        // Hits farther than reach from the eye count as no hit, even if the longer ray found them.
        if (blockHit.getLocation().distanceToSqr(eye) > reach * reach) {
            return Double.POSITIVE_INFINITY;
        }
        double renderX = Mth.lerp(partialTicks, focusedEntity.xo, focusedEntity.getX());
        double renderY = Mth.lerp(partialTicks, focusedEntity.yo, focusedEntity.getY());
        double renderZ = Mth.lerp(partialTicks, focusedEntity.zo, focusedEntity.getZ());
        // Shifts the tick-time bounding box to the interpolated render position, so the distance
        // matches what is drawn this frame.
        AABB renderedBody = focusedEntity.getBoundingBox().move(
                renderX - focusedEntity.getX(),
                renderY - focusedEntity.getY(),
                renderZ - focusedEntity.getZ());
        Vec3 point = blockHit.getLocation();
        // Each axis gap is zero when the point lies between the box faces; a point 1.5 beyond maxX
        // and inside on y and z gives 1.5.
        double dx = Math.max(renderedBody.minX - point.x,
                Math.max(0.0, point.x - renderedBody.maxX));
        double dy = Math.max(renderedBody.minY - point.y,
                Math.max(0.0, point.y - renderedBody.maxY));
        double dz = Math.max(renderedBody.minZ - point.z,
                Math.max(0.0, point.z - renderedBody.maxZ));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Unique
    private static boolean isChargedCrossbow(AbstractClientPlayer player) {
        // Either hand counts, main hand first.
        return (player.getMainHandItem().getItem() instanceof CrossbowItem
                && CrossbowItem.isCharged(player.getMainHandItem()))
                || (player.getOffhandItem().getItem() instanceof CrossbowItem
                && CrossbowItem.isCharged(player.getOffhandItem()));
    }

}
