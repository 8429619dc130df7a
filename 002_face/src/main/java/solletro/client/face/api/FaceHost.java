package solletro.client.face.api;

import net.minecraft.client.player.AbstractClientPlayer;

/**
 * A mod that hosts the faces: it tells the face mod what it does to the players it draws. Installed
 * through {@link Faces#install}.
 */
public interface FaceHost {
    /** The opacity the host draws this player's avatar with, 0 to 1. */
    float avatarAlpha(AbstractClientPlayer player);
}
