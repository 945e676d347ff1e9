package io.github.galranex.voltworks.cord;

import com.george_vi.electroenergetics.content.wire_spool.WireSpoolItem;
import com.george_vi.electroenergetics.simulation.WireType;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Spool of the two-core copper cord. A plain wire spool of the cord wire type, so reels accept it
 * and its type is read through the spool's wire type like any other.
 */
public class CordSpoolItem extends WireSpoolItem {
    public CordSpoolItem(Item.Properties properties, DeferredHolder<WireType, WireType> wireType) {
        super(properties, wireType);
    }
}
