/*
 * Captures a downloaded skin's pixels at the head of the game's legacy-skin processing, regridded
 * by SkinGrid. They are kept on the texture itself for reading back through SkinImageSource.
 */
package solletro.client.face.mixin;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.HttpTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.client.face.SkinGrid;
import solletro.client.face.SkinImageSource;

/**
 * Keeps a downloaded skin as it was painted, read back to its texel grid, before the game cuts it
 * to 64 wide or throws an HD sheet away.
 */
@Mixin(HttpTexture.class)
public abstract class HttpTextureMixin implements SkinImageSource {
    @Unique
    private volatile SkinImageSource.Image solletro$image;

    @Inject(method = "processLegacySkin", at = @At("HEAD"))
    private void solletro$keep(NativeImage image, CallbackInfoReturnable<NativeImage> info) {
        SkinGrid grid = SkinGrid.of(image.makePixelArray(), image.getWidth(), image.getHeight());
        // A null grid clears any earlier capture. The width passed is always 64, while height and
        // scale come from the grid.
        solletro$image = grid == null ? null : new SkinImageSource.Image(grid.argb(), 64, grid.height(), grid.scale());
    }

    @Override
    public SkinImageSource.Image solletro$skinImage() {
        return solletro$image;
    }
}
