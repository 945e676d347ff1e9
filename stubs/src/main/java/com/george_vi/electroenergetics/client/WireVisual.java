// Stand-in for Electro Energetics' WireVisual (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.client;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** One wire's instanced visual; instance creation is a no-op here. */
public class WireVisual {
    private final InWorldNodeConnection connection;
    private final List<TransformedInstance> instances = new ArrayList<>();
    private TransformedInstance startInstance;
    private TransformedInstance endInstance;
    private Vec3 prevPos1;
    private final WireData wireData;

    public WireVisual(InWorldNodeConnection connection, WireData wireData) {
        this.connection = connection;
        this.wireData = wireData;
    }

    /** Rebuilds the wire's instances when its shape changed (nothing is drawn here). */
    public void recreateInstances() {
        instances.clear();
        startInstance = null;
        endInstance = null;
        prevPos1 = Vec3.atCenterOf(connection.node1().sourcePos());
    }
}
