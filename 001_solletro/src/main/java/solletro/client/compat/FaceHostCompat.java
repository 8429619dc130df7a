/*
 * install registers one instance with Faces, and the face mod then asks it, per player, for an
 * alpha and a pose. The alpha follows the shoulder camera's avatar fade for the local player only;
 * every other player gets 1.
 */
package solletro.client.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

import solletro.client.camera.ShoulderCameraController;
import solletro.client.face.api.FacePose;
import solletro.client.face.api.FacePoses;
import solletro.client.face.api.Faces;
import solletro.client.render.PlayerModelRoot;

/**
 * The face mod's host: the local avatar fades as the shoulder camera closes in on it, and every
 * model is posed through its root part, so a face follows both. Loaded only when the face mod is.
 */
public final class FaceHostCompat implements FacePoses {
    private FaceHostCompat() {}

    public static void install() {
        Faces.install(new FaceHostCompat());
    }

    @Override
    public float avatarAlpha(AbstractClientPlayer player) {
        return player == Minecraft.getInstance().player ? ShoulderCameraController.localAvatarVisibility() : 1.0F;
    }

    @Override
    public FacePose pose(AbstractClientPlayer player, PlayerModel<?> model, float pt) {
        // The method reference binds this model's root, and translateAndRotate reads the root's
        // fields whenever the face mod applies it, so the face gets the pose of that moment.
        return PlayerModelRoot.root(model)::translateAndRotate;
    }
}
