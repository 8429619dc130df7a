package net.addictives.client;

/** Stand-in for the optional mod Addictives' clienthandler: whether one of its visuals is showing. */
public final class clienthandler {
    /** Whether a visual is showing; whoever shows one (a test) switches it. */
    public static boolean visual;

    private clienthandler() {}

    public static boolean hasanyvisual() {
        return visual;
    }
}
