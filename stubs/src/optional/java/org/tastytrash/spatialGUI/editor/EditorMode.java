package org.tastytrash.spatialGUI.editor;

/** Stand-in for the optional mod Spatial GUI's EditorMode: whether its layout editor is previewing a layout. */
public final class EditorMode {
    /** Set by its editor screen. */
    private static boolean previewing;

    private EditorMode() {}

    public static boolean previewing() { return previewing; }
}
