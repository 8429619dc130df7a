/*
 * Holds the shoulder camera's state in static fields that the camera code updates each frame and
 * reads back as offsets. Each situation, such as standing on a fence, being near a block, flying
 * with an elytra, climbing, riding, viewing a map or aiming, has a Transition whose weight eases
 * toward 1 or 0 by a time-based exponential, so the blend looks the same at any frame rate.
 * offsets pulls the settings' base offsets toward each situation's profile in array order, then
 * scales them by the activation blend. tick runs once per client tick for free look; the update
 * methods take the frame's length in seconds.
 */
package solletro.client.camera;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;

/**
 * The shoulder camera's state between frames: whether it is in use and how far it has blended in,
 * the weight of each situation's camera profile, free look, and how visible the local avatar is.
 */
public final class ShoulderCameraController {
    /**
     * Left Alt by default; tick reads it.
     */
    public static final KeyMapping FREE_LOOK = new KeyMapping("key.punchy_moves.free_look",
            InputConstants.KEY_LALT, "key.categories.punchy_moves");

    /** Per-second responses of the exponential blends: activation, and each situation but proximity. */
    private static final float ACTIVATION_RESPONSE = 8.0F;
    private static final float TRANSITION_RESPONSE = 6.0F;
    /** The avatar fades out over this many blocks as the camera closes in on its box. */
    private static final float AVATAR_FADE_DISTANCE = 0.6F;

    private static final Transition FENCE = new Transition();
    private static final Transition PROXIMITY = new Transition();
    private static final Transition ELYTRA = new Transition();
    private static final Transition LADDER = new Transition();
    private static final Transition PASSENGER = new Transition();
    private static final Transition MAP_VIEW = new Transition();
    private static final Transition RANGED = new Transition();
    /**
     * Order matters: each profile pulls from the result of those before it, so RANGED, last, wins
     * outright at full weight.
     */
    private static final Transition[] TRANSITIONS = {FENCE, PROXIMITY, ELYTRA, LADDER, PASSENGER, MAP_VIEW, RANGED};

    private static boolean spyglass;
    private static float activation;
    private static float activationTarget;
    /**
     * Seconds the proximity weight is held after mining stops.
     */
    private static float proximityHold;
    private static boolean freeLook;
    private static float freeYaw;
    private static float freePitch;
    /**
     * Starts at 1, so the avatar is fully drawn before any visibility update.
     */
    private static float localAvatarVisibility = 1.0F;

    private ShoulderCameraController() {}

    /** One situation's weight, moved toward 1 while it holds and back to 0 after, with its profile. */
    private static final class Transition {
        float weight;
        AnimationLibrary.CameraProfile profile;

        void toward(boolean on, float seconds, float response) {
            // Example: response 6 over a 1/60 second frame moves the weight 1 - e^-0.1, about 9.5
            // percent of the gap; after half a second of such frames it is about 95 percent there.
            weight += ((on ? 1.0F : 0.0F) - weight) * (1.0F - (float) Math.exp(-response * seconds));
        }

        void update(boolean on, float seconds, AnimationLibrary.CameraProfile profile) {
            // The profile is stored even while off, so the blend out eases away from the last
            // target.
            this.profile = profile;
            toward(on, seconds, TRANSITION_RESPONSE);
        }
    }

    /** On in the settings and in the third-person back view; a spyglass blends it into the eye. */
    public static boolean isActive() {
        Minecraft client = Minecraft.getInstance();
        // Unlike the activation target, this ignores the spyglass.
        return ShoulderCameraSettings.enabled() && client != null
                && client.options.getCameraType() == CameraType.THIRD_PERSON_BACK;
    }

    public static void updateSpyglassCameraTransition(boolean usingSpyglass) {
        spyglass = usingSpyglass;
    }

    /** The activation blend follows whether the camera should be in use, over real time. */
    public static void updateActivationTransition(float frameSeconds) {
        Minecraft client = Minecraft.getInstance();
        activationTarget = ShoulderCameraSettings.enabled() && client != null
                && client.options.getCameraType() == CameraType.THIRD_PERSON_BACK && !spyglass ? 1.0F : 0.0F;
        // Example: at 1/60 second per frame the blend closes about 12.5 percent of the remaining
        // gap each frame.
        activation += (activationTarget - activation) * (1.0F - (float) Math.exp(-ACTIVATION_RESPONSE * frameSeconds));
    }

    public static boolean isActivationTransitionRunning() {
        // An exact comparison, which the exponential alone never meets; finishActivationFrame
        // snaps the value.
        return activation != activationTarget;
    }

    /** A frame that placed the camera ends the activation blend once it has arrived. */
    public static void finishActivationFrame() {
        // Within 0.001 the blend jumps to its target, so isActivationTransitionRunning turns
        // false.
        if (Math.abs(activationTarget - activation) < 0.001F) activation = activationTarget;
    }

    public static void resetDynamicTransitions() {
        // Only weights, the hold and avatar visibility are cleared; profiles and the activation
        // blend stay.
        for (Transition transition : TRANSITIONS) transition.weight = 0.0F;
        proximityHold = 0.0F;
        localAvatarVisibility = 1.0F;
    }

    public static void updateFenceTransition(boolean grounded, boolean onFence, float frameSeconds,
                                             AnimationLibrary.CameraProfile profile) {
        FENCE.update(grounded && onFence, frameSeconds, profile);
    }

    /**
     * Set at once within the instant distance, blended in within the enter distance, held for a
     * while after mining stops, let go while sprinting, and blended out otherwise.
     */
    public static void updateProximityTransition(double blockDistance, boolean mining, boolean sprinting,
                                                 float frameSeconds, AnimationLibrary.CameraProfile profile,
                                                 float instantDistance, float enterDistance,
                                                 float miningHoldSeconds, float blendInResponse,
                                                 float blendOutResponse) {
        PROXIMITY.profile = profile;
        // While mining the hold is refilled each frame; afterwards it falls by the frame's length
        // to zero. Example: a 0.5 second hold at 0.1 second frames runs out five frames after
        // mining stops.
        proximityHold = mining ? miningHoldSeconds : Math.max(0.0F, proximityHold - frameSeconds);
        if (sprinting) {
            proximityHold = 0.0F;
            // Sprinting drops the hold, so the blend out starts at once.
            PROXIMITY.toward(false, frameSeconds, blendOutResponse);
        } else if (blockDistance <= instantDistance) {
            // Set outright, with no blend.
            PROXIMITY.weight = 1.0F;
        } else if (blockDistance <= enterDistance) {
            PROXIMITY.toward(true, frameSeconds, blendInResponse);
        } else if (proximityHold <= 0.0F) {
            PROXIMITY.toward(false, frameSeconds, blendOutResponse);
        }
    }

    public static void updateElytraTransition(boolean flying, float frameSeconds, AnimationLibrary.CameraProfile profile) {
        ELYTRA.update(flying, frameSeconds, profile);
    }

    public static void updateLadderTransition(boolean climbing, float frameSeconds, AnimationLibrary.CameraProfile profile) {
        LADDER.update(climbing, frameSeconds, profile);
    }

    /** While riding the view's offsets are the target; after, the last view blends out. */
    public static void updatePassengerTransition(PlayerAnimationEngine.PassengerView view, float frameSeconds) {
        // After riding, the profile kept is the last view's, so the weight eases to 0 away from
        // it.
        PASSENGER.update(view != null, frameSeconds, view == null ? PASSENGER.profile
                : new AnimationLibrary.CameraProfile(view.horizontal(), view.vertical(), view.depth()));
    }

    public static void updateMapViewTransition(boolean mapViewing, float frameSeconds) {
        MAP_VIEW.update(mapViewing, frameSeconds, PlayerAnimationEngine.cameraProfile("map_view"));
    }

    public static void updateRangedCameraTransition(boolean ranged, float frameSeconds,
                                                    AnimationLibrary.CameraProfile profile) {
        RANGED.update(ranged, frameSeconds, profile);
    }

    /**
     * Each accessor rebuilds the whole offsets array.
     */
    public static float effectiveHorizontal() { return offsets(true)[0]; }
    public static float effectiveVertical() { return offsets(true)[1]; }
    public static float effectiveDepth() { return offsets(true)[2]; }
    public static float proximityNeutralHorizontal() { return offsets(false)[0]; }
    public static float proximityNeutralVertical() { return offsets(false)[1]; }
    public static float proximityNeutralDepth() { return offsets(false)[2]; }

    /**
     * The settings' base offsets moved toward each situation's profile by its weight (an axis the
     * profile leaves unset stays), then scaled by the activation blend.
     */
    private static float[] offsets(boolean withProximity) {
        float[] offsets = {ShoulderCameraSettings.horizontal(), ShoulderCameraSettings.vertical(),
                ShoulderCameraSettings.depth()};
        for (Transition transition : TRANSITIONS) {
            AnimationLibrary.CameraProfile profile = transition.profile;
            // A situation never given a profile is skipped; the neutral accessors also skip
            // proximity, giving the offsets without it.
            if (profile == null || transition == PROXIMITY && !withProximity) continue;
            offsets[0] = toward(offsets[0], profile.horizontal(), transition.weight);
            offsets[1] = toward(offsets[1], profile.vertical(), transition.weight);
            offsets[2] = toward(offsets[2], profile.depth(), transition.weight);
        }
        // At activation 0 all offsets are 0. Example: base depth 2.5 pulled toward an elytra depth
        // of 4 at weight 0.5 gives 3.25, then 1.625 at activation 0.5.
        for (int i = 0; i < 3; i++) offsets[i] *= activation;
        return offsets;
    }

    private static float toward(float from, Float to, float weight) {
        return to == null ? from : from + (to - from) * weight;
    }

    /** Each client tick: free look starts from the player's view when its key goes down in use. */
    public static void tick(Minecraft client) {
        // Free look needs the key, a player and an active camera; losing any one ends it on this
        // tick.
        boolean held = FREE_LOOK.isDown() && client.player != null && isActive();
        // The view is copied only on the press tick, so the free camera starts at the player's
        // current yaw and pitch.
        if (held && !freeLook) {
            freeYaw = client.player.getYRot();
            freePitch = client.player.getXRot();
        }
        freeLook = held;
    }

    public static boolean isFreeCameraActive() { return freeLook; }
    public static float freeCameraYaw() { return freeYaw; }
    public static float freeCameraPitch() { return freePitch; }

    /** The mouse's turn while free look is held, at the player's own rate of 0.15 degrees a unit. */
    public static void turnFreeCamera(double yaw, double pitch) {
        freeYaw += (float) yaw * 0.15F;
        // Pitch stays between straight up and straight down; yaw is not wrapped.
        freePitch = Mth.clamp(freePitch + (float) pitch * 0.15F, -90.0F, 90.0F);
    }

    /** 1 while the camera is clear of the local player's box, down to 0 with the camera inside it. */
    public static void updateLocalAvatarCameraVisibility(boolean localPlayer, Entity focusedEntity, Vec3 pivot,
                                                         Vec3 desired, Vec3 cameraPosition, Vec3 right, Vec3 up) {
        // Only the local player counts; for other entities the last value stays.
        if (!localPlayer) return;
        // The box is moved with the interpolated eye, as the body is drawn this frame.
        Vec3 shift = pivot.subtract(focusedEntity.getEyePosition(1.0F));
        AABB body = focusedEntity.getBoundingBox().move(shift.x, shift.y, shift.z);
        // Per axis, the gap outside the box, or 0 inside it, so a camera inside on all three axes
        // is at distance 0. Example: a camera 0.3 blocks behind the box gives 0.3 / 0.6 = 0.5
        // visibility.
        double dx = Math.max(body.minX - cameraPosition.x, Math.max(0.0, cameraPosition.x - body.maxX));
        double dy = Math.max(body.minY - cameraPosition.y, Math.max(0.0, cameraPosition.y - body.maxY));
        double dz = Math.max(body.minZ - cameraPosition.z, Math.max(0.0, cameraPosition.z - body.maxZ));
        localAvatarVisibility = Mth.clamp((float) Math.sqrt(dx * dx + dy * dy + dz * dz) / AVATAR_FADE_DISTANCE,
                0.0F, 1.0F);
    }

    /** How visible the local player's avatar is this frame, for its renderer and the face host. */
    public static float localAvatarVisibility() {
        return localAvatarVisibility;
    }
}
