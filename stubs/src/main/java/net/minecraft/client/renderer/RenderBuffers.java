package net.minecraft.client.renderer;

/** Stand-in for Minecraft 1.21.1's RenderBuffers: the frame's buffer source. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
