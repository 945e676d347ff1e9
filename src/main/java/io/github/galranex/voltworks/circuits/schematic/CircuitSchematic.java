package io.github.galranex.voltworks.circuits.schematic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * A circuit layout on a {@value #SIZE}×{@value #SIZE} grid: placed components plus copper traces on a front and a
 * back layer. Pads join both layers (so a via is a one-pad part). Traces join along their length; where a horizontal
 * and a vertical trace meet they join at corners, T-junctions and line ends, but a plain crossing of two traces that
 * both pass straight through does not join.
 */
public class CircuitSchematic {
    public static final int SIZE = 16;
    /** Version written into NBT; components migrate older data in {@code dataFixup}. */
    public static final int VERSION = 2;

    /** One terminal of one placed component. */
    public record Node(PlacedComponent component, int terminal) {
    }

    private final List<PlacedComponent> components = new ArrayList<>();
    private final TraceLayer front = new TraceLayer();
    private final TraceLayer back = new TraceLayer();
    private @Nullable String name;

    public List<PlacedComponent> components() {
        return components;
    }

    public TraceLayer front() {
        return front;
    }

    public TraceLayer back() {
        return back;
    }

    public @Nullable String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * Places a component with its top-left cell at (x, y). Returns false, placing nothing, when the footprint leaves
     * the grid or overlaps a component already placed.
     */
    public boolean placeComponent(PlacedComponent placed, int x, int y) {
        var fp = placed.footprint();
        if (x < 0 || y < 0 || x + fp.getWidth() > SIZE || y + fp.getHeight() > SIZE) return false;
        for (var other : components) {
            var ofp = other.footprint();
            if (x < other.x + ofp.getWidth() && other.x < x + fp.getWidth()
                    && y < other.y + ofp.getHeight() && other.y < y + fp.getHeight()) return false;
        }
        placed.x = x;
        placed.y = y;
        components.add(placed);
        return true;
    }

    public boolean removeComponent(PlacedComponent placed) {
        return components.remove(placed);
    }

    /**
     * Groups every pad into nets. The result maps each (component, terminal) to a net number, numbered from 0 in order
     * of first appearance.
     */
    public Map<Node, Integer> nets() {
        List<Node> padNodes = new ArrayList<>();
        List<Point> padCells = new ArrayList<>();
        for (var placed : components) {
            for (var pad : placed.footprint().getPads().entrySet()) {
                padNodes.add(new Node(placed, pad.getValue().nodeIndex()));
                padCells.add(pad.getKey().offset(placed.x, placed.y));
            }
        }
        int traceCount = 2 * SIZE * SIZE * 2;
        int[] parent = new int[traceCount + padNodes.size()];
        for (int i = 0; i < parent.length; i++) parent[i] = i;
        TraceLayer[] layers = {front, back};
        for (int l = 0; l < 2; l++) {
            TraceLayer layer = layers[l];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    int c = y * SIZE + x;
                    int bits = layer.cells[c];
                    if ((bits & TraceLayer.RIGHT) != 0 && x + 1 < SIZE) union(parent, chan(l, c, 0), chan(l, c + 1, 0));
                    if ((bits & TraceLayer.DOWN) != 0 && y + 1 < SIZE) union(parent, chan(l, c, 1), chan(l, c + SIZE, 1));
                    if ((bits & TraceLayer.JUNCTION) != 0 || !layer.crossing(x, y)) union(parent, chan(l, c, 0), chan(l, c, 1));
                }
            }
        }
        Map<Node, Integer> roots = new HashMap<>();
        for (int i = 0; i < padNodes.size(); i++) {
            int id = traceCount + i;
            Point p = padCells.get(i);
            if (p.x() >= 0 && p.y() >= 0 && p.x() < SIZE && p.y() < SIZE) {
                int c = p.y() * SIZE + p.x();
                for (int l = 0; l < 2; l++) {
                    union(parent, id, chan(l, c, 0));
                    union(parent, id, chan(l, c, 1));
                }
            }
            // several pads of one terminal are one node
            Integer same = roots.get(padNodes.get(i));
            if (same != null) union(parent, id, same);
            else roots.put(padNodes.get(i), id);
        }
        Map<Integer, Integer> numbering = new HashMap<>();
        Map<Node, Integer> result = new java.util.LinkedHashMap<>();
        for (int i = 0; i < padNodes.size(); i++) {
            int root = find(parent, traceCount + i);
            Integer net = numbering.get(root);
            if (net == null) {
                net = numbering.size();
                numbering.put(root, net);
            }
            result.put(padNodes.get(i), net);
        }
        return result;
    }

    private static int chan(int layer, int cell, int channel) {
        return (layer * SIZE * SIZE + cell) * 2 + channel;
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    private static void union(int[] parent, int a, int b) {
        int ra = find(parent, a), rb = find(parent, b);
        if (ra != rb) parent[ra] = rb;
    }

    // ---- NBT ----

    public CompoundTag serializeNbt(HolderLookup.Provider registries) {
        return write(registries, false);
    }

    /** Like {@link #serializeNbt} but without runtime-only (unsafe) properties; for items and saves. */
    public CompoundTag serializeSafeNbt(HolderLookup.Provider registries) {
        return write(registries, true);
    }

    private CompoundTag write(HolderLookup.Provider registries, boolean safe) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Version", VERSION);
        if (name != null) tag.putString("Name", name);
        ListTag list = new ListTag();
        for (var placed : components) list.add(placed.write(registries, safe));
        tag.put("Components", list);
        tag.putIntArray("Front", front.cells.clone());
        tag.putIntArray("Back", back.cells.clone());
        return tag;
    }

    /** Replaces this schematic's contents with the tag's; unknown components are skipped. */
    public void deserializeNbt(HolderLookup.Provider registries, CompoundTag tag) {
        components.clear();
        int version = tag.contains("Version") ? tag.getInt("Version") : 1;
        name = tag.contains("Name") ? tag.getString("Name") : null;
        ListTag list = tag.getList("Components", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            PlacedComponent placed = PlacedComponent.read(registries, list.getCompound(i), version);
            if (placed != null) components.add(placed);
        }
        front.load(tag.getIntArray("Front"));
        back.load(tag.getIntArray("Back"));
    }

    public static CircuitSchematic fromNbt(HolderLookup.Provider registries, CompoundTag tag) {
        CircuitSchematic schematic = new CircuitSchematic();
        schematic.deserializeNbt(registries, tag);
        return schematic;
    }

    /** Copper traces of one side of the board: per cell, links to the right and downward neighbours. */
    public static class TraceLayer {
        public static final int RIGHT = 1;
        public static final int DOWN = 2;
        /** A line ends here, so crossing lines join in this cell. */
        public static final int JUNCTION = 4;

        private final int[] cells = new int[SIZE * SIZE];

        private static boolean inside(int x, int y) {
            return x >= 0 && y >= 0 && x < SIZE && y < SIZE;
        }

        public int get(int x, int y) {
            return inside(x, y) ? cells[y * SIZE + x] : 0;
        }

        /** Draws row {@code y} from {@code x1} to {@code x2} inclusive ({@code x1 <= x2}). */
        public void addHorizontalLine(int y, int x1, int x2) {
            if (!inside(x1, y) || !inside(x2, y) || x2 < x1) return;
            for (int x = x1; x < x2; x++) cells[y * SIZE + x] |= RIGHT;
            cells[y * SIZE + x1] |= JUNCTION;
            cells[y * SIZE + x2] |= JUNCTION;
        }

        /** Draws column {@code x} from {@code y1} to {@code y2} inclusive ({@code y1 <= y2}). */
        public void addVerticalLine(int x, int y1, int y2) {
            if (!inside(x, y1) || !inside(x, y2) || y2 < y1) return;
            for (int y = y1; y < y2; y++) cells[y * SIZE + x] |= DOWN;
            cells[y1 * SIZE + x] |= JUNCTION;
            cells[y2 * SIZE + x] |= JUNCTION;
        }

        /** Whether both a horizontal and a vertical trace pass straight through the cell. */
        boolean crossing(int x, int y) {
            boolean right = (get(x, y) & RIGHT) != 0, left = (get(x - 1, y) & RIGHT) != 0;
            boolean down = (get(x, y) & DOWN) != 0, up = (get(x, y - 1) & DOWN) != 0;
            return right && left && down && up;
        }

        void load(int[] data) {
            java.util.Arrays.fill(cells, 0);
            System.arraycopy(data, 0, cells, 0, Math.min(data.length, cells.length));
        }
    }
}
