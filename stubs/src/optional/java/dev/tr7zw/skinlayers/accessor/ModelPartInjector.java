package dev.tr7zw.skinlayers.accessor;

/** Stand-in for the optional mod Skin Layers 3D's ModelPartInjector: a model part it gave a voxel mesh. */
public interface ModelPartInjector {
    /** The voxel mesh drawn in place of the part, or null where it has none. */
    Object getInjectedMesh();

    void setInjectedMesh(Object mesh);
}
