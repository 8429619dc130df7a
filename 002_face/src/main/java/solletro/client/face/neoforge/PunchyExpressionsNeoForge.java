/*
 * Wires the mod into NeoForge, on the client only. The constructor checks the physical side and,
 * on a client, passes the mod event bus to the nested Client class. Client registers a resource
 * reload listener and a face render layer for each player skin model on the mod bus. It then hooks
 * the per-tick face observer and the layer's staging handler onto the game bus, and finally starts
 * the expressions runtime.
 */
package solletro.client.face.neoforge;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;

import solletro.client.face.FaceLayer;
import solletro.client.face.FaceObserver;
import solletro.client.face.PunchyExpressions;

@Mod("punchy_expressions")
public final class PunchyExpressionsNeoForge {

    public PunchyExpressionsNeoForge(IEventBus bus) {
        // Client is only loaded when this call first runs, so a dedicated server never resolves
        // the client-side types it references.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            Client.register(bus);
        }
    }

    private static final class Client {

        static void register(IEventBus bus) {
            bus.addListener(Client::registerReloadListeners);
            bus.addListener(Client::addLayers);
            NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> FaceObserver.tick());
            NeoForge.EVENT_BUS.addListener(FaceLayer::stage);
            PunchyExpressions.start();
        }

        /** Auto-reload on F3+T, like every resource pack. */
        static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener((ResourceManagerReloadListener) PunchyExpressions::reload);
        }

        static void addLayers(EntityRenderersEvent.AddLayers event) {
            for (PlayerSkin.Model model : event.getSkins()) {
                PlayerRenderer renderer = event.getSkin(model);
                // A skin model with no renderer yields null and is skipped, so no layer is added
                // for it.
                if (renderer != null) {
                    renderer.addLayer(new FaceLayer(renderer));
                }
            }
        }
    }
}
