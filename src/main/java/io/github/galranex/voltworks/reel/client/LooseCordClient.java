package io.github.galranex.voltworks.reel.client;

import com.george_vi.electroenergetics.simulation.WireType;

import io.github.galranex.voltworks.cord.LooseCords;
import io.github.galranex.voltworks.cord.Outlets;
import io.github.galranex.voltworks.cord.PowerStripEntity;
import io.github.galranex.voltworks.cord.StripGeometry;
import io.github.galranex.voltworks.cord.StripLinks;
import io.github.galranex.voltworks.reel.CableEndEntity;
import io.github.galranex.voltworks.registry.VoltworksWireTypes;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side bridge for the in-flight loose cord. Resolves a held cord reel's inter-block cable:
 * the anchored half, or the fresh cord's live partner (a placed power strip or the partner cable end).
 */
public final class LooseCordClient {
    private LooseCordClient() {}

    /** A loose cord's anchor: its block pos + its supply. */
    public record Anchor(BlockPos pos, int supply) {}

    /** Whether a held item is a loose cord; delegates to {@link LooseCords#isLooseCord}. */
    public static boolean isLooseCord(ItemStack stack) {
        return LooseCords.isLooseCord(stack);
    }

    /** In-flight: the reel's nbt, or null (not a cord reel / no active flight). */
    @Nullable
    private static CompoundTag tag(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // This is null when there is no custom data or no "LooseCord" key. The copy means reads
        // never touch the stack's own data.
        return cd != null && cd.contains("LooseCord") ? cd.copyTag() : null;
    }

    /** The stored anchor, or null; a negative supply means none. */
    @Nullable
    public static Anchor anchor(ItemStack stack) {
        CompoundTag t = tag(stack);
        // Absent or negative OtherSupply means unanchored; a supply of 0 is a valid anchor.
        if (t == null || !t.contains("OtherSupply") || t.getInt("OtherSupply") < 0) return null;
        return new Anchor(BlockPos.of(t.getLong("OtherPos")), t.getInt("OtherSupply"));
    }

    /** One frame's cable source: the start point + outward dir, the cable type, its length, and the
     *  block to skip. */
    record ReelClientSource(Vec3 from, Vec3 fromOut, WireType type, double length, BlockPos skip) {}

    /** The inter-block cable to render for a held cord reel: the anchored half if an anchor is
     *  stored, otherwise the fresh cord to a placed power strip or the partner cable end. */
    @Nullable
    static ReelClientSource heldSource(Level level, Player holder, ItemStack hand, float pt) {
        CompoundTag t = tag(hand);
        // The key must hold a UUID, not merely exist, for a flight to count.
        if (t == null || !t.hasUUID("LooseCord")) return null;
        WireType type = VoltworksWireTypes.COPPER_CORD.get();
        // A missing Reach reads as 0.
        double reach = t.getDouble("Reach");
        Anchor a = anchor(hand);
        if (a != null) {                 // ANCHORED
            // Returning null here avoids reading block state at an unloaded anchor.
            if (!level.isLoaded(a.pos())) return null;   // anchor block unloaded: nothing to render
            Vec3 from = LooseCords.plugWorld(level, a.pos(), a.supply(), pt);
            // The outlet's cord direction is turned by the block's render pose, so it follows the
            // rendered orientation.
            Vec3 out = WallSpace.rotate(WallSpace.renderPose(level, a.pos(), pt), Outlets.cordDir(level, a.pos(), a.supply()));
            return new ReelClientSource(from, out, type, reach, a.pos());
        }
        // FRESH: find the partner near the holder.
        UUID cordId = t.getUUID("LooseCord");
        int end = t.getInt("End");
        // The search reaches reach + 8 blocks beyond the holder's box; for example, reach 16
        // searches 24 blocks out.
        AABB box = holder.getBoundingBox().inflate(reach + 8);
        if (t.hasUUID("OtherStrip")) {   // cord reel vs the placed power strip
            UUID stripId = t.getUUID("OtherStrip");
            // The method returns on the first strip with the stored UUID; if none is within the
            // box, it returns null.
            for (PowerStripEntity s : level.getEntitiesOfClass(PowerStripEntity.class, box,
                    e -> stripId.equals(e.getUUID()))) {
                StripLinks.Placement p = s.placement(pt);
                return new ReelClientSource(p.node(StripGeometry.INPUT), p.dir(StripGeometry.INPUT), type, reach, s.blockPosition());
            }
            return null;
        }
        for (CableEndEntity e : level.getEntitiesOfClass(CableEndEntity.class, box,
                e -> cordId.equals(e.cordId()) && e.end() != end)) {
            Vec3[] back = CableEndRenderer.cordBack(e, pt);   // the partner end's exit point + dir
            return new ReelClientSource(back[0], back[1], type, reach, e.blockPosition());
        }
        return null;
    }
}
