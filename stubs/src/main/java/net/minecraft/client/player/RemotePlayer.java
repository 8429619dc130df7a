package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;

/** Stand-in for Minecraft 1.21.1's RemotePlayer: another player, as this client sees it. */
public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, String name, PlayerSkin skin) {
        super(level, name, skin);
    }
}
