package net.minecraft.client;

/** Stand-in for Minecraft 1.21.1's InputType: what the last input came from. */
public enum InputType {
    NONE, MOUSE, KEYBOARD_ARROW, KEYBOARD_TAB;

    public boolean isKeyboard() {
        return this == KEYBOARD_ARROW || this == KEYBOARD_TAB;
    }
}
