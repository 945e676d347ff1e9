/*
 * Stops a simulated device from being removed while FrozenDevices marks its position as frozen. It
 * does this by returning null from removeDevice before the method body runs; every other position
 * is removed as normal.
 */
package io.github.galranex.voltworks.mixin;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDevice;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.wallwire.FrozenDevices;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DevicesSavedData.class, remap = false)
public abstract class DevicesSavedDataMixin {
    @Shadow @Final public ServerLevel level;

    /**
     * require = 0 means a missing target method does not fail mixin loading; the guard is simply
     * skipped.
     */
    @Inject(method = "removeDevice", at = @At("HEAD"), cancellable = true, require = 0)
    private void voltworks$keepFrozen(final BlockPos pos, final CallbackInfoReturnable<SimulatedDevice> cir) {
        try {
            // Setting the return value cancels the call, so the device stays registered.
            if (level != null && FrozenDevices.get(level).isFrozen(pos)) cir.setReturnValue(null);
        } catch (final Throwable t) {
            // If the check fails, removal goes ahead as if the device were not frozen.
            Voltworks.LOGGER.warn("voltworks: frozen device check skipped: {}", String.valueOf(t));
        }
    }
}
