/*
 * Checks the face layer with the shader mod and Skin Layers present. The shadow pass gets plain
 * face quads but no emissive lights, and a face on the hat layer is pushed out to the voxel head's
 * surface.
 */
package solletro.client.face;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Vertex;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.client.StandInClient;

/** Faces with the shader mod and Skin Layers present. */
class FaceLayerWithModsTest {
    @TempDir
    Path game;

    @Test
    void shadowPassDrawsTheFaceButNoLights() throws ReflectiveOperationException {
        StandInClient client = StandInClient.start(game, List.of());
        FaceLayerTest.start(client, FaceLayerTest.glowing());
        // The shader mod is reached by reflection, and its shadow buffers collect what the shadow
        // pass drew over the three frames.
        Object iris = Class.forName("net.irisshaders.iris.api.v0.IrisApi").getMethod("getInstance").invoke(null);
        MultiBufferSource.BufferSource shadow = (MultiBufferSource.BufferSource) iris.getClass().getMethod("shadowBuffers").invoke(iris);
        List<Vertex> drawn = List.of();
        for (int i = 0; i < 3; i++) drawn = FaceLayerTest.frame(client);
        List<Vertex> shadows = shadow.takeEnded();

        assertFalse(FaceLayerTest.of(drawn, FaceLayerTest.LIGHTS, 0).isEmpty());
        assertFalse(FaceLayerTest.of(shadows, FaceLayerTest.FACE, 0).isEmpty());
        assertTrue(FaceLayerTest.of(shadows, FaceLayerTest.LIGHTS, 0).isEmpty());
    }

    @Test
    void faceOnTheHatIsRaisedOntoTheVoxelHead() {
        StandInClient client = StandInClient.start(game, List.of());
        FaceLayerTest.start(client, FaceSkinsTest.eyed(40));
        // The hat plane reaches out to the voxel head's top at Skin Layers' head voxel size, 1.18.
        float reach = -4 - FaceVoxels.top(1.18f);
        float[] pupils = FaceLayerTest.box(FaceLayerTest.of(FaceLayerTest.frame(client), FaceLayerTest.FACE, FaceSkinsTest.PUPIL));
        // Half the hat plane's reach, in texels, times TEXEL is where the pupils' highest x must
        // lie.
        assertEquals(reach / 2 * FaceLayerTest.TEXEL, pupils[1], 1e-4f);
    }
}
