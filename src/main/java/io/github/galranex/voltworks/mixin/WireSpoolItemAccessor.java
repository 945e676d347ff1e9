package io.github.galranex.voltworks.mixin;

import com.george_vi.electroenergetics.content.wire_spool.WireSpoolItem;
import com.george_vi.electroenergetics.simulation.WireType;

import java.util.function.Supplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin accessor interface for the {@code wireType} field on {@link WireSpoolItem}.
 *
 * <p>Usage: cast a {@code WireSpoolItem} instance to this interface and invoke
 * {@link #voltworks$wireType()} to obtain the spool's wire type supplier.
 */
@Mixin(value = WireSpoolItem.class, remap = false)
public interface WireSpoolItemAccessor {
    /**
     * Accesses the {@code wireType} field declared in {@link WireSpoolItem}.
     *
     * @return the {@link WireType} supplier for this spool instance
     */
    @Accessor("wireType")
    Supplier<WireType> voltworks$wireType();
}
