// Stand-in for Electro Energetics' BridgeCollector (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.electrical_properties.ElectricalProperties;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** Collects the branches of one tick's network: device bridges, wires and event additions. */
public class BridgeCollector {

    public record Bridge(InWorldNode a, InWorldNode b, ElectricalProperties properties) {}

    private final InfrastructureSavedData sd;
    final List<Bridge> bridges = new ArrayList<>();
    final Map<InWorldNode, Integer> zeroPriorities = new HashMap<>();

    public BridgeCollector(InfrastructureSavedData sd) {
        this.sd = sd;
    }

    public InfrastructureSavedData getSD() {
        return sd;
    }

    public void bridge(InWorldNode a, InWorldNode b, ElectricalProperties properties) {
        bridges.add(new Bridge(a, b, properties));
    }

    /** Same as {@link #bridge}; the name {@code AddToElectricGraphEvent}'s builder offers. */
    public void connect(InWorldNode a, InWorldNode b, ElectricalProperties properties) {
        bridge(a, b, properties);
    }

    /** Asks that {@code node} be the 0 V reference of its island; the highest priority wins. */
    public void defaultZeroPotential(InWorldNode node, int priority) {
        zeroPriorities.merge(node, priority, Math::max);
    }

    public Builder builder(BlockPos pos) {
        return new Builder(pos);
    }

    public List<Bridge> bridges() {
        return bridges;
    }

    /** Adds branches between node ids of one block. */
    public class Builder {
        private final BlockPos pos;

        Builder(BlockPos pos) {
            this.pos = pos.immutable();
        }

        public Builder resistor(int a, int b, double ohms) {
            bridge(new InWorldNode(a, pos), new InWorldNode(b, pos), ElectricalProperties.resistor(ohms));
            return this;
        }

        /** A source with series resistance; open-circuit V(b) - V(a) = volts (see ElectricalSimulation). */
        public Builder voltageSourceWithResistance(int a, int b, double ohms, double volts) {
            bridge(new InWorldNode(a, pos), new InWorldNode(b, pos), ElectricalProperties.voltageSource(ohms, volts));
            return this;
        }
    }
}
