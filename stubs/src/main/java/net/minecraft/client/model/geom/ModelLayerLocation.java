package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's ModelLayerLocation: names one baked model layer. */
public record ModelLayerLocation(ResourceLocation getModel, String getLayer) {
}
