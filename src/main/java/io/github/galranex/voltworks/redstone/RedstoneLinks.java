package io.github.galranex.voltworks.redstone;

import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.util.Spools;
import io.github.galranex.voltworks.wallwire.WallCell;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server's set of redstone cable links. Each link reads the signal at the
 * face of its source block and supplies it to the block in front of its
 * target face.
 */
public class RedstoneLinks extends SavedData {
    private static final String NAME = "voltworks_redstone_links";

    // Lets the static outputSignal hook find the data belonging to a level.
    private static final Map<ServerLevel, RedstoneLinks> LOADED = new WeakHashMap<>();
    private static boolean reading; // set while polling sources, so outputSignal reports nothing meanwhile

    /**
     * Identity of a cable link: its two end blocks and their faces.
     */
    public record Key(BlockPos src, Direction srcFace, BlockPos dst, Direction dstFace) {
    }

    /**
     * One installed cable. {@link #power} is the signal last fed to the target.
     */
    public static final class Link {
        public final BlockPos src;
        public final BlockPos dst;
        public final Direction srcFace;
        public final Direction dstFace;
        public final List<WallCell> cells;
        public final double length;
        int power; // what we last wrote to the target's face (notifying only on change)

        /**
         * Cells must not be empty, since the ends come from the first and last cell. Both callers
         * only pass two or more.
         */
        Link(List<WallCell> cells, double length, int power) {
            this.cells = List.copyOf(cells);
            this.length = length;
            WallCell a = cells.getFirst();
            WallCell b = cells.getLast();
            this.src = a.pos().immutable();
            this.srcFace = a.face();
            this.dst = b.pos().immutable();
            this.dstFace = b.face();
            this.power = power;
        }

        public Key key() {
            return new Key(src, srcFace, dst, dstFace);
        }
    }

    private record Out(BlockPos pos, Direction dir) {
    }

    private final ServerLevel level;
    private final List<Link> links = new ArrayList<>();
    // Signal supplied per position and direction; links meeting there merge as a maximum.
    private Map<Out, Integer> targetGlobal = new HashMap<>();

    private RedstoneLinks(ServerLevel level) {
        this.level = level;
    }

    /**
     * Every call records the data in LOADED, so outputSignal finds a level only after get() ran
     * for it. The level tick calls it every tick.
     */
    public static RedstoneLinks get(ServerLevel level) {
        RedstoneLinks data = level.getDataStorage()
                .computeIfAbsent(new Factory<>(() -> new RedstoneLinks(level), (tag, provider) -> load(level, tag)), NAME);
        LOADED.put(level, data);
        return data;
    }

    private static RedstoneLinks load(ServerLevel level, CompoundTag tag) {
        RedstoneLinks data = new RedstoneLinks(level);
        for (Tag t : tag.getList("Links", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            long[] pos = c.getLongArray("Pos");
            int[] local = c.getIntArray("Local");
            List<WallCell> cells = new ArrayList<>();
            // Mismatched Pos and Local arrays are cut to the shorter one, and entries left with
            // fewer than two cells are dropped.
            for (int i = 0; i < Math.min(pos.length, local.length); i++)
                cells.add(WallCell.unpack(pos[i], local[i]));
            if (cells.size() >= 2) data.links.add(new Link(cells, c.getDouble("Length"), c.getInt("p")));
        }
        // Rebuilding from the saved power lets targets receive their signal right after loading,
        // before the first poll.
        data.rebuild();
        return data;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider provider) {
        ListTag list = new ListTag();
        for (Link l : links) {
            CompoundTag c = new CompoundTag();
            long[] pos = new long[l.cells.size()];
            int[] local = new int[l.cells.size()];
            for (int i = 0; i < pos.length; i++) {
                pos[i] = l.cells.get(i).pos().asLong();
                local[i] = l.cells.get(i).packLocal();
            }
            // Pos and Local are parallel arrays with one entry per cell. "p" keeps the last power
            // fed to the target.
            c.putLongArray("Pos", pos);
            c.putIntArray("Local", local);
            c.putDouble("Length", l.length);
            c.putInt("p", l.power);
            list.add(c);
        }
        tag.put("Links", list);
        return tag;
    }

    public List<Link> all() {
        return links;
    }

    private void rebuild() {
        // Two links ending on face EAST of (0,64,0) with power 5 and 9 give one entry, ((1,64,0),
        // EAST) = 9. Unpowered links add nothing, so the map holds only values 1 to 15.
        Map<Out, Integer> global = new HashMap<>();
        for (Link l : links) {
            if (l.power <= 0) continue;
            global.merge(new Out(l.dst.relative(l.dstFace), l.dstFace), l.power, Math::max);
        }
        targetGlobal = global;
    }

    private void notifyOutput(Link link) {
        // Update the neighbours of the block the target face points at.
        BlockPos n = link.dst.relative(link.dstFace);
        if (level.isLoaded(n)) level.updateNeighborsAt(n, level.getBlockState(n).getBlock());
    }

    /**
     * Signal the cables supply at {@code pos} in direction {@code dir}; 0 while
     * sources are being polled or when nothing is supplied.
     */
    public static int outputSignal(BlockGetter getter, BlockPos pos, Direction dir) {
        // Any getter that isn't a ServerLevel, such as a client level, always gets 0.
        if (reading || LOADED.isEmpty() || !(getter instanceof ServerLevel level)) return 0;
        RedstoneLinks data = LOADED.get(level);
        if (data == null || data.targetGlobal.isEmpty()) return 0;
        return data.targetGlobal.getOrDefault(new Out(pos, dir), 0);
    }

    public boolean isSource(BlockPos pos, Direction face) {
        for (Link l : links)
            if (l.src.equals(pos) && l.srcFace == face) return true;
        return false;
    }

    public boolean isOutput(BlockPos pos, Direction face) {
        for (Link l : links)
            if (l.dst.equals(pos) && l.dstFace == face) return true;
        return false;
    }

    /**
     * Installs a link along an already routed path. Returns null on success or
     * the reason. A face already used as an output can't become a source, and
     * a face already used as a source can't become an output.
     */
    public @Nullable String add(List<WallCell> cells, double length) {
        if (cells.size() < 2) return "need_point";
        WallCell a = cells.getFirst();
        WallCell b = cells.getLast();
        if (a.pos().equals(b.pos())) return "same_block";
        // A new link may not start on a face already used as an output, nor end on a face already
        // used as a source.
        if (isOutput(a.pos(), a.face()) || isSource(b.pos(), b.face())) return "face_busy";
        // A duplicate needs source, source face, target and target face all equal, so the reverse
        // direction counts as a different link.
        for (Link l : links)
            if (l.src.equals(a.pos()) && l.srcFace == a.face()
                    && l.dst.equals(b.pos()) && l.dstFace == b.face()) return "exists";
        // A new link starts at power 0, so nothing needs notifying until the first poll changes
        // it.
        Link link = new Link(cells, length, 0);
        links.add(link);
        setDirty();
        RedstoneSync.added(level, link);
        return null;
    }

    /**
     * Removes every link starting or ending at this face. {@code drop} returns
     * their cables to the world as items.
     */
    public int removeAt(BlockPos pos, Direction face, boolean drop) {
        List<Link> gone = new ArrayList<>();
        for (Link l : links)
            if ((l.src.equals(pos) && l.srcFace == face) || (l.dst.equals(pos) && l.dstFace == face))
                gone.add(l);
        removeAll(gone, drop);
        return gone.size();
    }

    private void removeAll(List<Link> gone, boolean drop) {
        if (gone.isEmpty()) return;
        if (drop) for (Link l : gone) dropCable(l);
        links.removeAll(gone);
        // The map is rebuilt before notifying, so neighbours no longer see the removed links'
        // signal.
        rebuild();
        setDirty();
        for (Link l : gone) {
            RedstoneSync.removed(level, l);
            // A powered link no longer supplies its target.
            if (l.power > 0) notifyOutput(l);
        }
    }

    private void dropCable(Link link) {
        if (link.cells.isEmpty()) return;
        List<ItemStack> items = Spools.refund(VoltworksItems.REDSTONE_CABLE_WIRE.get(), VoltworksItems.REDSTONE_CABLE.get());
        for (int i = 0; i < items.size(); i++) {
            // Spreads the refunded stacks evenly along the path. For example, 2 stacks over 10
            // cells land at cells 2 and 7. The min keeps the index inside the list.
            int idx = Math.min(link.cells.size() - 1, (int) ((i + 0.5) / items.size() * link.cells.size()));
            WallCell cell = link.cells.get(idx);
            // A stack whose cell is not loaded drops at the first cell instead.
            if (!level.isLoaded(cell.pos())) cell = link.cells.getFirst();
            Vec3 p = WallSpace.toWorld(level, cell.point(0.2));
            Containers.dropItemStack(level, p.x, p.y, p.z, items.get(i));
        }
    }

    /**
     * Runs every second game tick: removes links whose end blocks turned to
     * air, and re-reads each source's signal, notifying targets and clients
     * when it changed.
     */
    public void tick() {
        if (links.isEmpty()) return;
        // Polling happens on even game ticks only.
        if (level.getGameTime() % 2 != 0) return;

        List<Link> gone = new ArrayList<>();
        List<Link> changed = new ArrayList<>();
        for (Link link : links) {
            // Validate.
            if ((level.isLoaded(link.src) && level.getBlockState(link.src).isAir())
                    || (level.isLoaded(link.dst) && level.getBlockState(link.dst).isAir())) {
                gone.add(link);
                continue;
            }
            // Poll the source: the signal of the source block itself and of
            // the block in front of its face, whichever is stronger.
            BlockPos n = link.src.relative(link.srcFace);
            // With the source or the block in front of it unloaded, the link keeps its last power.
            if (!level.isLoaded(link.src) || !level.isLoaded(n)) continue;
            int signal;
            // The finally block must clear reading. If it stayed true, every cable output would
            // read 0.
            reading = true;
            try {
                BlockState bs = level.getBlockState(link.src);
                Direction fromTarget = link.srcFace.getOpposite();
                // The source block is asked for its signal in the direction opposite its face,
                // both weak and direct, whichever is stronger.
                int proxy = Math.max(bs.getSignal(level, link.src, fromTarget),
                        bs.getDirectSignal(level, link.src, fromTarget));
                signal = Math.max(level.getSignal(n, link.srcFace), proxy);
            } finally {
                reading = false;
            }
            // Clamps to the redstone range 0 to 15, which also keeps the value within the single
            // byte sent to clients.
            signal = Math.max(0, Math.min(15, signal));
            if (signal == link.power) continue;
            link.power = signal;
            changed.add(link);
        }

        // Removed links drop their cable and notify their targets inside removeAll, which also
        // rebuilds the map.
        removeAll(gone, true);
        if (changed.isEmpty()) return;
        changed.removeAll(gone);

        // Rebuild the supplied signals before notifying targets, so they read the new values.
        rebuild();
        setDirty();
        for (Link l : changed) notifyOutput(l);
        RedstoneSync.powered(level, changed);
    }
}
