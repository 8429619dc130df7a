package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's EntityRenderersEvent. */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** Mods add render layers to the renderers, the player renderers by skin model among them. */
    public static class AddLayers extends EntityRenderersEvent {
        /**
         * Only the player renderers by skin model are held, where NeoForge's AddLayers also gives
         * renderers by entity type and a renderer context.
         */
        private final Map<PlayerSkin.Model, ? extends EntityRenderer<? extends Player>> skins;
        private final EntityModelSet models;

        public AddLayers(Map<PlayerSkin.Model, ? extends EntityRenderer<? extends Player>> skins, EntityModelSet models) {
            this.skins = skins;
            this.models = models;
        }

        public Set<PlayerSkin.Model> getSkins() {
            return skins.keySet();
        }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model model) {
            return (R) skins.get(model);
        }

        public EntityModelSet getEntityModels() {
            return models;
        }
    }
}
