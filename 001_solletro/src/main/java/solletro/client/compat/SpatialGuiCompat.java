/*
 * Decides whether the Spatial GUI mod is steering the camera, and wires that mod in once at client
 * setup. register() loads SpatialGuiSettings, adds a per-frame reset of SpatialLayoutCoordinator,
 * and records whether SpatialApiAdapter accepted the layout panel and SpatialCameraHandoff.solve.
 * Until it has run, ownsCamera() is false. Both queries go through SpatialApiAdapter, so once that
 * adapter turns itself off they stay false for the session.
 */
package solletro.client.compat;

import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import solletro.client.compat.spatial.SpatialApiAdapter;
import solletro.client.compat.spatial.SpatialCameraHandoff;
import solletro.client.compat.spatial.SpatialLayoutCoordinator;

/** The optional Spatial GUI mod and the camera: who moves it, and the joins that hand it our parts. */
public final class SpatialGuiCompat {
    /** Spatial took our layout and camera target at setup. */
    private static boolean handedOff;

    private SpatialGuiCompat() {}

    /**
     * Spatial is moving the camera this frame: it shows a screen in its third-person view, and is not
     * closing it (its last closing frame places nothing).
     */
    public static boolean spatialCameraActive() {
        // available() is checked first, so the three reflective calls are skipped when the mod is
        // absent. A null screen gives false even while Spatial is in third person.
        return SpatialApiAdapter.available() && SpatialApiAdapter.thirdPerson()
                && SpatialApiAdapter.screen() != null && !SpatialApiAdapter.closing();
    }

    /** Spatial's third-person camera follows the shoulder camera through the handoff. */
    public static boolean ownsCamera() {
        return handedOff && SpatialApiAdapter.available();
    }

    /**
     * Called once at client setup: reads the settings, hands Spatial (when present and not OFF) the
     * container layout and the camera target, and starts each rendered frame afresh for the layout.
     */
    public static void register() {
        SpatialGuiSettings.load();
        NeoForge.EVENT_BUS.addListener(RenderFrameEvent.Pre.class, event -> SpatialLayoutCoordinator.beginFrame());
        // False for mode OFF, for an absent mod, or when Spatial refuses the two callbacks; with
        // OFF the adapter is never asked.
        handedOff = SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.OFF
                && SpatialApiAdapter.handOff(SpatialLayoutCoordinator::panel, SpatialCameraHandoff::solve);
    }
}
