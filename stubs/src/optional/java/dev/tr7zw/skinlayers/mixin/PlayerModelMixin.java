package dev.tr7zw.skinlayers.mixin;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dev.tr7zw.skinlayers.accessor.ModelPartInjector;

/** Stand-in for Skin Layers 3D's meshes on the player model: the hat part gets its voxel mesh (a plain object here). */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {
    /**
     * Skin Layers 3D gives voxel layers to the jacket, sleeves and pants too, not only the hat.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void skinlayers$mesh(ModelPart root, boolean slim, CallbackInfo info) {
        ((ModelPartInjector) (Object) ((PlayerModel<?>) (Object) this).hat).setInjectedMesh(new Object());
    }
}
