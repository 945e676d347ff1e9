/*
 * Keeps the client's copy of redstone wires, keyed by their two end cells and changed only through
 * applied payloads. Each payload is applied in a fixed order: an optional full reset, then
 * removals, then additions with their bounds and segments worked out, then power updates. Because
 * of that order, a power update for a wire added in the same payload lands on the new entry.
 */
package io.github.galranex.voltworks.redstone.client;

import io.github.galranex.voltworks.redstone.RedstoneLinks;
import io.github.galranex.voltworks.redstone.RedstoneWiresPayload;
import io.github.galranex.voltworks.wallwire.WallCell;
import io.github.galranex.voltworks.wallwire.WallRoute;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.AABB;

/** Client mirror of the server's redstone wires: the wall cells and render segments, plus each wire's latest power. */
public final class ClientRedstoneWires {

    public record Entry(List<WallCell> cells, List<WallRoute.Segment> segments, AABB bounds, int power) {
        Entry withPower(int p) { return new Entry(cells, segments, bounds, p); }
    }

    private static final Map<RedstoneLinks.Key, Entry> WIRES = new HashMap<>();

    private ClientRedstoneWires() {}

    public static void apply(RedstoneWiresPayload payload) {
        if (payload.reset()) WIRES.clear();
        for (RedstoneLinks.Key key : payload.removed()) WIRES.remove(key);
        for (RedstoneWiresPayload.Wire wire : payload.added()) {
            List<WallCell> cells = wire.cells();
            // A wire with fewer than two cells has no separate ends, so it is dropped.
            if (cells.size() < 2) continue;
            AABB bb = null;
            for (WallCell cell : cells) {
                AABB box = new AABB(cell.point(), cell.point());
                // The box grows to cover every cell point. Inflating by 0.5 afterwards pads it
                // half a block on each side.
                bb = bb == null ? box : bb.minmax(box);
            }
            WallCell a = cells.getFirst();
            WallCell b = cells.getLast();
            WIRES.put(new RedstoneLinks.Key(a.pos(), a.face(), b.pos(), b.face()),
                    new Entry(List.copyOf(cells), WallRoute.segments(cells), bb.inflate(0.5), wire.power()));
        }
        for (RedstoneWiresPayload.Power p : payload.powers()) {
            // A power update for a key that is not held is ignored and creates no entry.
            WIRES.computeIfPresent(p.key(), (k, e) -> e.withPower(p.power()));
        }
    }

    public static void clear() { WIRES.clear(); }

    public static Collection<Entry> all() { return WIRES.values(); }
}
