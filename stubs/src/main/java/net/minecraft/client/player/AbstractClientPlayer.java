package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft 1.21.1's AbstractClientPlayer: a player as the client sees it, with its skin. */
public abstract class AbstractClientPlayer extends Player {
    private final PlayerSkin skin;

    protected AbstractClientPlayer(ClientLevel level, String name, PlayerSkin skin) {
        super(level, name);
        this.skin = skin;
    }

    /**
     * Fixed at construction here, while Minecraft looks the skin up from player info.
     */
    public PlayerSkin getSkin() {
        return skin;
    }
}
