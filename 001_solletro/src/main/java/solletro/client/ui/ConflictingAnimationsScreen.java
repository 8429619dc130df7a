/*
 * Lists the conflicting projects it was given, centred one per line under a title and an
 * explanation, with a single button near the bottom. The button calls onClose(), as Escape does
 * through Screen, so both leave the screen.
 */
package solletro.client.ui;

import java.util.EnumSet;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Names each installed project that also animates the player; its button and Escape go back to the game. */
public final class ConflictingAnimationsScreen extends Screen {
    private static final Component EXPLANATION = Component.translatableWithFallback(
            "punchy_moves.conflicting_animations.explanation",
            "These also animate the player and may fight over the same poses:");

    private final EnumSet<ConflictingAnimationsState.Project> projects;

    public ConflictingAnimationsScreen(EnumSet<ConflictingAnimationsState.Project> projects) {
        super(Component.translatableWithFallback("punchy_moves.conflicting_animations.title",
                "Conflicting animations"));
        // A private copy, so later changes to the caller's set do not change what is drawn; a null
        // set throws here.
        this.projects = EnumSet.copyOf(projects);
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatableWithFallback(
                        "punchy_moves.conflicting_animations.back", "Back to game"), button -> onClose())
                .bounds(width / 2 - 75, height - 40, 150, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets and the background are drawn first, so the text lands on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title, (width - font.width(title)) / 2, 30, 0xFFFFFFFF, true);
        graphics.drawString(font, EXPLANATION, (width - font.width(EXPLANATION)) / 2, 50, 0xFFD0D0D0, true);
        // Rows start under the explanation and step 12 pixels, in the enum's declaration order:
        // three projects sit at y 70, 82 and 94.
        int y = 70;
        for (ConflictingAnimationsState.Project project : projects) {
            graphics.drawString(font, project.title(), (width - font.width(project.title())) / 2, y, 0xFFFFFF55, true);
            y += 12;
        }
    }
}
