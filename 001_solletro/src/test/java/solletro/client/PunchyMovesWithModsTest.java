/*
 * Checks two behaviours that only appear when the Not Enough Animations and Addictives classes are
 * loaded. The first is that the first tick in a new world shows a text naming the NEA project, and
 * that after a key press the next tick shows nothing. The second is that an arm change made while
 * the Addictives `visual` flag is set survives rendering, while the same change without the flag
 * is overwritten. Every test shares the one client started before all of them, and each builds its
 * own level.
 */
package solletro.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.PlayerSkin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solletro.client.ui.ConflictingAnimationsState.Project;

/** Not Enough Animations and Addictives are on the class path. */
class PunchyMovesWithModsTest {
    @BeforeAll
    static void boot() throws Exception {
        // Booted once for the whole class; each test then calls Scene.level, which replaces the
        // level and player and clears the screen.
        Scene.boot();
    }

    @Test
    void notEnoughAnimationsIsNamedOnTheFirstTickInAWorldUntilEscape() {
        // A waterTop of 0 gives only the stone layer, so the player stands on the ground at y 1.
        Scene.level(0, 1);
        assertTrue(PunchyMovesTest.tickShows().contains(Project.NEA.title()));
        // Key 256 goes to the screen the first tick opened; after it, tickShows gives null instead
        // of a message.
        Scene.mc.screen.keyPressed(256, 0, 0);
        assertNull(PunchyMovesTest.tickShows());
    }

    /** The right arm after the visual moves it 1 out and turns it to 0.7: x moved, xRot, the sleeve's xRot. */
    private static float[] armAfterVisual(LocalPlayer player, boolean on) throws ReflectiveOperationException {
        // The flag is a static field reached by name, so it stays set for every later render until
        // it is written again.
        Class.forName("net.addictives.client.clienthandler").getField("visual").setBoolean(null, on);
        var model = Scene.model(PlayerSkin.Model.WIDE);
        // setupAnim runs first so that `x` holds the arm's base position before the change is
        // applied.
        model.setupAnim(player, 0, 0, player.tickCount, 0, 0);
        float x = model.rightArm.x;
        // This is the outside change being tested: the arm moves 1 to the left and is turned to
        // 0.7.
        model.rightArm.x -= 1;
        model.rightArm.xRot = 0.7F;
        // Only rendering gives the loaded mods' code a chance to act on the arm, so the values are
        // read after this call.
        model.renderToBuffer(new PoseStack(), Scene.mc.renderBuffers().bufferSource()
                .getBuffer(RenderType.entityCutoutNoCull(player.getSkin().texture())), 0, 0, -1);
        // The first value is the move measured from the base: -1 if the move was kept, 0 if the
        // base was written back.
        return new float[] {model.rightArm.x - x, model.rightArm.xRot, model.rightSleeve.xRot};
    }

    @Test
    void theAddictivesVisualsArmChangeIsRebasedAndKept() throws ReflectiveOperationException {
        LocalPlayer player = Scene.level(0, 1);
        // With the flag set, the move and the turn stay, and the sleeve takes the arm's 0.7 as
        // well.
        assertArrayEquals(new float[] {-1, 0.7F, 0.7F}, armAfterVisual(player, true), 1e-5F);
        // Without the visual the same change is foreign, and the base is written back over it.
        float[] undone = armAfterVisual(player, false);
        // An x offset of exactly 0 and an xRot other than 0.7 mean both parts of the change were
        // replaced by the base.
        assertTrue(undone[0] == 0 && undone[1] != 0.7F);
    }
}
