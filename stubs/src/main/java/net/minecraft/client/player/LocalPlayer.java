package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;

/** Stand-in for Minecraft 1.21.1's LocalPlayer: the player this client plays, with its input. */
public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, String name, PlayerSkin skin) {
        super(level, name, skin);
    }
}
