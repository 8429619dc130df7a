package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft 1.21.1's Options: the key mappings, the field of view, the mouse speed and the camera type. */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 341, "key.categories.movement");
    // Mouse buttons are bound below the keyboard's codes: -100 left, -99 right.
    public final KeyMapping keyAttack = new KeyMapping("key.attack", -100, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", -99, "key.categories.gameplay");
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5);
    /**
     * Minecraft's Options has no such list: NeoForge's RegisterKeyMappingsEvent adds mods'
     * mappings to Options.keyMappings beside the vanilla ones.
     */
    private final List<KeyMapping> modKeyMappings = new ArrayList<>();
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** A mod's key mapping joins the options. */
    public void register(KeyMapping mapping) { modKeyMappings.add(mapping); }
    public List<KeyMapping> modKeyMappings() { return modKeyMappings; }

    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<Double> sensitivity() { return sensitivity; }
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}
