/*
 * Is the mod's entry point, constructed with its mod event bus. On the client only, it adds the
 * key-mapping and reload-listener hooks to that bus and a post-tick hook to the game bus. It then
 * loads the shoulder-camera settings, registers the Spatial compat, and installs the face-mod
 * compat only when that mod is loaded. Each client tick then advances the shoulder camera, the
 * animation engine and the conflict warning, in that order.
 */
package solletro.client.neoforge;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.client.camera.ShoulderCameraController;
import solletro.client.camera.ShoulderCameraSettings;
import solletro.client.compat.FaceHostCompat;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.ui.ConflictingAnimationsWarning;

@Mod("punchy_moves")
public final class PunchyMovesNeoForge {

    public PunchyMovesNeoForge(IEventBus bus) {
        // Client-only classes are reached only through the nested Client class, so a dedicated
        // server never loads them.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            Client.register(bus);
        }
    }

    private static final class Client {

        static void register(IEventBus bus) {
            // Key mappings and reload listeners are mod-bus events, so they go on the bus passed
            // to the constructor, not on NeoForge.EVENT_BUS.
            bus.addListener(Client::registerKeyMappings);
            bus.addListener(Client::registerReloadListeners);
            NeoForge.EVENT_BUS.addListener(Client::tick);
            ShoulderCameraSettings.load();
            SpatialGuiCompat.register();
            // FaceHostCompat is touched only when punchy_expressions is present.
            if (ModList.get().isLoaded("punchy_expressions")) FaceHostCompat.install();
        }

        static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            // FREE_LOOK must be registered here for the key to exist; the tests hold left Alt to
            // press it.
            event.register(ShoulderCameraController.FREE_LOOK);
        }

        /** The animation library is read again on every resource reload (F3+T). */
        static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
            // The cast picks the single-method reload interface, so AnimationLibrary::reload
            // receives the resource manager.
            event.registerReloadListener((ResourceManagerReloadListener) AnimationLibrary::reload);
        }

        /** After each client tick, so the per-player state sees the positions of the tick just run. */
        static void tick(ClientTickEvent.Post event) {
            Minecraft client = Minecraft.getInstance();
            // The camera is ticked before the animation engine, and the warning last, which may
            // then open its screen.
            ShoulderCameraController.tick(client);
            PlayerAnimationEngine.tick(client);
            ConflictingAnimationsWarning.tick(client);
        }
    }
}
