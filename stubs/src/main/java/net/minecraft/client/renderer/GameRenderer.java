package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Stand-in for Minecraft 1.21.1's GameRenderer: each frame it picks what the crosshair is on, sets
 * the camera up for the camera type, draws the level, then the open screen (recorded in
 * {@link #lastGui()}).
 */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private float fovModifier = 1.0F;
    private float oldFovModifier = 1.0F;
    private GuiGraphics lastGui;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public void tick() {
        // Nothing here changes fovModifier, so the field of view stays the option's, while
        // Minecraft eases it toward a target set by the player's speed and effects.
        oldFovModifier = fovModifier;
        mainCamera.tick();
    }

    /** The field of view in degrees: the option's, times the eased modifier. */
    private double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        double fov = 70.0;
        if (useFovSetting) fov = minecraft.options.fov().get() * Mth.lerp(partialTick, oldFovModifier, fovModifier);
        return fov;
    }

    public GuiGraphics lastGui() {
        return lastGui;
    }

    /** What the focused player's eye looks at within reach. */
    public void pick(float partialTick) {
        Entity entity = minecraft.getCameraEntity();
        if (entity == null || minecraft.level == null) return;
        double reach = entity instanceof Player player ? player.blockInteractionRange() : 4.5;
        Vec3 eye = entity.getEyePosition(partialTick);
        float yaw = entity.getViewYRot(partialTick) * Mth.DEG_TO_RAD;
        float pitch = entity.getViewXRot(partialTick) * Mth.DEG_TO_RAD;
        Vec3 look = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        // Only blocks are hit here, while Minecraft's pick also looks for entities within reach.
        minecraft.hitResult = minecraft.level.clip(new ClipContext(eye, eye.add(look.scale(reach)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        if (renderLevel && minecraft.level != null && minecraft.getCameraEntity() != null) {
            pick(partialTick);
            renderLevel(deltaTracker);
        }
        lastGui = new GuiGraphics(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        // The mouse is passed as 0,0 here, while Minecraft passes the scaled cursor position and
        // draws the in-game HUD first.
        if (minecraft.screen != null) minecraft.screen.render(lastGui, 0, 0, partialTick);
    }

    public void renderLevel(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        CameraType type = minecraft.options.getCameraType();
        mainCamera.setup(minecraft.level, minecraft.getCameraEntity(), !type.isFirstPerson(), type.isMirrored(), partialTick);
        double fov = getFov(mainCamera, partialTick, true);
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov),
                (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight(), 0.05F, 256.0F);
        Matrix4f modelView = new Matrix4f().rotation(mainCamera.rotation().conjugate(new Quaternionf()));
        minecraft.levelRenderer.renderLevel(deltaTracker, mainCamera, modelView, projection);
    }
}
