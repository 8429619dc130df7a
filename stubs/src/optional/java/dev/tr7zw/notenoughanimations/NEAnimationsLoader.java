package dev.tr7zw.notenoughanimations;

/** Stand-in for the optional mod Not Enough Animations' NEAnimationsLoader: its loader class, present when the mod is. */
public final class NEAnimationsLoader {
    private NEAnimationsLoader() {}
}
