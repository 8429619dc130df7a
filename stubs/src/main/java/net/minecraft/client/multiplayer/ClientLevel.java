package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.21.1's ClientLevel: the level as the client holds it, with its entities. */
public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities);
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof AbstractClientPlayer player) players.add(player);
        return players;
    }

    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) entity.tick();
        // Advancing time here differs from Minecraft, whose tickEntities only ticks entities;
        // ClientLevel.tick advances time.
        tickTime();
    }
}
