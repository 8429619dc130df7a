package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Minecraft 1.21.1's PackRepository: the selected resource packs, bottom first. */
public class PackRepository {
    private final List<Pack> selected = new ArrayList<>();

    public Collection<Pack> getSelectedPacks() {
        return List.copyOf(selected);
    }

    /**
     * Takes packs; the game's setSelected takes pack ids.
     */
    public void setSelected(Collection<Pack> packs) {
        selected.clear();
        selected.addAll(packs);
    }
}
