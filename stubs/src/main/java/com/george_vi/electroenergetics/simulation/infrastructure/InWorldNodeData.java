// Stand-in for Electro Energetics' InWorldNodeData (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation.infrastructure;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import net.minecraft.world.phys.Vec3;

/** A registered node: where it sits (block-local and world) and how big it is drawn. */
public record InWorldNodeData(InWorldNode node, Vec3 localPosition, float size) {

    public Vec3 worldPosition() {
        return localPosition.add(node.sourcePos().getX(), node.sourcePos().getY(), node.sourcePos().getZ());
    }
}
