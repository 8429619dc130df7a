/*
 * Replaces the model draw inside LivingEntityRenderer.render for every living entity. For anyone
 * but the local player, or for an opacity of 1, the draw is unchanged. For the local player below
 * full opacity, the body is drawn again into a translucent buffer for its texture, with the packed
 * colour's alpha scaled. The extra parameters after color are render's own arguments, captured by
 * the redirect.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import solletro.client.camera.ShoulderCameraController;

/** Draws the local player with the shoulder camera's avatar opacity, translucent while it fades. */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin<T extends LivingEntity, M extends EntityModel<T>> {
    @Redirect(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"))
    private void solletro$drawWithAvatarOpacity(EntityModel<T> model, PoseStack poseStack, VertexConsumer buffer,
                                                int light, int overlay, int color, T entity, float entityYaw,
                                                float partialTick, PoseStack stack, MultiBufferSource buffers,
                                                int packedLight) {
        // Only the local player takes the shoulder camera's opacity; every other entity counts as
        // fully opaque.
        float alpha = entity == Minecraft.getInstance().player ? ShoulderCameraController.localAvatarVisibility() : 1.0F;
        // Opaque draws keep the original buffer and colour, so normal rendering is untouched.
        if (alpha >= 1.0F) {
            model.renderToBuffer(poseStack, buffer, light, overlay, color);
            return;
        }
        @SuppressWarnings("unchecked")
        EntityRenderer<T> renderer = (EntityRenderer<T>) (Object) this;
        VertexConsumer translucent = buffers.getBuffer(RenderType.entityTranslucent(renderer.getTextureLocation(entity)));
        // Only the top byte of the ARGB colour is scaled: color -1 (0xFFFFFFFF) at alpha 0.4 gives
        // round(0.4 × 255) = 102, so 0x66FFFFFF. The original buffer is not used on this path.
        model.renderToBuffer(poseStack, translucent, light, overlay, Math.round(alpha * (color >>> 24)) << 24 | color & 0xFFFFFF);
    }
}
