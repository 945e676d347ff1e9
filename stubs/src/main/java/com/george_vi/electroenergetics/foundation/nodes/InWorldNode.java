// Stand-in for Electro Energetics' InWorldNode (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.foundation.nodes;

import com.george_vi.electroenergetics.foundation.device.ElectricalDeviceBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** One electrical node: a node id on the device block at {@code sourcePos}. */
public record InWorldNode(int id, BlockPos sourcePos) {

    public InWorldNode {
        sourcePos = sourcePos.immutable();
    }

    public CompoundTag writeToTag() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("ID", id);
        tag.put("Pos", net.minecraft.nbt.NbtUtils.writeBlockPos(sourcePos));
        return tag;
    }

    /** Reads the form the mod's WallRoute writes: {@code ID} and an int-array {@code Pos}. */
    public static InWorldNode readFromTag(CompoundTag tag) {
        return new InWorldNode(tag.getInt("ID"), net.minecraft.nbt.NbtUtils.readBlockPos(tag, "Pos").orElse(BlockPos.ZERO));
    }

    /** The accessible node of the hit device block nearest the hit point (within 0.5 blocks), or null. */
    public static InWorldNode getHitNode(BlockHitResult hit, Level level) {
        if (hit == null || hit.getType() == BlockHitResult.Type.MISS) return null;
        BlockPos pos = hit.getBlockPos();
        return closestNode(level, pos, level.getBlockState(pos), 0.5f, hit.getLocation());
    }

    /** The accessible node of the device block at {@code pos} nearest {@code click}, within {@code maxDistance}; null if none. */
    public static InWorldNode closestNode(Level level, BlockPos pos, BlockState state, float maxDistance, Vec3 click) {
        if (!(state.getBlock() instanceof ElectricalDeviceBlock<?> block)) return null;
        InWorldNode best = null;
        double bestDist = maxDistance;
        Map<Integer, Vec3> nodes = block.getNodePositions(level, pos, state);
        for (Map.Entry<Integer, Vec3> e : nodes.entrySet()) {
            if (e.getValue() == null || !block.isNodeAccessible(level, pos, state, e.getKey())) continue;
            double d = Vec3.atLowerCornerOf(pos).add(e.getValue()).distanceTo(click);
            if (d <= bestDist) {
                bestDist = d;
                best = new InWorldNode(e.getKey(), pos);
            }
        }
        return best;
    }

    /** Position of the node inside its block (0..1), or null when the block has no such node. */
    public Vec3 getLocalPosition(Level level) {
        BlockState state = level.getBlockState(sourcePos);
        if (!(state.getBlock() instanceof ElectricalDeviceBlock<?> block)) return null;
        return block.getNodePosition(level, sourcePos, state, id);
    }

    /** A block-local position turned into world coordinates (no sub-levels here). */
    public Vec3 toGlobalPosNoSable(Vec3 local, Level level) {
        return Vec3.atLowerCornerOf(sourcePos).add(local);
    }

    /** World position of the node, or the block centre when unknown. */
    public Vec3 getPosition(Level level, float partialTick) {
        Vec3 local = getLocalPosition(level);
        return local == null ? Vec3.atCenterOf(sourcePos) : toGlobalPosNoSable(local, level);
    }
}
