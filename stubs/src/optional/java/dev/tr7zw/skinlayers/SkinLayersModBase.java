package dev.tr7zw.skinlayers;

/** Stand-in for the optional mod Skin Layers 3D's SkinLayersModBase: holds its settings. */
public abstract class SkinLayersModBase {
    public static Config config = new Config();

    /** Stand-in for Skin Layers 3D's Config: how large its voxels are drawn. */
    public static class Config {
        public float headVoxelSize = 1.18F;
    }
}
