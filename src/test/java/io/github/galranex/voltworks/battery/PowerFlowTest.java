package io.github.galranex.voltworks.battery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.george_vi.electroenergetics.CEEItems;
import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.ElectricalSimulation;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.light.FactoryLightBlock;
import io.github.galranex.voltworks.light.FactoryLightDevice;
import io.github.galranex.voltworks.registry.VoltworksItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Power flows: a battery lights factory lights through two wires laid with a spool; cutting one puts them out. */
class PowerFlowTest {

    @Test
    void batteryLightsFactoryLightsUntilAWireIsCut() {
        BlockPos bat = new BlockPos(3007, 64, 3);
        BlockPos westEnd = new BlockPos(3004, 64, 0);
        BlockPos eastEnd = westEnd.offset(6, 0, 0);
        ServerPlayer p = Play.player(westEnd.offset(-4, 0, 0)); // looking east as it places: the lights run along x
        Play.place(VoltworksItems.BATTERY_ITEM.get(), bat);
        // A cell gives 300 V; a light section is rated 20.25 W at its hot 100 Ω (45 V), so a lone one on a cell
        // burns out within three ticks. Seven sections in one run (in series) share the 300 V at about 43 V each.
        for (int i = 0; i < 7; i++) Play.place(VoltworksItems.FACTORY_LIGHT_ITEM.get(), westEnd.offset(i, 0, 0));
        InWorldNode plus = new InWorldNode(0, bat), minus = new InWorldNode(1, bat);
        InWorldNode lightIn = new InWorldNode(0, westEnd), lightOut = new InWorldNode(1, eastEnd);
        Play.wire(plus, lightIn);
        Play.wire(minus, lightOut);
        ServerLevel level = Play.level();
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        assertTrue(sd.isConnected(plus, lightIn) && sd.isConnected(minus, lightOut), sd.getAllConnections().toString());

        BatteryBlockEntity battery = (BatteryBlockEntity) level.getBlockEntity(bat);
        FactoryLightDevice filament = DevicesSavedData.load(level).getDevice(westEnd, FactoryLightDevice.class);
        float ambient = filament.temperature();
        double full = battery.energy();
        int ticks = tickUntil(level, westEnd, eastEnd, 1, 40);
        double terminal = ElectricalSimulation.lastResults(level).getMeanDifference(plus, minus);
        System.out.printf("lit after %d ticks: POWER %d, %.0f -> %.0f C, terminal %.1f V, battery %.1f -> %.1f J%n", ticks,
                level.getBlockState(westEnd).getValue(FactoryLightBlock.POWER), ambient, filament.temperature(), terminal,
                full, battery.energy());
        assertTrue(filament.temperature() > 600, "filament " + filament.temperature());
        assertTrue(terminal > 250 && terminal < 300, "terminal + over - " + terminal);
        assertTrue(full - battery.energy() > 10 * ticks, "battery discharged " + (full - battery.energy()));

        // The player aims the wire cutters at the middle of the minus wire and right-clicks.
        Play.hold(CEEItems.WIRE_CUTTERS.asStack());
        var middle = sd.getNodePositionOrCenter(minus).lerp(sd.getNodePositionOrCenter(lightOut), 0.5);
        p.setPos(middle.x, middle.y - 1, middle.z - 2);
        p.lookAt(middle);
        Play.ticks(1);
        assertTrue(Play.host().client.clickUse(), "click taken by the wire");
        assertFalse(sd.isConnected(minus, lightOut));
        double cut = battery.energy();
        ticks = tickUntil(level, westEnd, eastEnd, 0, 100);
        Play.ticks(5);
        System.out.printf("wire cut: POWER 0 after %d ticks, %.0f C, battery %.1f -> %.1f J%n", ticks,
                filament.temperature(), cut, battery.energy());
        assertEquals(cut, battery.energy(), 1e-3, "still discharging after the cut");
    }

    /** Ticks until both end sections show {@code power} (at least 1, or exactly 0); returns the ticks taken. */
    private static int tickUntil(ServerLevel level, BlockPos a, BlockPos b, int power, int max) {
        for (int t = 1; t <= max; t++) {
            Play.ticks(1);
            int pa = level.getBlockState(a).getValue(FactoryLightBlock.POWER);
            int pb = level.getBlockState(b).getValue(FactoryLightBlock.POWER);
            if (power == 0 ? pa == 0 && pb == 0 : pa >= power && pb >= power) return t;
        }
        throw new AssertionError("POWER never reached " + power + " in " + max + " ticks");
    }
}
