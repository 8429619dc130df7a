package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/**
 * Stand-in for NeoForge's NeoForge class: the game's event bus. It is final in the game; here each
 * start of the stand-in client is a new game session and gets a new bus.
 */
public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    /** The stand-in client's call as it starts. */
    public static void newSession() {
        EVENT_BUS = BusBuilder.builder().build();
    }

    private NeoForge() {}
}
