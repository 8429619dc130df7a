/*
 * Runs on each client tick and opens the conflict screen when a conflicting animation project is
 * newly detected. It builds the detected set from a class-resource lookup made once at class load
 * and from a scan of the selected resource packs. It then asks the shared state whether anything
 * in that set is new.
 */
package solletro.client.ui;

import java.util.EnumSet;

import net.minecraft.client.Minecraft;

public final class ConflictingAnimationsWarning {

    private static final ConflictingAnimationsState STATE = new ConflictingAnimationsState();
    private static final boolean NEA_INSTALLED = ConflictingAnimationsWarning.class.getClassLoader()
            .getResource("dev/tr7zw/notenoughanimations/NEAnimationsLoader.class") != null;

    private ConflictingAnimationsWarning() {}

    public static void tick(Minecraft client) {
        // Nothing is checked while no player or level is loaded, or while a screen or overlay is
        // open, so this never replaces a screen that is already showing.
        if (client == null || client.player == null || client.level == null
                || client.screen != null || client.getOverlay() != null) return;

        EnumSet<ConflictingAnimationsState.Project> detected = EnumSet.noneOf(ConflictingAnimationsState.Project.class);
        if (NEA_INSTALLED) detected.add(ConflictingAnimationsState.Project.NEA);
        if (STATE.faPlayerSelected(client.getResourcePackRepository().getSelectedPacks(),
                pack -> ConflictingAnimationsState.isFaPlayer(pack.getId(),
                        pack.getTitle().getString(), pack.getDescription().getString()))) {
            detected.add(ConflictingAnimationsState.Project.FA_PLAYER);
        }

        // The screen receives the full detected set, including projects already acknowledged, but
        // it opens only when at least one project is new.
        if (STATE.consume(detected)) client.setScreen(new ConflictingAnimationsScreen(detected));
    }
}
