package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** Stand-in for Minecraft 1.21.1's MutableComponent: a component that styles and children are added to. */
public class MutableComponent implements Component {
    private final String contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String contents) {
        this.contents = contents;
    }

    @Override public Style getStyle() { return style; }
    @Override public String getContents() { return contents; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(Style style) {
        this.style = style.applyTo(this.style);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String toString() {
        // Plain text here; the game's toString shows contents, siblings and style in a debug form.
        return getString();
    }
}
