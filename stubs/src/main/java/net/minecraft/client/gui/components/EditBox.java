package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft 1.21.1's EditBox: a one-line text field that takes typed characters at
 * its end and Backspace, and tells its responder each change.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // Characters always go at the end here and a full box refuses them; Minecraft inserts at
        // the cursor.
        if (!isFocused() || character < ' ' || value.length() >= maxLength) return false;
        setValue(value + character);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 259 is Backspace.
        if (!isFocused() || keyCode != 259 || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, 0xFFA0A0A0);
        graphics.drawString(font, value, getX() + (bordered ? 4 : 0), getY() + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
