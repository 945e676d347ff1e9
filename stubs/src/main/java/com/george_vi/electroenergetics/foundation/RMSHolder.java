// Stand-in for Electro Energetics' RMSHolder (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.foundation;

import net.minecraft.nbt.CompoundTag;

/** The last {@code window} samples of a voltage; reads their RMS with the sign of their mean. */
public class RMSHolder {
    private final double[] samples;
    private int next;
    private int count;

    public RMSHolder(int window) {
        samples = new double[Math.max(1, window)];
    }

    public void add(double value) {
        samples[next] = value;
        next = (next + 1) % samples.length;
        if (count < samples.length) count++;
    }

    public double getRMS() {
        if (count == 0) return 0;
        double sum = 0;
        for (int i = 0; i < count; i++) sum += samples[i] * samples[i];
        return Math.sqrt(sum / count);
    }

    /** RMS carrying the sign of the mean. */
    public double getSigned() {
        double mean = 0;
        for (int i = 0; i < count; i++) mean += samples[i];
        return mean < 0 ? -getRMS() : getRMS();
    }

    public void write(CompoundTag tag, String key) {
        tag.putDouble(key, getSigned());
    }

    public void read(CompoundTag tag, String key) {
        if (!tag.contains(key)) return;
        double v = tag.getDouble(key);
        java.util.Arrays.fill(samples, v);
        count = samples.length;
    }
}
