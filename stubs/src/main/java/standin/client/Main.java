package standin.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's launcher, the client's entry point: starts both mods as NeoForge would, makes a level with a
 * floor and a wall, the local player (wearing the given skin) and one other player, and runs client
 * ticks with three rendered frames each in the third-person view, in real time. It prints where the
 * camera is, each screen that opens, and what each frame drew.
 *
 * <p>Arguments: {@code --game DIR} (the game folder: config, the faces folder), {@code --pack DIR}
 * (a resource-pack folder, repeatable), {@code --skin PNG} (the local player's skin) and
 * {@code --ticks N}.
 */
public final class Main {
    private static final int FRAMES_PER_TICK = 3;

    private Main() {}

    public static void main(String[] args) throws InterruptedException {
        Path game = Path.of("run");
        List<Path> packs = new ArrayList<>();
        Path skin = null;
        int ticks = 60;
        // Arguments are read in name and value pairs: an unknown name throws and a lone last
        // argument is ignored, unlike the game's launcher, which lets unrecognised options pass.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--game" -> game = Path.of(args[i + 1]);
                case "--pack" -> packs.add(Path.of(args[i + 1]));
                case "--skin" -> skin = Path.of(args[i + 1]);
                case "--ticks" -> ticks = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        StandInClient client = StandInClient.start(game, packs);
        Minecraft minecraft = client.minecraft();

        ClientLevel level = new ClientLevel();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 12; z++) level.setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
            // The wall stands across the level, its face 1.5 blocks behind where the player ends up.
            for (int y = 1; y <= 4; y++) level.setBlockAndUpdate(new BlockPos(x, y, -2), Blocks.STONE.defaultBlockState());
        }
        LocalPlayer player = new LocalPlayer(level, "Player", skin(minecraft, "local", skin));
        player.setPos(0.5, 1, 6.5);
        player.setOnGround(true);
        RemotePlayer other = new RemotePlayer(level, "Other", skin(minecraft, "other", null));
        other.setPos(2.5, 1, 9.5);
        other.setYRot(180);
        other.setOnGround(true);
        level.addEntity(player);
        level.addEntity(other);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);

        Screen shown = null;
        for (int tick = 0; tick < ticks; tick++) {
            // Halfway the player walks back toward the wall, which then stands behind the camera's place,
            // and for the last quarter sneaks.
            if (tick >= ticks / 2) player.setDeltaMovement(new Vec3(0, 0, player.getZ() > 0.6 ? -0.25 : 0));
            player.setShiftKeyDown(tick >= ticks * 3 / 4);
            client.tick();
            // Each tick is followed by exactly three frames at partial ticks 0, 1/3 and 2/3, where
            // the game renders as many frames per tick as its frame rate allows.
            for (int frame = 0; frame < FRAMES_PER_TICK; frame++) {
                long start = System.nanoTime();
                client.frame(frame / (float) FRAMES_PER_TICK);
                if (minecraft.screen != shown) {
                    System.out.println("tick " + tick + ": screen " + (minecraft.screen == null ? "closed"
                            : minecraft.screen.getClass().getSimpleName() + " " + texts(minecraft)));
                    shown = minecraft.screen;
                }
                List<MultiBufferSource.BufferSource.Vertex> drawn = minecraft.renderBuffers().bufferSource().takeEnded();
                if (frame == 0 && (tick % 10 == 0 || tick == ticks - 1)) report(tick, minecraft, drawn);
                // Frames at 60 a second, so the mods' easing sees real time pass.
                Thread.sleep(Math.max(0, 16 - (System.nanoTime() - start) / 1_000_000));
            }
            // A screen left open is closed with Escape a second later, as a player would.
            if (minecraft.screen != null && tick % 20 == 19) minecraft.screen.keyPressed(256, 0, 0);
        }
    }

    /** A downloaded skin read from its file; none when no file is given (the game's default then shows). */
    private static PlayerSkin skin(Minecraft minecraft, String name, Path file) {
        ResourceLocation texture = ResourceLocation.withDefaultNamespace("skins/" + name);
        if (file != null) {
            minecraft.getTextureManager().register(texture,
                    new HttpTexture(file.toFile(), file.toUri().toString(), texture, true, null));
        }
        // The model is always WIDE and there is no cape or elytra, even for a slim skin file,
        // where the game takes the model from the player's profile.
        return new PlayerSkin(texture, null, null, null, PlayerSkin.Model.WIDE, false);
    }

    private static String texts(Minecraft minecraft) {
        TreeSet<String> texts = new TreeSet<>();
        minecraft.gameRenderer.lastGui().drawn().forEach(drawn -> {
            if (drawn.text() != null && !drawn.text().isBlank()) texts.add(drawn.text());
        });
        return texts.toString();
    }

    /** The camera against the player's eye, and what the frame drew: vertices and colours by render type and texture. */
    private static void report(int tick, Minecraft minecraft, List<MultiBufferSource.BufferSource.Vertex> drawn) {
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        Vec3 eye = minecraft.player.getEyePosition(0);
        Vec3 offset = camera.subtract(eye);
        System.out.printf(Locale.ROOT, "tick %d: player at %s, camera at %s, %.2f from the eye (right %.2f, up %.2f, back %.2f)%n",
                tick, minecraft.player.position(), camera, offset.length(),
                offset.x * -Math.cos(Math.toRadians(minecraft.player.getYRot())) - offset.z * Math.sin(Math.toRadians(minecraft.player.getYRot())),
                offset.y, -(offset.z * Math.cos(Math.toRadians(minecraft.player.getYRot())) - offset.x * Math.sin(Math.toRadians(minecraft.player.getYRot()))));
        Map<String, List<MultiBufferSource.BufferSource.Vertex>> groups = new LinkedHashMap<>();
        for (MultiBufferSource.BufferSource.Vertex vertex : drawn) {
            groups.computeIfAbsent(vertex.type().name() + " " + vertex.type().texture(), key -> new ArrayList<>()).add(vertex);
        }
        groups.forEach((type, vertices) -> {
            TreeSet<String> colors = new TreeSet<>();
            vertices.forEach(vertex -> colors.add(String.format("%08X", vertex.color())));
            System.out.println("  drew " + vertices.size() / 4 + " quads " + type + " in " + colors.size() + " colours"
                    + (colors.size() <= 8 ? " " + colors : ""));
        });
    }
}
