package net.minecraft.client;

/** Stand-in for Minecraft 1.21.1's DeltaTracker: how far the frame lies between two ticks. */
public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** A fixed partial tick. */
    class DefaultValue implements DeltaTracker {
        private final float value;

        public DefaultValue(float value) {
            this.value = value;
        }

        @Override public float getGameTimeDeltaTicks() { return value; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }
        @Override public float getRealtimeDeltaTicks() { return value; }
    }
}
