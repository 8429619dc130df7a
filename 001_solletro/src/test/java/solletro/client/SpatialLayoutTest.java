/*
 * With no Spatial classes present, opening a chest screen and running one tick leaves the adapter
 * unavailable and the compat layer owning no camera. The coordinator's `panel` also hands any
 * object back as the same instance.
 */
package solletro.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;

import org.junit.jupiter.api.Test;

import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.spatial.SpatialApiAdapter;
import solletro.client.compat.spatial.SpatialLayoutCoordinator;

class SpatialLayoutTest {
    @Test
    void withoutSpatialNothingIsHandedOn() throws Exception {
        // The client is booted inside the test because this class has no setup method of its own.
        Scene.boot();
        Scene.level(0, 1);
        Scene.mc.setScreen(new ContainerScreen(new ChestMenu(3), Component.literal("Chest")));
        // The tick gives the compat checks a chance to run with the chest screen open.
        Scene.run(1);
        assertFalse(SpatialApiAdapter.available());
        assertFalse(SpatialGuiCompat.ownsCamera());
        assertFalse(SpatialGuiCompat.spatialCameraActive());
        Object layout = new Object();
        // assertSame checks identity, not equality, so the exact object must come back.
        assertSame(layout, SpatialLayoutCoordinator.panel(layout));
    }
}
