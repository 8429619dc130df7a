package net.minecraft.client.player;

/** Stand-in for Minecraft 1.21.1's Input: the movement the player is asking for this tick. */
public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean jumping;
    public boolean shiftKeyDown;
}
