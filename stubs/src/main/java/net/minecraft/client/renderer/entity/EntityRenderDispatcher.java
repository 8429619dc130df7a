package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft 1.21.1's EntityRenderDispatcher: draws each entity with its renderer (players with their skin's arm model). */
public class EntityRenderDispatcher {
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers;

    public EntityRenderDispatcher(EntityModelSet models) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models);
        playerRenderers = Map.of(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false),
                PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
    }

    public Map<PlayerSkin.Model, PlayerRenderer> getSkinMap() {
        return playerRenderers;
    }

    /** The renderer for an entity; the stand-in draws only players. */
    public EntityRenderer<?> getRenderer(Entity entity) {
        return entity instanceof AbstractClientPlayer player ? playerRenderers.get(player.getSkin().model()) : null;
    }

    public void render(Entity entity, double x, double y, double z, float rotationYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Non-players are skipped, and no shadow, fire or render offset is drawn as in the game.
        if (!(entity instanceof AbstractClientPlayer player)) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        playerRenderers.get(player.getSkin().model()).render(player, rotationYaw, partialTick, poseStack, buffers, light);
        poseStack.popPose();
    }
}
