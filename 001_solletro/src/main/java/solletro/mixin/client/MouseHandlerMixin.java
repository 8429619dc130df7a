/*
 * Replaces the player turn in MouseHandler.turnPlayer. While free look is active the yaw and pitch
 * deltas go to ShoulderCameraController, otherwise to the player as before.
 */
package solletro.mixin.client;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import solletro.client.camera.ShoulderCameraController;

/** While free look is held the mouse turns the shoulder camera, and the player keeps facing where it did. */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    @Redirect(method = "turnPlayer", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void solletro$turnFreeCamera(LocalPlayer player, double yaw, double pitch) {
        // The player's rotation is not touched at all in free look; the test moves the mouse 100
        // and sees the camera yaw 15 while the player stays at 0.
        if (ShoulderCameraController.isFreeCameraActive()) ShoulderCameraController.turnFreeCamera(yaw, pitch);
        else player.turn(yaw, pitch);
    }
}
