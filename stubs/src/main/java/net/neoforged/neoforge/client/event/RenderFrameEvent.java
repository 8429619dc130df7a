package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's RenderFrameEvent: posted on the game bus around each rendered frame. */
public abstract class RenderFrameEvent extends Event {
    private final DeltaTracker partialTick;

    protected RenderFrameEvent(DeltaTracker partialTick) {
        this.partialTick = partialTick;
    }

    public DeltaTracker getPartialTick() { return partialTick; }

    /** Before anything of the frame is drawn. */
    public static class Pre extends RenderFrameEvent {
        /**
         * Only Pre exists here; NeoForge also has RenderFrameEvent.Post, posted after the frame.
         */
        public Pre(DeltaTracker partialTick) {
            super(partialTick);
        }
    }
}
