package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Stand-in for Minecraft 1.21.1's ModelPart: a posed part of a model (offset in pixels, rotation in
 * radians, scale) with its cubes and children. Rendering moves the pose stack by the part's
 * transform and emits each cube's six faces as quads.
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose getInitialPose() { return initialPose; }
    public void setInitialPose(PartPose pose) { initialPose = pose; }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x;
        y = pose.y;
        z = pose.z;
        xRot = pose.xRot;
        yRot = pose.yRot;
        zRot = pose.zRot;
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** This part and all below it. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) poseStack.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        render(poseStack, buffer, light, overlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) for (Cube cube : cubes) cube.compile(poseStack.last(), buffer, light, overlay, color);
        for (ModelPart child : children.values()) child.render(poseStack, buffer, light, overlay, color);
        poseStack.popPose();
    }

    /** A box, in pixels from the part's origin. */
    public static final class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        /**
         * Unlike Minecraft's Cube, this one holds only its corners, with no texture offset, mirror
         * flag or polygons.
         */
        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        // The corners of each face, as bits of x, y and z (0 min, 1 max), with the face's normal.
        private static final int[][] FACES = {
                {0b000, 0b001, 0b011, 0b010, -1, 0, 0}, {0b101, 0b100, 0b110, 0b111, 1, 0, 0},
                {0b000, 0b100, 0b101, 0b001, 0, -1, 0}, {0b011, 0b111, 0b110, 0b010, 0, 1, 0},
                {0b100, 0b000, 0b010, 0b110, 0, 0, -1}, {0b001, 0b101, 0b111, 0b011, 0, 0, 1}};

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            for (int[] face : FACES) {
                Vector3f normal = pose.normal().transform(face[4], face[5], face[6], new Vector3f());
                for (int corner = 0; corner < 4; corner++) {
                    int bits = face[corner];
                    Vector3f at = pose.pose().transformPosition((bits & 0b100) != 0 ? maxX / 16.0F : minX / 16.0F,
                            (bits & 0b010) != 0 ? maxY / 16.0F : minY / 16.0F,
                            (bits & 0b001) != 0 ? maxZ / 16.0F : minZ / 16.0F, new Vector3f());
                    // Every vertex gets texture coordinates 0,0, while Minecraft's cubes carry
                    // coordinates from the layer's texture layout so a skin maps onto them.
                    buffer.addVertex(at.x, at.y, at.z, color, 0, 0, overlay, light, normal.x, normal.y, normal.z);
                }
            }
        }
    }
}
