package dev.tr7zw.skinlayers.mixin;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import dev.tr7zw.skinlayers.accessor.ModelPartInjector;

/** Stand-in for Skin Layers 3D's mixin on ModelPart: every part can carry a voxel mesh. */
@Mixin(ModelPart.class)
public abstract class ModelPartMixin implements ModelPartInjector {
    @Unique
    private Object skinlayers$mesh;

    @Override
    public Object getInjectedMesh() {
        return skinlayers$mesh;
    }

    @Override
    public void setInjectedMesh(Object mesh) {
        skinlayers$mesh = mesh;
    }
}
