package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Stand-in for Minecraft 1.21.1's LevelRenderer: draws the level's entities relative to the camera
 * (no blocks are drawn), posting each NeoForge render stage on the game bus in its place.
 */
public class LevelRenderer {
    private final Minecraft minecraft;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final RenderBuffers renderBuffers;
    private int ticks;

    public LevelRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.renderBuffers = renderBuffers;
    }

    public void tick() {
        ticks++;
    }

    public void renderLevel(DeltaTracker deltaTracker, Camera camera, Matrix4f modelView, Matrix4f projection) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        // Only some of NeoForge's stages are posted, so the cutout, block entity and tripwire
        // stages never fire.
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, deltaTracker, camera, modelView, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, deltaTracker, camera, modelView, projection);
        Vec3 at = camera.getPosition();
        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        // Entities are neither culled nor checked with shouldRender as in Minecraft, so every one
        // is drawn.
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            // The focused entity is only seen from outside it.
            if (entity == camera.getEntity() && !camera.isDetached()) continue;
            double x = Mth.lerp(partialTick, entity.xo, entity.getX()) - at.x;
            double y = Mth.lerp(partialTick, entity.yo, entity.getY()) - at.y;
            double z = Mth.lerp(partialTick, entity.zo, entity.getZ()) - at.z;
            // Every entity is lit at full brightness here, while Minecraft looks up the block and
            // sky light at the entity.
            entityRenderDispatcher.render(entity, x, y, z, entity.getViewYRot(partialTick), partialTick, poseStack,
                    buffers, LightTexture.FULL_BRIGHT);
        }
        buffers.endBatch();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, deltaTracker, camera, modelView, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, deltaTracker, camera, modelView, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, deltaTracker, camera, modelView, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, deltaTracker, camera, modelView, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, deltaTracker, camera, modelView, projection);
        buffers.endBatch();
    }

    private void stage(RenderLevelStageEvent.Stage stage, DeltaTracker deltaTracker, Camera camera, Matrix4f modelView,
                       Matrix4f projection) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, new PoseStack(), modelView, projection, ticks,
                deltaTracker, camera));
    }
}
