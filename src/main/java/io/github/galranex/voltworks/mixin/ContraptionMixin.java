/*
 * Carries wall wires and electrical devices along with a Create contraption. When the contraption
 * lifts its blocks from the world, the wires inside it are captured into a ListTag and the devices
 * are frozen under a UUID. When it places its blocks back, the wires are restored through the
 * StructureTransform and the devices are thawed. Save data keeps the wire list and the frozen id.
 * Spawn packets carry only render data, which is read back into the drawn list exposed through
 * ContraptionWireView. Every step catches Throwable and logs a warning, so a wire failure never
 * stops the contraption from being assembled or placed.
 */
package io.github.galranex.voltworks.mixin;

import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.wallwire.ContraptionWireView;
import io.github.galranex.voltworks.wallwire.ContraptionWires;
import io.github.galranex.voltworks.wallwire.FrozenDevices;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Contraption.class, remap = false)
public abstract class ContraptionMixin implements ContraptionWireView {

    /**
     * Null until the first capture or read. Code that adds to it goes through voltworks$wireList.
     */
    @Unique private ListTag voltworks$wires;
    @Unique private List<ContraptionWires.Drawn> voltworks$drawn;
    /**
     * Non-null from a freeze until the next thaw.
     */
    @Unique private UUID voltworks$frozen;

    /**
     * Creates the list on first use, so callers never see null.
     */
    @Unique private ListTag voltworks$wireList() {
        ListTag l = voltworks$wires;
        if (l == null) voltworks$wires = l = new ListTag();
        return l;
    }

    @Unique private static void voltworks$warn(String where, Throwable t) {
        // Logs only the throwable's string form, with no stack trace.
        Voltworks.LOGGER.warn("voltworks: contraption wire {} skipped: {}", where, String.valueOf(t));
    }

    @Override
    public UUID voltworks$frozenId() {
        return voltworks$frozen;
    }

    @Override
    public List<ContraptionWires.Drawn> voltworks$drawn() {
        List<ContraptionWires.Drawn> d = voltworks$drawn;
        // Returns an empty list until render data has been read.
        return d == null ? List.of() : d;
    }

    @Inject(method = "removeBlocksFromWorld", at = @At("HEAD"))
    private void voltworks$captureWires(final Level world, final BlockPos offset, final CallbackInfo ci) {
        try {
            if (world instanceof final ServerLevel level) {
                final ListTag captured = ContraptionWires.capture(level, (Contraption) (Object) this, offset);
                // Uses addAll, so wires captured in repeated removals pile up until the next
                // restore.
                voltworks$wireList().addAll(captured);

                try {
                    // A second removal before placement does not freeze again, so the id that is
                    // already held is not overwritten.
                    if (voltworks$frozen == null) {
                        voltworks$frozen = FrozenDevices.get(level).freeze(level,
                                (Contraption) (Object) this, offset, captured);
                    }
                } catch (final Throwable t) {
                    // The inner catch lets a failed freeze still keep the wires captured above.
                    voltworks$warn("freeze", t);
                }
            }
        } catch (final Throwable t) {
            voltworks$warn("capture", t);
        }
    }

    @Inject(method = "addBlocksToWorld", at = @At("TAIL"))
    private void voltworks$restoreWires(final Level world, final StructureTransform transform, final CallbackInfo ci) {
        try {
            final ListTag wires = voltworks$wires;
            if (wires != null && !wires.isEmpty() && world instanceof final ServerLevel level) {
                // The field is emptied before restore runs, so these wires are restored at most
                // once, even if restore throws.
                voltworks$wires = new ListTag();
                ContraptionWires.restore(level, wires, transform);
            }
        } catch (final Throwable t) {
            voltworks$warn("restore", t);
        }

        // This has its own try, so a failed wire restore does not block thawing the devices.
        try {
            final UUID id = voltworks$frozen;
            if (id != null && world instanceof final ServerLevel level) {
                // The id is cleared first, so the same devices are never thawed twice.
                voltworks$frozen = null;
                FrozenDevices.get(level).thaw(level, id, transform);
            }
        } catch (final Throwable t) {
            voltworks$warn("thaw", t);
        }
    }

    @Inject(method = "writeNBT", at = @At("RETURN"))
    private void voltworks$writeWires(final HolderLookup.Provider registries, final boolean spawnPacket,
            final CallbackInfoReturnable<CompoundTag> cir) {
        try {
            final ListTag wires = voltworks$wires;
            final CompoundTag out = cir.getReturnValue();

            // The frozen id goes only into saved data and never into spawn packets.
            if (out != null && !spawnPacket && voltworks$frozen != null) {
                out.putString("VoltworksFrozen", voltworks$frozen.toString());
            }

            if (wires == null || wires.isEmpty() || out == null) return;

            // The spawn packet gets a render summary of the wires. A save gets a copy of the list,
            // so later changes to the live list do not touch the written tag.
            if (spawnPacket) out.put("VoltworksRender", ContraptionWires.renderData(wires));
            else out.put("VoltworksWires", wires.copy());
        } catch (final Throwable t) {
            voltworks$warn("write", t);
        }
    }

    @Inject(method = "readNBT", at = @At("TAIL"))
    private void voltworks$readWires(final Level world, final CompoundTag nbt, final boolean spawnData,
            final CallbackInfo ci) {
        try {
            // A missing key clears the field, so a reloaded contraption does not keep stale state.
            voltworks$frozen = nbt != null && nbt.contains("VoltworksFrozen")
                    ? UUID.fromString(nbt.getString("VoltworksFrozen")) : null;
            voltworks$wires = nbt != null && nbt.contains("VoltworksWires")
                    ? nbt.getList("VoltworksWires", Tag.TAG_COMPOUND) : new ListTag();
            voltworks$drawn = nbt != null && nbt.contains("VoltworksRender")
                    ? ContraptionWires.parseRender(nbt.getList("VoltworksRender", Tag.TAG_COMPOUND)) : List.of();
        } catch (final Throwable t) {
            // After a read fails, the wires and render data fall back to empty lists.
            voltworks$wires = new ListTag();
            voltworks$drawn = List.of();
            voltworks$warn("read", t);
        }
    }
}
