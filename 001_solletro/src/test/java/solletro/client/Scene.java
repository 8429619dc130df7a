/*
 * Holds the test client that the other tests share. `boot` writes a shoulder camera config into a
 * new temporary game directory and starts the client. `level` builds a flat world with a player in
 * it, `run` drives ticks and frames, `offset` measures the camera against the player's eye, and
 * `model` fetches a player model. The static `client` and `mc` are set only by `boot`, so it must
 * run before any other method. Each `level` call replaces `mc.level` and `mc.player`.
 */
package solletro.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import solletro.client.camera.ShoulderCameraController;
import solletro.client.camera.ShoulderCameraSettings;
import standin.client.StandInClient;

/** The stand-in client with camera settings (0.8 right, 0.2 up, 3 back), and a level per test. */
final class Scene {
    static StandInClient client;
    static Minecraft mc;

    private Scene() {}

    static void boot() throws Exception {
        // Each boot gets a new directory, so no config from an earlier boot is read again.
        Path game = Files.createTempDirectory("punchy-moves");
        Files.createDirectories(game.resolve("config"));
        // These three values are the ones the camera offset assertions expect back, for example
        // {0.8, 0.2, 3}.
        Files.writeString(game.resolve("config").resolve(ShoulderCameraSettings.FILE), "horizontal=0.8\nvertical=0.2\ndepth=3\n");
        client = StandInClient.start(game, List.of());
        mc = client.minecraft();
    }

    /** Stone at y 0, water from y 1 to waterTop, the local player at (0.5, y, 0.5) facing +z, seen from behind. */
    static LocalPlayer level(int waterTop, double y) {
        mc.level = new ClientLevel();
        // This fills a 17 by 17 area, from -8 to 8 on both axes. Row 0 is stone and rows 1 to
        // waterTop are water, so a waterTop of 2 gives two water layers.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) for (int h = 0; h <= waterTop; h++) set(x, h, z, h == 0 ? Blocks.STONE : Blocks.WATER);
        }
        mc.player = new LocalPlayer(mc.level, "Player", new PlayerSkin(
                ResourceLocation.withDefaultNamespace("skins/player"), null, null, null, PlayerSkin.Model.WIDE, false));
        mc.player.setPos(0.5, y, 0.5);
        // The player counts as on the ground only at y exactly 1, the top of the stone layer.
        mc.player.setOnGround(y == 1);
        mc.level.addEntity(mc.player);
        // Clears any screen an earlier test left open.
        mc.setScreen(null);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // The camera view and its transitions start from the same state in every test, whatever
        // the previous test did.
        ShoulderCameraController.resetDynamicTransitions();
        return mc.player;
    }

    static void set(int x, int y, int z, Block block) {
        mc.level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
    }

    /** Client ticks, each with three frames 16 ms apart. */
    static void run(int ticks) throws InterruptedException {
        for (int tick = 0; tick < ticks; tick++) {
            client.tick();
            for (int frame = 0; frame < 3; frame++) {
                // The partial tick goes 0, 1/3, 2/3 inside each tick.
                client.frame(frame / 3.0F);
                // The sleep makes each frame about 16 ms of real time apart, so a 20-tick run
                // spans about a second.
                Thread.sleep(16);
            }
        }
    }

    /** The camera from the player's eye, in the player's frame: right, up, back. */
    static double[] offset() {
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 eye = mc.player.getEyePosition(1.0F);
        // A player facing +z has its right side toward -x. The signs are chosen so right, up and
        // back all come out positive; a camera 3 blocks behind the eye gives a back value of 3.
        return new double[] {eye.x - camera.x, camera.y - eye.y, eye.z - camera.z};
    }

    static PlayerModel<AbstractClientPlayer> model(PlayerSkin.Model skin) {
        // The renderer registered for this skin model in the dispatcher's skin map supplies the
        // model.
        return mc.getEntityRenderDispatcher().getSkinMap().get(skin).getModel();
    }
}
