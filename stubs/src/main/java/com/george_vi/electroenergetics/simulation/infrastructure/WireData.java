// Stand-in for Electro Energetics' WireData (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation.infrastructure;

import com.george_vi.electroenergetics.content.wire.WireAttachment;
import com.george_vi.electroenergetics.simulation.WireType;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.data.Pair;

/** One laid wire: its type, temperature, attachments and length (blocks). */
public class WireData {
    private final WireType wireType;
    private final float temperature;
    private final List<Pair<Float, WireAttachment>> attachments;
    public double length;

    public WireData(WireType wireType, float temperature, List<Pair<Float, WireAttachment>> attachments, double length) {
        this.wireType = wireType;
        this.temperature = temperature;
        this.attachments = new ArrayList<>(attachments);
        this.length = length;
    }

    public static WireData ofLength(WireType type, double length) {
        return new WireData(type, 20.0F, new ArrayList<>(), length);
    }

    public WireType wireType() {
        return wireType;
    }

    public float temperature() {
        return temperature;
    }

    public List<Pair<Float, WireAttachment>> attachments() {
        return attachments;
    }

    /** Resistance of the whole wire: the type's resistance per block times the length. */
    public double getResistance() {
        return wireType.getResistance() * length;
    }

    /** How far the middle of the wire hangs below the straight line for ends {@code distance} apart. */
    public float getSag(double distance) {
        double slack = Math.max(0, length - distance);
        // a parabola of span d and sag s is about d + 8 s^2 / (3 d) long
        return (float) Math.sqrt(3 * Math.max(distance, 0.01) * slack / 8);
    }

    /** Same wire with another type (dyeing). */
    public WireData withType(WireType type) {
        return new WireData(type, temperature, attachments, length);
    }
}
