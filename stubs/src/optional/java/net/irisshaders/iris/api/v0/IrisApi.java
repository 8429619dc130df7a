package net.irisshaders.iris.api.v0;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for the optional mod Iris's IrisApi: before each level is drawn it draws the shadow pass,
 * every entity of the level round the camera into its own buffers (the shadow map's), and tells
 * whether that pass is being drawn.
 */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private final MultiBufferSource.BufferSource shadowBuffers = new MultiBufferSource.BufferSource();
    private boolean shadowPass;
    /** The game session's bus its passes listen on. */
    private IEventBus bus;

    private IrisApi() {}

    public static IrisApi getInstance() {
        INSTANCE.session();
        return INSTANCE;
    }

    /**
     * Unlike Iris, which reports false whenever no shader pack is in use, this is true only while
     * this stub's entity loop in frame runs.
     */
    public boolean isRenderingShadowPass() {
        session();
        return shadowPass;
    }

    /**
     * The stand-in has no loader entry point: its passes start in each game session when its API is
     * first reached there. The shadow pass comes before anything else of the level.
     */
    private void session() {
        if (bus == NeoForge.EVENT_BUS) return;
        bus = NeoForge.EVENT_BUS;
        bus.addListener(EventPriority.HIGHEST, RenderLevelStageEvent.class, this::frame);
    }

    /** What the shadow passes drew. */
    public MultiBufferSource.BufferSource shadowBuffers() { return shadowBuffers; }

    /**
     * Iris draws its shadow pass inside its own shader pipeline; this stub instead redraws every
     * entity full-bright into its own buffers each frame.
     */
    private void frame(RenderLevelStageEvent event) {
        Minecraft client = Minecraft.getInstance();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY || client.level == null) return;
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 at = event.getCamera().getPosition();
        shadowPass = true;
        try {
            for (Entity entity : client.level.entitiesForRendering()) {
                client.getEntityRenderDispatcher().render(entity, entity.getX() - at.x, entity.getY() - at.y,
                        entity.getZ() - at.z, entity.getViewYRot(partialTick), partialTick, new PoseStack(), shadowBuffers,
                        LightTexture.FULL_BRIGHT);
            }
            shadowBuffers.endBatch();
        } finally {
            shadowPass = false;
        }
    }
}
