package io.github.galranex.voltworks.battery;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.BridgeCollector;
import com.george_vi.electroenergetics.simulation.SimulationResults;
import com.george_vi.electroenergetics.simulation.electrical_properties.ElectricalProperties;

import io.github.galranex.voltworks.VoltageGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * One battery's solver footprint:
 * <ul>
 *   <li>cell terminals (device pins 0 = (+), 1 = (−)) bridge to the <b>bank controller's</b>
 *       bus pins (2/3) through a 1 mΩ contact link, and</li>
 *   <li>on the controller only, bus+ → bus− is a voltage source with internal resistance,
 *       derived from the bank's energy over the bank's capacity.</li>
 * </ul>
 * After each solve the controller integrates the resulting terminal power into the bank's
 * energy, periodically syncs it to clients and refreshes comparators.
 */
public class BatteryDevice extends SimpleElectricalDevice {
    /** Series resistance of each cell→bus-terminal link (Ω): negligible vs the source. */
    public static final double CONTACT_RESISTANCE = 1e-3;
    /** Device-local pin ids of the bus (+)/(−) posts. */
    public static final int BUS_PLUS = 2;
    /**
     * Bus pins are separate from the terminal pins, so every cell of a bank can meet on the
     * controller's bus.
     */
    public static final int BUS_MINUS = 3;

    /** Seconds per simulation tick, used for energy integration. */
    public static final double TICK_SECONDS = 0.05;

    // Operating point built in preTick, consumed in postTick.
    private double sourceVoltage;
    private double sourceResistance;
    private boolean source;

    /**
     * Ticks since the last comparator check.
     */
    private int displayTimer;
    /** Ticks since the last client-sync check. */
    private int syncTimer;
    /**
     * Comparator levels run 0 to 15, so -1 makes the first check always refresh comparators.
     */
    private int lastComparator = -1;

    public BatteryDevice(Level level, BlockPos pos, DevicesSavedData sd, SimulatedDeviceType<?> type) {
        super(level, pos, sd, type);
    }

    /** This cell's block entity — or null when unloaded or no longer a battery. */
    @Nullable
    private BatteryBlockEntity battery() {
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof BatteryBlockEntity be ? be : null;
    }

    @Override
    public void preTick(BridgeCollector bridges) {
        // Reset every tick, so postTick never integrates an operating point left over after this
        // cell stops being a controller.
        source = false;
        BatteryBlockEntity be = battery();
        // Join the bank: every member bridges to the controller's bus pins. A cell outside a
        // valid bank bridges to its own bus pins instead.
        BlockPos bus = be != null && be.validBank() ? be.controllerPos() : pos;
        // Bridges are added even for unloaded or out-of-bank cells; those wire their terminals to
        // their own bus pins.
        bridges.bridge(new InWorldNode(0, pos), new InWorldNode(BUS_PLUS, bus), ElectricalProperties.resistor(CONTACT_RESISTANCE));
        bridges.bridge(new InWorldNode(1, pos), new InWorldNode(BUS_MINUS, bus), ElectricalProperties.resistor(CONTACT_RESISTANCE));

        if (be == null || !be.isController()) {
            return; // not this bank's source (member or unloaded)
        }
        // The controller sources the whole bank from its energy and capacity.
        double cap = be.capacity();
        sourceVoltage = BatterySpec.voltage(be.energy, cap);
        double soc = cap <= 0 ? 0 : be.energy / cap;
        sourceResistance = BatterySpec.resistance(soc, be.size());
        // Resistance is divided by bank size, so a larger bank sags less under the same load.
        bridges.builder(pos).voltageSourceWithResistance(BUS_PLUS, BUS_MINUS, sourceResistance, -sourceVoltage);
        source = true;
    }

    @Override
    public void postTick(SimulationResults results) {
        if (!source) return;
        BatteryBlockEntity be = battery();
        if (be == null || !be.isController()) return; // don't integrate after disassembly/unload

        // Average the power over all solved cases, skipping insane terminal voltages so a
        // degenerate solve can't move the bank's energy.
        double[] vp = results.getVoltages(new InWorldNode(BUS_PLUS, pos));
        double[] vm = results.getVoltages(new InWorldNode(BUS_MINUS, pos));
        // If the two voltage arrays differ in length, only the shorter length's cases are used.
        int n = Math.min(vp.length, vm.length);
        double power = 0;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                double terminal = vp[i] - vm[i];
                if (!VoltageGuard.isSane(terminal)) {
                    continue;
                }
                power += BatterySpec.energyOut(sourceVoltage, sourceResistance, terminal);
            }
            // Skipped cases still count in n, so they pull the average toward zero.
            power /= n;
        }
        double cap = be.capacity();
        // Example: 1000 W for one 0.05 s tick removes 50 J; negative (charging) power adds energy;
        // the result stays in [0, capacity].
        double e = Math.max(0, Math.min(cap, be.energy - power * TICK_SECONDS));
        be.setEnergyFromSim(e, power);
        // Every 20 ticks, 1 s at 0.05 s per tick; syncIfChanged then sends only on a noticeable
        // change.
        if (++syncTimer >= 20) {
            syncTimer = 0;
            be.syncIfChanged();
        }
        // comparators are only updated when the derived level changes
        if (++displayTimer >= 10) {
            displayTimer = 0;
            int cmp = BatterySpec.comparator(e, cap);
            if (cmp != lastComparator) {
                lastComparator = cmp;
                BatteryBanks.updateComparators(level, be);
            }
        }
    }

    @Override
    public boolean shouldRemove(BlockState oldState, BlockState newState) {
        // Only a change of block removes the device.
        return oldState.getBlock() != newState.getBlock(); // BE keeps its energy across state changes
    }
}
