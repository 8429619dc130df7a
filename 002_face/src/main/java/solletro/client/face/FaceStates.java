package solletro.client.face;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import solletro.client.face.api.FaceHost;
import solletro.client.face.api.FacePose;
import solletro.client.face.api.FacePoses;
import solletro.client.face.api.Faces;

/**
 * Reads the face state the face host keeps for players.
 */
public final class FaceStates {
    private FaceStates() {
    }

    /**
     * The pose the face host gives this player, or null when there is no player or the host gives no poses.
     */
    public static FacePose pose(AbstractClientPlayer player, PlayerModel<?> model, float pt) {
        FaceHost host = Faces.host();
        // A host that is not a FacePoses gives no poses, so the pose is null rather than an error.
        return player == null || !(host instanceof FacePoses poses) ? null : poses.pose(player, model, pt);
    }

    /**
     * Whether the player is you.
     */
    public static boolean own(AbstractClientPlayer player) {
        // This is identity with the client's own player; another entity for the same profile does
        // not count.
        return player != null && player == Minecraft.getInstance().player;
    }

    /**
     * Whether the hat layer is drawn for this skin.
     */
    static boolean withHat(boolean withHat, ResourceLocation skin) {
        // The setting for this skin, where the skin carries the layer at all.
        return FaceSettings.withHat(withHat, FaceMarks.key(skin)) && FaceSkins.carriesHatLayer(skin);
    }

    /**
     * The opacity an avatar is drawn with, as the face host gives it, or fully opaque without one.
     */
    static float avatarAlpha(AbstractClientPlayer player) {
        FaceHost host = Faces.host();
        // Without a host or a player the avatar is drawn fully opaque.
        return host == null || player == null ? 1.0F : host.avatarAlpha(player);
    }
}
