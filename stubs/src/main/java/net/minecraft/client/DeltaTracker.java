// Stand-in for Minecraft's DeltaTracker (host stand-in, written from the mod's calls).
package net.minecraft.client;

/**
 * ZERO and ONE return their fixed value from every getter.
 */
public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0f);
    DeltaTracker ONE = new DefaultValue(1.0f);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    record DefaultValue(float value) implements DeltaTracker {
        @Override public float getGameTimeDeltaTicks() { return value; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }
        @Override public float getRealtimeDeltaTicks() { return value; }
    }
}
