package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft 1.21.1's KeyMapping: a named action bound to a key, held down or clicked. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    /** The key changes state for every mapping bound to it; going down counts as a click. */
    public static void set(int key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                if (down && !mapping.down) mapping.clickCount++;
                mapping.down = down;
            }
        }
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public int getKey() { return key; }
    public boolean isDown() { return down; }

    /**
     * Going down counts a click in this stub, unlike Minecraft, where setDown only sets the state
     * and clicks are counted by KeyMapping.click.
     */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
