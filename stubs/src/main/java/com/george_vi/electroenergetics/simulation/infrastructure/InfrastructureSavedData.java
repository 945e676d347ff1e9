// Stand-in for Electro Energetics' InfrastructureSavedData (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation.infrastructure;

import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.foundation.device.ElectricalDeviceBlock;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/** The nodes and wires of one server level; saved with it. */
public class InfrastructureSavedData extends SavedData {
    public static final String NAME = "electroenergetics_infrastructure";

    public ServerLevel level;
    public final WireCrossContactModule wireCrossContactModule = new WireCrossContactModule();
    private final Map<InWorldNode, InWorldNodeData> nodes = new LinkedHashMap<>();
    private final Map<BlockPos, List<InWorldNode>> nodesByPos = new HashMap<>();
    private final Map<InWorldNodeConnection, WireData> connections = new LinkedHashMap<>();
    private final Map<InWorldNode, List<InWorldNodeConnection>> byNode = new HashMap<>();
    private final WireSimulationState wireState;
    private long nextId;

    public InfrastructureSavedData(ServerLevel level) {
        this.level = level;
        this.wireState = new WireSimulationState(this, level);
    }

    public static InfrastructureSavedData load(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                () -> new InfrastructureSavedData(level),
                (tag, registries) -> read(level, tag)), NAME);
    }

    // ---- nodes ----

    public Set<InWorldNode> getNodes() {
        return Collections.unmodifiableSet(nodes.keySet());
    }

    public List<InWorldNode> getNodesAt(BlockPos pos) {
        return Collections.unmodifiableList(nodesByPos.getOrDefault(pos, List.of()));
    }

    public InWorldNodeData getNodeData(InWorldNode node) {
        return nodes.get(node);
    }

    /**
     * Registers the given node ids of the block at pos, with positions from the block; nodes of that block
     * not in {@code ids} are removed with their wires dropped.
     */
    public void registerOrUpdateNodes(BlockPos pos, Collection<Integer> ids) {
        pos = pos.immutable();
        BlockState state = level.getBlockState(pos);
        ElectricalDeviceBlock<?> block = state.getBlock() instanceof ElectricalDeviceBlock<?> b ? b : null;
        for (InWorldNode old : new ArrayList<>(getNodesAt(pos))) {
            if (!ids.contains(old.id())) removeNode(old);
        }
        for (int id : ids) {
            InWorldNode node = new InWorldNode(id, pos);
            Vec3 local = block == null ? null : block.getNodePosition(level, pos, state, id);
            if (local == null) local = new Vec3(0.5, 0.5, 0.5);
            float size = block == null ? 0.125f : block.getNodeSize(level, pos, state, id);
            InWorldNodeData old = nodes.put(node, new InWorldNodeData(node, local, size));
            if (old == null) {
                nodesByPos.computeIfAbsent(pos, p -> new ArrayList<>()).add(node);
            } else if (!old.localPosition().equals(local)) {
                for (InWorldNodeConnection c : getConnections(node)) wireState.relocateConnection(c, connections.get(c));
            }
        }
        setDirty();
    }

    /** Removes every node of the block at pos, dropping their wires. */
    public void removeNodes(BlockPos pos) {
        for (InWorldNode n : new ArrayList<>(getNodesAt(pos))) removeNode(n);
    }

    private void removeNode(InWorldNode node) {
        for (InWorldNodeConnection c : new ArrayList<>(getConnections(node))) removeAndDropConnection(c);
        nodes.remove(node);
        List<InWorldNode> at = nodesByPos.get(node.sourcePos());
        if (at != null) {
            at.remove(node);
            if (at.isEmpty()) nodesByPos.remove(node.sourcePos());
        }
        setDirty();
    }

    /** World position of a registered node, or null. */
    public Vec3 getNodePosition(InWorldNode node) {
        InWorldNodeData d = nodes.get(node);
        return d == null ? null : d.worldPosition();
    }

    public Vec3 getNodePositionOrCenter(InWorldNode node) {
        Vec3 p = getNodePosition(node);
        return p != null ? p : Vec3.atCenterOf(node.sourcePos());
    }

    // ---- wires ----

    public List<InWorldNodeConnection> getConnections(InWorldNode node) {
        return List.copyOf(byNode.getOrDefault(node, List.of()));
    }

    /** Every wire of the level (read-only view). */
    public Map<InWorldNodeConnection, WireData> getAllConnections() {
        return Collections.unmodifiableMap(connections);
    }

    public WireData getConnectionData(InWorldNodeConnection connection) {
        return connections.get(connection);
    }

    public boolean isConnected(InWorldNode a, InWorldNode b) {
        return connections.containsKey(new InWorldNodeConnection(a, b));
    }

    /** Lays a wire of the given type as long as the distance between the nodes; returns its id, or -1 if refused. */
    public long connect(InWorldNode a, InWorldNode b, WireType type) {
        return add(a, b, WireData.ofLength(type, getNodePositionOrCenter(a).distanceTo(getNodePositionOrCenter(b))));
    }

    public long connect(InWorldNode a, InWorldNode b, WireData data) {
        return add(a, b, data);
    }

    private long add(InWorldNode a, InWorldNode b, WireData data) {
        InWorldNodeConnection c = new InWorldNodeConnection(a, b);
        if (a.equals(b) || connections.containsKey(c)) return -1;
        connections.put(c, data);
        byNode.computeIfAbsent(c.node1(), n -> new ArrayList<>()).add(c);
        byNode.computeIfAbsent(c.node2(), n -> new ArrayList<>()).add(c);
        wireState.addConnection(c, data, false);
        setDirty();
        return nextId++;
    }

    /** Removes a wire without dropping anything; returns its data, or null if there was none. */
    public WireData removeConnection(InWorldNodeConnection connection) {
        return remove(connection);
    }

    public WireData removeConnectionNoDrops(InWorldNodeConnection connection) {
        return remove(connection);
    }

    /**
     * Removes a wire and drops it at its middle: {@code wiresPerSpool} wire items, or one spool when alternate
     * wire placement is on.
     */
    public WireData removeAndDropConnection(InWorldNodeConnection connection) {
        Vec3 mid = getNodePositionOrCenter(connection.node1()).add(getNodePositionOrCenter(connection.node2())).scale(0.5);
        WireData data = remove(connection);
        if (data == null) return null;
        WireType type = data.wireType();
        if (CEEConfigs.server().alternateWirePlacement.get()) {
            Containers.dropItemStack(level, mid.x, mid.y, mid.z, new ItemStack(type.getSpooledItem()));
        } else {
            int n = CEEConfigs.server().wiresPerSpool.get();
            if (n > 0) Containers.dropItemStack(level, mid.x, mid.y, mid.z, new ItemStack(type.getDrops(), n));
        }
        return data;
    }

    private WireData remove(InWorldNodeConnection c) {
        WireData data = connections.remove(c);
        if (data == null) return null;
        unlink(c.node1(), c);
        unlink(c.node2(), c);
        wireState.removeConnection(c);
        setDirty();
        return data;
    }

    private void unlink(InWorldNode node, InWorldNodeConnection c) {
        List<InWorldNodeConnection> list = byNode.get(node);
        if (list == null) return;
        list.remove(c);
        if (list.isEmpty()) byNode.remove(node);
    }


    // ---- saving ----

    private static InfrastructureSavedData read(ServerLevel level, CompoundTag tag) {
        InfrastructureSavedData sd = new InfrastructureSavedData(level);
        for (Tag t : tag.getList("Nodes", Tag.TAG_COMPOUND)) {
            CompoundTag n = (CompoundTag) t;
            InWorldNode node = InWorldNode.readFromTag(n);
            Vec3 local = new Vec3(n.getDouble("X"), n.getDouble("Y"), n.getDouble("Z"));
            sd.nodes.put(node, new InWorldNodeData(node, local, n.getFloat("Size")));
            sd.nodesByPos.computeIfAbsent(node.sourcePos(), p -> new ArrayList<>()).add(node);
        }
        for (Tag t : tag.getList("Wires", Tag.TAG_COMPOUND)) {
            CompoundTag w = (CompoundTag) t;
            WireType type = com.george_vi.electroenergetics.CEERegistries.WIRE_TYPE.get(ResourceLocation.tryParse(w.getString("Type")));
            if (type == null) continue;
            InWorldNodeConnection c = new InWorldNodeConnection(InWorldNode.readFromTag(w.getCompound("A")),
                    InWorldNode.readFromTag(w.getCompound("B")));
            WireData data = new WireData(type, w.getFloat("Temp"), new ArrayList<>(), w.getDouble("Length"));
            sd.connections.put(c, data);
            sd.byNode.computeIfAbsent(c.node1(), n -> new ArrayList<>()).add(c);
            sd.byNode.computeIfAbsent(c.node2(), n -> new ArrayList<>()).add(c);
            sd.wireState.addConnection(c, data, true);
        }
        return sd;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag nodeList = new ListTag();
        for (InWorldNodeData d : nodes.values()) {
            CompoundTag n = d.node().writeToTag();
            n.putDouble("X", d.localPosition().x);
            n.putDouble("Y", d.localPosition().y);
            n.putDouble("Z", d.localPosition().z);
            n.putFloat("Size", d.size());
            nodeList.add(n);
        }
        tag.put("Nodes", nodeList);
        ListTag wires = new ListTag();
        for (Map.Entry<InWorldNodeConnection, WireData> e : connections.entrySet()) {
            ResourceLocation key = com.george_vi.electroenergetics.CEERegistries.WIRE_TYPE.getKey(e.getValue().wireType());
            if (key == null) continue;
            CompoundTag w = new CompoundTag();
            w.put("A", e.getKey().node1().writeToTag());
            w.put("B", e.getKey().node2().writeToTag());
            w.putString("Type", key.toString());
            w.putFloat("Temp", e.getValue().temperature());
            w.putDouble("Length", e.getValue().length);
            wires.add(w);
        }
        tag.put("Wires", wires);
        return tag;
    }
}
