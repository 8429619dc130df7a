package solletro.client.face.api;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

/** A host that poses the player model itself, so a face must follow the host's pose of the head. */
public interface FacePoses extends FaceHost {
    /** The host's pose of this player's model at this partial tick, or null where it adds none. */
    FacePose pose(AbstractClientPlayer player, PlayerModel<?> model, float pt);
}
