package solletro.client.face;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solletro.client.face.ui.ColorPickerScreen;
import standin.client.StandInClient;

/** The face page, opened through the menu mod, and the colour dialog it opens. */
class FaceMenuWithModsTest {
    @TempDir
    Path game;
    StandInClient client;
    Minecraft minecraft;
    String key;

    @BeforeEach
    void open() throws ReflectiveOperationException {
        client = StandInClient.start(game, List.of());
        minecraft = client.minecraft();
        FaceSkins.clear();
        int[] argb = FaceSkinsTest.eyed(8);
        argb[8 * 64 + 8 + 7] = 0; // a transparent face texel, top right
        NativeImage image = new NativeImage(64, 64, true);
        // setPixelRGBA takes ABGR ints, so the red and blue bytes are swapped while alpha and
        // green are kept: the skin colour 0xFFC69C7D is stored as 0xFF7D9CC6.
        for (int i = 0; i < argb.length; i++) image.setPixelRGBA(i % 64, i / 64, argb[i] & 0xFF00FF00 | argb[i] >> 16 & 0xFF | (argb[i] & 0xFF) << 16);
        ResourceLocation skin = ResourceLocation.withDefaultNamespace("skins/me");
        minecraft.getTextureManager().register(skin, new DynamicTexture(image));
        minecraft.player = new LocalPlayer(new ClientLevel(), "me", new PlayerSkin(skin, null, null, null, PlayerSkin.Model.WIDE, true));
        // Read only after the player wears the skin; the style below and line() both go through
        // this key.
        key = FaceSkins.ownSkinKey();
        // The line colour starts as FaceStyle.AUTO, which the page shows as "Automatic" and which
        // Cancel in the dialog must restore; the 1.5 is what the page shows as "1.50".
        FaceSettings.setStyle(key, new FaceStyle(FaceStyle.Light.PLAIN, FaceStyle.Light.PLAIN, 1.5f, false, false, "off", 0xFFFFFF,
                FaceStyle.AUTO, false, true, true, FaceStyle.AUTO, FaceStyle.AUTO));
        // Looked up by name at run time, so this test needs no compile-time link to the menu mod;
        // a missing class or method surfaces from the setup as a ReflectiveOperationException.
        Class.forName("punchy.client.menu.api.PunchyMenus").getMethod("open", String.class).invoke(null, FaceMenu.PAGE);
    }

    /**
     * Renders a frame first so the drawn list describes the current screen, then returns the first
     * item whose text matches exactly; throws NoSuchElementException when none does.
     */
    Drawn text(String text) {
        client.frame(1f);
        return minecraft.gameRenderer.lastGui().drawn().stream().filter(d -> text.equals(d.text())).findFirst().orElseThrow();
    }

    void click(double x, double y) {
        // Button 0 is the left mouse button.
        minecraft.screen.mouseClicked(x, y, 0);
    }

    Button button(String label) {
        // Only Button children match, by their message text; the first match wins and an absent
        // label throws.
        return minecraft.screen.children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    void press(String label) {
        // Four pixels in from the top-left corner lands inside any button at least five pixels
        // wide and high.
        click(button(label).getX() + 4, button(label).getY() + 4);
    }

    void type(String text) {
        for (char c : text.toCharArray()) minecraft.screen.charTyped(c, 0);
    }

    void erase(int count) {
        // 259 is GLFW's backspace key.
        for (int i = 0; i < count; i++) minecraft.screen.keyPressed(259, 0, 0);
    }

    int line() {
        // Reads the saved style rather than the dialog, so each assertion sees what was actually
        // stored.
        return FaceSettings.savedStyle(key).lineColor();
    }

    @Test
    void pageShowsTheLookAndAToggleClickIsSaved() throws IOException {
        assertInstanceOf(FaceMenu.class, minecraft.screen);
        assertNotNull(text("1.50"));
        assertNotNull(text("Automatic"), "the line color");
        click(390, text("Hat layer").y1()); // the toggle at the row's right end
        assertFalse(FaceSettings.hatLayer(key));
        // The toggle must already be written to the config file, not only held in memory.
        assertTrue(Files.readString(game.resolve("config/punchy_expressions.json")).contains("\"hat_layer\": false"));
    }

    @Test
    void colourAppliesLiveFromSquareSwatchAndHexCancelRevertsDoneKeeps() {
        Drawn row = text("Automatic");
        click(row.x1(), row.y1());
        assertInstanceOf(ColorPickerScreen.class, minecraft.screen);
        // The dialog's square is 128 wide, 156 left of the column that Cancel starts; the skin switch is 40 below its top.
        int sampleX = button("Cancel").getX(), squareX = sampleX - 156, squareY = button("From your skin").getY() - 40;
        // Offset 127 is the square's last row when it is 128 high.
        click(squareX, squareY + 127);
        assertEquals(0x000000, line(), "the square's bottom is black");
        // Swatches run 15 apart from the Cancel column and start 64 below the square's top; index
        // 2 plus 6 lands inside the third one: x = sampleX + 36, y = squareY + 70.
        click(sampleX + 2 * 15 + 6, squareY + 64 + 6);
        assertEquals(0xFF5555, line(), "the third swatch");
        click(sampleX + 10, squareY + 48); // the hex field
        // Seven backspaces are enough to empty a '#' and six hex digits.
        erase(7);
        type("12");
        // Text that is not a whole colour leaves the last applied colour in place; two digits are
        // too few.
        assertEquals(0xFF5555, line(), "too short");
        erase(2);
        type("12345g");
        assertEquals(0xFF5555, line(), "not hex");
        erase(6);
        // The leading '#' and lower-case digits are both accepted.
        type("#00ff00");
        assertEquals(0x00FF00, line());
        // Cancel must bring back the style held before the dialog opened, even though each pick
        // was applied live.
        press("Cancel");
        assertInstanceOf(FaceMenu.class, minecraft.screen);
        assertEquals(FaceStyle.AUTO, line());

        // The page has not moved, so the row's earlier position still opens the dialog.
        click(row.x1(), row.y1());
        click(sampleX + 2 * 15 + 6, squareY + 64 + 6);
        press("Done");
        assertEquals(0xFF5555, line());
    }

    @Test
    void fromYourSkinPicksTheClickedTexelAndSkipsATransparentOne() {
        Drawn row = text("Automatic");
        click(row.x1(), row.y1());
        Button skin = button("From your skin");
        // The same geometry as in the colour test: the square sits 156 left of Cancel, and its top
        // is 40 above the skin switch.
        int squareX = button("Cancel").getX() - 156, squareY = skin.getY() - 40;
        // After the switch the square shows the player's 8 by 8 face at 16 pixels a texel, so
        // column c and row r sit at squareX + 16c + 8 and squareY + 16r + 8.
        press("From your skin");
        // Column 7, row 0 is face texel (15, 8), which open() made transparent; picking it leaves
        // the colour unchanged.
        click(squareX + 7 * 16 + 8, squareY + 8);
        assertEquals(FaceStyle.AUTO, line());
        // Column 2, row 4 is face texel (10, 12), where eyed(8) paints the right eye's pupil; the
        // expected colour drops the alpha byte.
        click(squareX + 2 * 16 + 8, squareY + 4 * 16 + 8);
        assertEquals(FaceSkinsTest.PUPIL & 0xFFFFFF, line(), "the right eye's pupil");
    }
}
