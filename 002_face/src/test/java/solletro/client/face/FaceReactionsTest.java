package solletro.client.face;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.resources.PlayerSkin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.client.StandInClient;

/** The reaction frames of a player in the stand-in client's level, fed by the observer each tick. */
class FaceReactionsTest {
    @TempDir
    Path game;

    @AfterEach
    void clear() {
        FaceLibrary.setPack(null);
        FaceObserver.clear();
    }

    @Test
    void hurtPlayerShowsTheHurtLookOrThePacksAndBlinks() {
        StandInClient client = StandInClient.start(game, List.of());
        Minecraft minecraft = client.minecraft();
        minecraft.level = new ClientLevel();
        RemotePlayer player = new RemotePlayer(minecraft.level, "alex", new PlayerSkin(
                ResourceLocation.withDefaultNamespace("skins/alex"), null, null, null, PlayerSkin.Model.SLIM, true));
        minecraft.level.addEntity(player);

        // Starting the bounds inverted lets the first frame set both of them.
        float lowest = 1, highest = 0;
        // Assumes that at least one whole blink falls within 400 ticks.
        for (int tick = 0; tick < 400; tick++) {
            tick(client);
            FaceReactions.Frame frame = FaceReactions.frame(player, 0.5f);
            assertEquals("neutral", frame.look().name());
            lowest = Math.min(lowest, frame.lid(0));
            highest = Math.max(highest, frame.lid(0));
        }
        assertEquals(0f, lowest, "open between blinks");
        assertEquals(1f, highest, "shut in a blink");

        player.hurtTime = 10;
        tick(client);
        FaceReactions.Frame hurt = FaceReactions.frame(player, 0.5f);
        assertSame(FaceExpression.LOOKS.get("hurt"), hurt.look());
        // The frame's age is the player's tickCount plus the partial tick, here 0.5.
        assertEquals(player.tickCount + 0.5f, hurt.age(), "the player's clock");
        // A pack that maps the hurt trigger to an expression named "wince" with tears 1; its
        // warnings go to FaceLog.
        FaceLibrary.setPack(FaceLibrary.build(Map.of(), Map.of("wince", JsonParser.parseString("{\"tears\": 1}").getAsJsonObject()),
                Map.of("hurt", new FaceLibrary.Trigger("wince", null)), FaceLibrary.Layer.EMPTY, FaceLog::warn));
        tick(client);
        assertEquals(1f, FaceReactions.frame(player, 0).tears());

        FaceLibrary.setPack(null);
        player.hurtTime = 0;
        tick(client);
        assertEquals("neutral", FaceReactions.frame(player, 0).look().name());
        // Right after the hurt ends, eye 0 is still pressed; it is open two ticks later.
        assertSame(FaceForm.PRESS, FaceReactions.frame(player, 0).form(0), "the pressed eyes change over to open ones");
        tick(client);
        tick(client);
        assertSame(FaceForm.OPEN, FaceReactions.frame(player, 0).form(0));
    }

    private static void tick(StandInClient client) {
        client.tick();
    }
}
