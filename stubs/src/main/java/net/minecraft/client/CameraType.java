package net.minecraft.client;

/** Stand-in for Minecraft 1.21.1's CameraType: first person, or third person from behind or in front. */
public enum CameraType {
    FIRST_PERSON(true, false),
    THIRD_PERSON_BACK(false, false),
    THIRD_PERSON_FRONT(false, true);

    private final boolean firstPerson;
    private final boolean mirrored;

    CameraType(boolean firstPerson, boolean mirrored) {
        this.firstPerson = firstPerson;
        this.mirrored = mirrored;
    }

    public boolean isFirstPerson() { return firstPerson; }
    public boolean isMirrored() { return mirrored; }
}
