package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for Minecraft 1.21.1's MultiBufferSource: a vertex buffer for each render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * The frame's buffers. No renderer stands behind them: every vertex is recorded with its render
     * type, until the batch is ended.
     */
    class BufferSource implements MultiBufferSource {
        /** One vertex as drawn, with its packed light (block light in the low 16 bits, sky light in the high). */
        public record Vertex(RenderType type, float x, float y, float z, int color, float u, float v, int light) {}

        private final List<Vertex> vertices = new ArrayList<>();
        private final List<Vertex> ended = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new VertexConsumer() {
                private int index = -1;
                private float x;
                private float y;
                private float z;
                private int color = -1;
                private float u;
                private float v;
                private int light;

                private VertexConsumer update() {
                    if (index >= 0) vertices.set(index, new Vertex(type, x, y, z, color, u, v, light));
                    return this;
                }

                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    this.x = x;
                    this.y = y;
                    this.z = z;
                    color = -1;
                    u = 0;
                    v = 0;
                    light = 0;
                    index = vertices.size();
                    vertices.add(null);
                    return update();
                }

                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    color = alpha << 24 | red << 16 | green << 8 | blue;
                    return update();
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    this.u = u;
                    this.v = v;
                    return update();
                }

                // Overlay coordinates and normals are dropped here, though Minecraft's buffers
                // write them into each vertex.
                @Override public VertexConsumer setUv1(int u, int v) { return this; }
                @Override public VertexConsumer setUv2(int u, int v) { light = u | v << 16; return update(); }
                @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }

        /** Ends every batch: what was drawn moves to the ended list. */
        public void endBatch() {
            // Minecraft draws and clears the batched buffers here, while this stub only keeps the
            // vertices for takeEnded.
            ended.addAll(vertices);
            vertices.clear();
        }

        /** Everything drawn and ended since the last take, which clears it. */
        public List<Vertex> takeEnded() {
            List<Vertex> taken = List.copyOf(ended);
            ended.clear();
            return taken;
        }
    }
}
