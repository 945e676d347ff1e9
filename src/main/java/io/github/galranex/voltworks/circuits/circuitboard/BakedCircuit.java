package io.github.galranex.voltworks.circuits.circuitboard;

import io.github.galranex.voltworks.board.BoardLinks;
import io.github.galranex.voltworks.circuits.components.ConnectorComponent;
import io.github.galranex.voltworks.circuits.components.TerminalBoundingBox;
import io.github.galranex.voltworks.circuits.schematic.BoardContext;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.circuits.thermal.ThermalUnit;
import io.github.galranex.voltworks.sim.AbstractElectricWire;
import io.github.galranex.voltworks.sim.ElectricWire;
import io.github.galranex.voltworks.sim.node.FloatingNode;
import io.github.galranex.voltworks.sim.node.INode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * A schematic turned into a netlist. Pads joined by traces form nets, one node each. Connectors are the board's pins:
 * pin i is the i-th connector in component order, its node is {@code externalNodes.get(i)} and its terminal box is
 * {@code terminals.get(i)}. A via that can link to another board gets a node of its own, joined to its net, since the
 * board drives it as a pin too. Every other node is in {@code internalNodes}. {@code components} is the schematic's own
 * list, so the placed components carry the baked wires and burnt flags.
 */
public class BakedCircuit {
    /** Resistance joining a second connector, or a link via, to a net that already has a pin. */
    public static final double PIN_JOIN_RESISTANCE = 1e-3;

    public final CircuitSchematic schematic;
    public final BoardContext context;
    public final List<FloatingNode> externalNodes = new ArrayList<>();
    public final List<INode> internalNodes = new ArrayList<>();
    public final List<AbstractElectricWire> wires = new ArrayList<>();
    public final List<PlacedComponent> components;
    public final List<ThermalUnit> thermalUnits = new ArrayList<>();
    public final List<TerminalBoundingBox> terminals = new ArrayList<>();
    private final Map<CircuitSchematic.Node, Integer> nets;
    private final Map<Integer, FloatingNode> netNodes = new HashMap<>();
    private final Map<CircuitSchematic.Node, FloatingNode> linkViaNodes = new HashMap<>();

    private BakedCircuit(CircuitSchematic schematic, BoardContext context) {
        this.schematic = schematic;
        this.context = context;
        this.components = schematic.components();
        this.nets = schematic.nets();
    }

    /** Bakes the schematic for the given board; the board's level may be null. */
    public static BakedCircuit from(CircuitSchematic schematic, BoardContext context) {
        BakedCircuit baked = new BakedCircuit(schematic, context);
        baked.build();
        return baked;
    }

    private void build() {
        // pins first, in component order
        for (var placed : components) {
            if (!(placed.component instanceof ConnectorComponent)) continue;
            Integer net = nets.get(new CircuitSchematic.Node(placed, 0));
            FloatingNode pin = new FloatingNode();
            if (net != null && !netNodes.containsKey(net)) {
                netNodes.put(net, pin);
            } else if (net != null) {
                wires.add(new ElectricWire(PIN_JOIN_RESISTANCE, pin, netNodes.get(net)));
            }
            externalNodes.add(pin);
            var pad = placed.footprint().getPads().keySet().iterator().next();
            int px = placed.x + pad.x(), py = placed.y + pad.y();
            int index = terminals.size();
            terminals.add(new TerminalBoundingBox(TerminalBoundingBox.CONNECTOR, px, 2, py, px + 1, 4, py + 1)
                    .withColor(index == 0 ? TerminalBoundingBox.GRAY : TerminalBoundingBox.RED));
        }
        for (var placed : components) {
            placed.setContext(context);
            placed.wires.clear();
            placed.customData = null;
            placed.destroyed = false;
            List<ThermalBuilder> builders = new ArrayList<>();
            var builder = new ComponentCircuitBuilder(terminal -> node(placed, terminal), internalNodes, wires);
            placed.component.bake(placed, builder, () -> {
                var b = new ThermalBuilder();
                builders.add(b);
                return b;
            });
            for (var b : builders) thermalUnits.add(new ThermalUnit(placed, b));
        }
    }

    /** The node of one terminal; a terminal without a pad gets a node of its own. */
    private FloatingNode node(PlacedComponent placed, int terminal) {
        var key = new CircuitSchematic.Node(placed, terminal);
        Integer net = nets.get(key);
        if (net == null) {
            net = -1 - nets.size() - netNodes.size();
            nets.put(key, net);
        }
        FloatingNode netNode = netNodes.computeIfAbsent(net, n -> {
            var node = new FloatingNode();
            internalNodes.add(node);
            return node;
        });
        if (!BoardLinks.canLink(placed)) return netNode;
        return linkViaNodes.computeIfAbsent(key, k -> {
            var node = new FloatingNode();
            internalNodes.add(node);
            wires.add(new ElectricWire(PIN_JOIN_RESISTANCE, node, netNode));
            return node;
        });
    }

    /** The node a component terminal is on. */
    public FloatingNode getNode(CircuitSchematic.Node node) {
        return node(node.component(), node.terminal());
    }

    public @Nullable PlacedComponent get(UUID uuid) {
        for (var placed : components) if (placed.uuid.equals(uuid)) return placed;
        return null;
    }

    /** Sets the surroundings' temperature; units start there. */
    public void setAmbientTemperature(float ambient) {
        for (var unit : thermalUnits) unit.setAmbientTemperature(ambient, true);
    }

    /** One server tick after the electrical sub-ticks: heat, burning, then the components' own ticks. */
    public List<ThermalUnit> tick(float coolingMultiplier) {
        List<ThermalUnit> burnt = new ArrayList<>();
        for (var unit : thermalUnits) if (unit.tick(coolingMultiplier)) burnt.add(unit);
        for (var placed : components) placed.component.tick(placed);
        return burnt;
    }

    /** One client tick: components update their render data. */
    public void clientTick() {
        for (var placed : components) placed.component.tick(placed);
    }

    /** Dynamic state (temperatures and burnt units), keyed by component id. */
    public void write(CompoundTag tag) {
        ListTag list = new ListTag();
        Map<UUID, Integer> seen = new HashMap<>();
        for (var unit : thermalUnits) {
            CompoundTag u = new CompoundTag();
            u.putUUID("Id", unit.getId());
            u.putInt("N", seen.merge(unit.getId(), 1, Integer::sum) - 1);
            unit.write(u);
            list.add(u);
        }
        tag.put("Thermal", list);
    }

    public void read(CompoundTag tag) {
        ListTag list = tag.getList("Thermal", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag u = list.getCompound(i);
            if (!u.hasUUID("Id")) continue;
            UUID id = u.getUUID("Id");
            int n = u.getInt("N");
            for (var unit : thermalUnits) {
                if (!unit.getId().equals(id)) continue;
                if (n-- == 0) {
                    unit.read(u);
                    break;
                }
            }
        }
    }
}
