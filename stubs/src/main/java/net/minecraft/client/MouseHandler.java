package net.minecraft.client;

/**
 * Stand-in for Minecraft 1.21.1's MouseHandler: mouse movement gathered between frames, then
 * turning the player at the sensitivity's speed.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The pointer moved by this much. */
    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    public void handleAccumulatedMovement() {
        turnPlayer(0);
    }

    private void turnPlayer(double movementTime) {
        double speed = minecraft.options.sensitivity().get() * 0.6 + 0.2;
        double scale = speed * speed * speed * 8.0;
        double dx = accumulatedDX * scale;
        double dy = accumulatedDY * scale;
        accumulatedDX = 0;
        accumulatedDY = 0;
        // Only an open screen stops the turn here; Minecraft also needs the mouse grabbed and the
        // window active, and applies inverted Y, smoothing and the spyglass slowdown.
        if (minecraft.player != null && minecraft.screen == null) minecraft.player.turn(dx, dy);
    }
}
