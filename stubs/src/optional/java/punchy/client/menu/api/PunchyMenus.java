package punchy.client.menu.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in for the optional menu mod's PunchyMenus: other mods register their pages by id, and the
 * menu opens a page over the screen it was opened from.
 */
public final class PunchyMenus {
    private static final Map<String, Function<Screen, Screen>> PAGES = new LinkedHashMap<>();

    private PunchyMenus() {
    }

    /** Registers a page: the screen it makes is shown over the one it was opened from. */
    public static void register(String id, Function<Screen, Screen> page) {
        PAGES.put(id, page);
    }

    /** Opens a registered page over the current screen, as the menu does when the page is chosen. */
    public static void open(String id) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(PAGES.get(id).apply(minecraft.screen));
    }
}
