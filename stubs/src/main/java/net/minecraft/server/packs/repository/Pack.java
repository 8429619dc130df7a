package net.minecraft.server.packs.repository;

import java.nio.file.Path;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft 1.21.1's Pack: a resource pack's id, title, description and folder. */
public class Pack {
    private final String id;
    private final Component title;
    private final Component description;
    private final Path root;

    public Pack(String id, Component title, Component description, Path root) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.root = root;
    }

    public String getId() { return id; }
    public Component getTitle() { return title; }
    public Component getDescription() { return description; }
    /**
     * Not in the game's Pack, which opens its resources through a supplier.
     */
    public Path root() { return root; }
}
