/*
 * Wraps the raw mouse and key callbacks of Screen in MouseButtonEvent or KeyEvent records and
 * forwards them to overloads taking those records. The default overloads unpack the record back
 * into the matching Screen call, so a subclass that overrides the event form and calls super still
 * gets Screen's own handling.
 */
package solletro.client.face.ui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import solletro.client.face.ui.input.KeyEvent;
import solletro.client.face.ui.input.MouseButtonEvent;

/**
 * Screen base that routes the raw mouse and key callbacks through
 * overloads taking event records, so subclasses override the event form.
 */
public abstract class PortScreen extends Screen {
    protected PortScreen(Component title) {
        super(title);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The raw callback has no double-click signal, so the flag is always false here.
        return mouseClicked(new MouseButtonEvent(mx, my, button), false);
    }

    public boolean mouseClicked(MouseButtonEvent evt, boolean doubleClick) {
        // The double-click flag is dropped, because Screen only takes the position and the button.
        return super.mouseClicked(evt.x(), evt.y(), evt.button());
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return mouseDragged(new MouseButtonEvent(mx, my, button), dx, dy);
    }

    public boolean mouseDragged(MouseButtonEvent evt, double dx, double dy) {
        return super.mouseDragged(evt.x(), evt.y(), evt.button(), dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        return mouseReleased(new MouseButtonEvent(mx, my, button));
    }

    public boolean mouseReleased(MouseButtonEvent evt) {
        return super.mouseReleased(evt.x(), evt.y(), evt.button());
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return keyPressed(new KeyEvent(keyCode, scanCode, modifiers));
    }

    public boolean keyPressed(KeyEvent evt) {
        return super.keyPressed(evt.key(), evt.scancode(), evt.modifiers());
    }
}
