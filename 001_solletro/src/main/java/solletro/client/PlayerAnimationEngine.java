/*
 * Keeps a weak map from each loaded client player to its animation state, which tick advances once
 * per client tick and the render hooks read. Each tick updates the player's water locomotion and
 * counts down the timed item pose that a throwing swing starts. During rendering, poseModel writes
 * the base pose after vanilla's setupAnim and finishModel settles it against other mods' changes
 * before drawing, so the two must run in that order for each model. The other queries let the
 * camera code ask which view applies: timed, throwable, spear, map or passenger.
 */
package solletro.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import solletro.client.animation.AnimationLibrary;
import solletro.client.animation.ExternalLocomotionControl;
import solletro.client.animation.WaterLocomotionState;
import solletro.client.compat.AddictivesCompat;
import solletro.client.compat.SpearItems;
import solletro.client.render.ForeignLocomotionFrame;
import solletro.client.render.PlayerModelRoot;

/**
 * Per-player animation state, updated each client tick, and the base pose it puts on the player
 * model each frame after vanilla's.
 */
public final class PlayerAnimationEngine {
    /** The standing pose's eye height, which the camera keeps while the player wades. */
    public static final float STANDING_EYE_HEIGHT = 1.62F;
    /** Weak keys, so a player who leaves drops their state. */
    private static final Map<AbstractClientPlayer, PlayerState> STATES = new WeakHashMap<>();

    private PlayerAnimationEngine() {}

    /** The view while riding: the passenger profile pushed up and back by the vehicle's size. */
    public record PassengerView(float horizontal, float vertical, float depth) {}

    /**
     * The swing fields and the held stack are last tick's values, kept only so the next tick can
     * spot a new swing.
     */
    private static final class PlayerState {
        final WaterLocomotionState water = new WaterLocomotionState();
        final ExternalLocomotionControl locomotion = new ExternalLocomotionControl();
        /**
         * Ticks left in the timed item pose; zero means no pose, and timedProfile keeps its last
         * name until another timed item replaces it.
         */
        int timedTicks;
        String timedProfile;
        boolean swinging;
        int swingTime;
        ItemStack held = ItemStack.EMPTY;
    }

    /**
     * Creates the state on first use, whether from tick or from a render query, so callers never
     * get null.
     */
    private static PlayerState state(AbstractClientPlayer player) {
        return STATES.computeIfAbsent(player, ignored -> new PlayerState());
    }

    public static void tick(Minecraft client) {
        if (client.level == null) return;
        // Every player in the level, not only the local one, so other players' poses advance too.
        for (AbstractClientPlayer player : client.level.players()) {
            PlayerState state = state(player);
            state.water.tick(player);
            // A swing that starts (or starts again) with a listed item thrown from the hand, or
            // from the one held last tick when the throw emptied the hand.
            boolean swingStarted = player.swinging && (!state.swinging || player.swingTime < state.swingTime);
            AnimationLibrary.TimedItem timed = swingStarted ? AnimationLibrary.timedItem(player.getMainHandItem()) : null;
            // The hand is checked first; last tick's copy covers a throw that used up the stack.
            if (swingStarted && timed == null) timed = AnimationLibrary.timedItem(state.held);
            // A new timed swing restarts the count at the item's full ticks; otherwise it falls by
            // one per tick and stops at zero. Example: ticks 10 keeps isTimedItemPoseActive true
            // for ten ticks.
            if (timed != null) {
                state.timedTicks = timed.ticks();
                state.timedProfile = timed.cameraProfile();
            } else if (state.timedTicks > 0) {
                state.timedTicks--;
            }
            state.swinging = player.swinging;
            state.swingTime = player.swingTime;
            // A copy, so a stack shrunk in place by the next throw still shows what was held.
            state.held = player.getMainHandItem().copy();
        }
    }

    public static AnimationLibrary.CameraProfile cameraProfile(String name) {
        return AnimationLibrary.cameraProfile(name);
    }

    public static float numericSetting(String profile, String key, float fallback) {
        return AnimationLibrary.numericSetting(profile, key, fallback);
    }

    public static boolean isTimedItemPoseActive(AbstractClientPlayer player) {
        return state(player).timedTicks > 0;
    }

    public static AnimationLibrary.CameraProfile timedItemPoseCameraProfile(AbstractClientPlayer player) {
        return AnimationLibrary.cameraProfile(state(player).timedProfile);
    }

    public static boolean isHoldingThrowable(AbstractClientPlayer player) {
        return heldThrowable(player) != null;
    }

    public static AnimationLibrary.CameraProfile heldThrowableCameraProfile(AbstractClientPlayer player) {
        return AnimationLibrary.cameraProfile(heldThrowable(player));
    }

    /**
     * The main hand wins; the offhand is asked only when the main hand's item is not listed.
     */
    private static String heldThrowable(AbstractClientPlayer player) {
        String main = AnimationLibrary.throwableProfile(player.getMainHandItem());
        return main != null ? main : AnimationLibrary.throwableProfile(player.getOffhandItem());
    }

    public static boolean isSpearAttackCameraActive(AbstractClientPlayer player) {
        return player.swinging && SpearItems.isSpear(player.getMainHandItem());
    }

    public static boolean isMapViewActive(AbstractClientPlayer player) {
        return player.getMainHandItem().is(Items.FILLED_MAP) || player.getOffhandItem().is(Items.FILLED_MAP);
    }

    /** Null when not riding, or when the library has no complete passenger profile. */
    public static PassengerView passengerView(AbstractClientPlayer player) {
        Entity vehicle = player.getVehicle();
        AnimationLibrary.CameraProfile profile = AnimationLibrary.cameraProfile("passenger");
        // The record's float fields unbox all three axes, so a profile missing any one is refused
        // here.
        if (vehicle == null || profile == null || !profile.isComplete()) return null;
        // Example: a profile (0, 0.5, 1) on a vehicle 1.4 tall and 0.9 wide gives (0, 1.2, 1.9):
        // half the height goes up, the full width goes back.
        return new PassengerView(profile.horizontal(), profile.vertical() + vehicle.getBbHeight() * 0.5F,
                profile.depth() + vehicle.getBbWidth());
    }

    /** The standing eye height while wading with the head above a shallow surface; vanilla's otherwise. */
    public static float swimmingCameraEyeHeight(AbstractClientPlayer player, float partialTicks, float vanillaEyeHeight) {
        // The shallow flag is last tick's, set by WaterLocomotionState.tick.
        return state(player).water.shallow() ? STANDING_EYE_HEIGHT : vanillaEyeHeight;
    }

    /**
     * The base pose, after vanilla's setupAnim: the root is reset every frame (the model is shared
     * by players); the parts are reset and posed only while the engine animates the player.
     */
    public static void poseModel(PlayerModel<?> model, LivingEntity entity, float ageInTicks, float headPitch) {
        ModelPart root = PlayerModelRoot.root(model);
        // The calls bracket the base pose in a fixed order: beginFrame, root reset, beginBase,
        // posing, endBase; the Addictives hook runs only after the base is closed.
        ForeignLocomotionFrame.beginFrame(model);
        root.resetPose();
        ForeignLocomotionFrame.beginBase(model, PlayerModelRoot.allParts(model), root,
                model.body, model.leftLeg, model.rightLeg);
        // Entities that are not client players get no state and keep vanilla's parts; only the
        // root reset applies to them.
        WaterLocomotionState water = entity instanceof AbstractClientPlayer player ? state(player).water : null;
        if (water != null && (water.swimming() || water.diving())) {
            // Parts are reset only in this branch, so out of the water vanilla's part angles stay
            // as setupAnim left them.
            PlayerModelRoot.reset(model);
            // Turned to lie along the view, head first.
            root.xRot = (90.0F + headPitch) * Mth.DEG_TO_RAD;
            if (water.diving()) {
                // Both arms reach forward, past the head.
                model.rightArm.xRot = (float) Math.PI;
                model.leftArm.xRot = (float) Math.PI;
            } else {
                // The arms circle half a cycle apart.
                float stroke = water.stroke(ageInTicks - entity.tickCount);
                model.rightArm.xRot = stroke;
                model.leftArm.xRot = stroke + (float) Math.PI;
            }
            // Called after every part is set, so it sees this frame's final angles.
            PlayerModelRoot.syncSkin(model);
        }
        ForeignLocomotionFrame.endBase(model);
        AddictivesCompat.before(model);
    }

    /**
     * Before the model is drawn: the Addictives visual's change is rebased, then foreign poses are
     * judged. While another mod controls locomotion the base it did not touch is taken off;
     * otherwise the base is written back over foreign changes.
     */
    public static void finishModel(PlayerModel<?> model, LivingEntity entity) {
        AddictivesCompat.after(model, entity);
        // Either hand counts: an empty main hand with a filled offhand is still holding.
        boolean holding = !entity.getMainHandItem().isEmpty() || !entity.getOffhandItem().isEmpty();
        ForeignLocomotionFrame.Result result = ForeignLocomotionFrame.finish(model, holding);
        boolean external = false;
        if (entity instanceof AbstractClientPlayer player) {
            ExternalLocomotionControl locomotion = state(player).locomotion;
            // Observed every frame with the tick count, then asked for its decision on the same
            // tick.
            locomotion.observe(result.controlsLocomotion(), player.tickCount);
            external = locomotion.update(false, player.tickCount, false);
        }
        // Exactly one branch runs, then the skin sync follows whichever result is left.
        if (external) result.removeUnownedPunchyBase();
        else result.restorePunchyBase(model.rightArm, model.leftArm);
        PlayerModelRoot.syncSkin(model);
    }
}
