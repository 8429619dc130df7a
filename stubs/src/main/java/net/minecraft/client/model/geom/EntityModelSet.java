package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft 1.21.1's EntityModelSet: bakes the player layers, the wide and the slim
 * arms, with the outer skin layers half a pixel out (the hat a whole one).
 */
public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // Only the two player layers are built here, in code, while Minecraft's set bakes any
        // registered layer from its loaded definitions.
        if (layer != ModelLayers.PLAYER && layer != ModelLayers.PLAYER_SLIM) throw new IllegalArgumentException("No model for layer " + layer);
        float arm = layer == ModelLayers.PLAYER_SLIM ? 3 : 4;
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(box(-4, -8, -4, 8, 8, 8, 0), PartPose.ZERO));
        parts.put("hat", part(box(-4, -8, -4, 8, 8, 8, 0.5F), PartPose.ZERO));
        parts.put("body", part(box(-4, 0, -2, 8, 12, 4, 0), PartPose.ZERO));
        parts.put("jacket", part(box(-4, 0, -2, 8, 12, 4, 0.25F), PartPose.ZERO));
        parts.put("right_arm", part(box(-arm + 1, -2, -2, arm, 12, 4, 0), PartPose.offset(-5, 2, 0)));
        parts.put("right_sleeve", part(box(-arm + 1, -2, -2, arm, 12, 4, 0.25F), PartPose.offset(-5, 2, 0)));
        parts.put("left_arm", part(box(-1, -2, -2, arm, 12, 4, 0), PartPose.offset(5, 2, 0)));
        parts.put("left_sleeve", part(box(-1, -2, -2, arm, 12, 4, 0.25F), PartPose.offset(5, 2, 0)));
        parts.put("right_leg", part(box(-2, 0, -2, 4, 12, 4, 0), PartPose.offset(-1.9F, 12, 0)));
        parts.put("right_pants", part(box(-2, 0, -2, 4, 12, 4, 0.25F), PartPose.offset(-1.9F, 12, 0)));
        parts.put("left_leg", part(box(-2, 0, -2, 4, 12, 4, 0), PartPose.offset(1.9F, 12, 0)));
        parts.put("left_pants", part(box(-2, 0, -2, 4, 12, 4, 0.25F), PartPose.offset(1.9F, 12, 0)));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart.Cube box(float x, float y, float z, float width, float height, float depth, float grow) {
        return new ModelPart.Cube(x - grow, y - grow, z - grow, x + width + grow, y + height + grow, z + depth + grow);
    }

    private static ModelPart part(ModelPart.Cube cube, PartPose pose) {
        ModelPart part = new ModelPart(List.of(cube), Map.of());
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
