/*
 * Adds to each PlayerModel an extra root ModelPart that the whole body is drawn inside.
 * setupAnim's tail records the entity and lets PlayerAnimationEngine pose the model.
 * renderToBuffer later finishes that same entity's pose, applies the root through
 * PlayerModelRoot.push, draws the parts and pops. posing must therefore precede drawing, and the
 * last posed entity is what drawing finishes.
 */
package solletro.mixin.client;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.PlayerAnimationEngine;
import solletro.client.render.PlayerModelRoot;

/** Gives each player model a root part that carries the whole body, and runs the base pose. */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin<T extends LivingEntity> extends HumanoidModel<T> implements PlayerModelRoot {
    /**
     * An empty part with no children, one per model instance, so the wide and slim models never
     * share a root.
     */
    @Unique private final ModelPart solletro$root = new ModelPart(List.of(), Map.of());
    /** The entity the model was last posed for, so drawing can finish that player's pose. */
    @Unique private LivingEntity solletro$posedEntity;

    private PlayerModelMixin(ModelPart root) {
        super(root);
    }

    @Override
    public ModelPart solletro$root() {
        return solletro$root;
    }

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void solletro$basePose(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                   float netHeadYaw, float headPitch, CallbackInfo ci) {
        // At the tail the vanilla pose is already set, so poseModel works on top of it.
        solletro$posedEntity = entity;
        PlayerAnimationEngine.poseModel((PlayerModel<?>) (Object) this, entity, ageInTicks, headPitch);
    }

    /** The parts are drawn inside the root's transform. */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        // Skipped until setupAnim has run once; a model drawn before any posing is only pushed and
        // drawn.
        if (solletro$posedEntity != null) PlayerAnimationEngine.finishModel(model, solletro$posedEntity);
        PlayerModelRoot.push(model, poseStack);
        super.renderToBuffer(poseStack, buffer, light, overlay, color);
        // Balances the single entry the push above is expected to add, so the caller's pose stack
        // ends as it began.
        poseStack.popPose();
    }
}
