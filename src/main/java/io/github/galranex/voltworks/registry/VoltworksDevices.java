/*
 * Registers the electrical engine's simulated device types, one per device kind, each pairing a
 * resource id with a factory that builds the device for a given level, position and saved data.
 * Each resource id is made from the same string as the entry's registry name, so the two must be
 * renamed together. The names largely follow those in VoltworksBlockEntities, but reels are split
 * here into a cord and a cable device type rather than sharing one.
 */
package io.github.galranex.voltworks.registry;

import com.george_vi.electroenergetics.CEERegistries;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.battery.BatteryDevice;
import io.github.galranex.voltworks.board.BoardDevice;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableDevice;
import io.github.galranex.voltworks.cord.PowerStripDevice;
import io.github.galranex.voltworks.cord.SocketDevice;
import io.github.galranex.voltworks.light.FactoryLightDevice;
import io.github.galranex.voltworks.motor.PGMotorDevice;
import io.github.galranex.voltworks.reel.CableReelDevice;
import io.github.galranex.voltworks.servo.ServoDevice;
import io.github.galranex.voltworks.solar.SolarPanelBearingDevice;
import io.github.galranex.voltworks.solar.SolarPanelDevice;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Simulated device types for the electrical engine ({@code CEERegistries.SIMULATED_DEVICE_TYPE}).
 *
 * <p>The factory receives (type, level, pos, saved data); the device constructors take
 * (level, pos, saved data, type).</p>
 */
public final class VoltworksDevices { private VoltworksDevices() {}

    /**
     * Entries are queued here and become live only once register(bus) has attached this register
     * and the engine's registry event fires, so holders must not be resolved before then.
     */
    public static final DeferredRegister<SimulatedDeviceType<?>> DEVICES =
        DeferredRegister.create(CEERegistries.SIMULATED_DEVICE_TYPE, "voltworks");

    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<BoardDevice>> BOARD_DEVICE =
        DEVICES.register("circuit_board", () -> new SimulatedDeviceType<>(Voltworks.asResource("circuit_board"), (t, l, p, sd) -> new BoardDevice(l, p, sd, t)));
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<CircuitDesignTableDevice>> DESIGN_TABLE_DEVICE =
        DEVICES.register("circuit_design_table", () -> new SimulatedDeviceType<>(Voltworks.asResource("circuit_design_table"), (t, l, p, sd) -> new CircuitDesignTableDevice(l, p, sd, t)));
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<ServoDevice>> SERVO_DEVICE =
        DEVICES.register("servo", () -> new SimulatedDeviceType<>(Voltworks.asResource("servo"), (t, l, p, sd) -> new ServoDevice(l, p, sd, t)));
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<SocketDevice>> SOCKET_DEVICE =
        DEVICES.register("socket", () -> new SimulatedDeviceType<>(Voltworks.asResource("socket"), (t, l, p, sd) -> new SocketDevice(l, p, sd, t)));
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<PowerStripDevice>> POWER_STRIP_DEVICE =
        DEVICES.register("power_strip", () -> new SimulatedDeviceType<>(Voltworks.asResource("power_strip"), (t, l, p, sd) -> new PowerStripDevice(l, p, sd, t)));
    /**
     * The "constant_speed_motor" entry builds a PGMotorDevice, so the device class name does not
     * follow the registry name.
     */
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<PGMotorDevice>> CONSTANT_SPEED_MOTOR_DEVICE =
        DEVICES.register("constant_speed_motor", () -> new SimulatedDeviceType<>(Voltworks.asResource("constant_speed_motor"), (t, l, p, sd) -> new PGMotorDevice(l, p, sd, t)));
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<SolarPanelDevice>> SOLAR_PANEL_DEVICE =
        DEVICES.register("solar_panel", () -> new SimulatedDeviceType<>(Voltworks.asResource("solar_panel"), (t, l, p, sd) -> new SolarPanelDevice(l, p, sd, t)));
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<BatteryDevice>> BATTERY_DEVICE =
        DEVICES.register("battery", () -> new SimulatedDeviceType<>(Voltworks.asResource("battery"), (t, l, p, sd) -> new BatteryDevice(l, p, sd, t)));
    /**
     * Cord and cable reels share CableReelDevice. The trailing boolean, true here and false for
     * the cable reel, matches the flag VoltworksBlocks passes to the corresponding CableReelBlock.
     */
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<CableReelDevice>> CORD_REEL_DEVICE =
        DEVICES.register("cord_reel", () -> new SimulatedDeviceType<>(Voltworks.asResource("cord_reel"), (t, l, p, sd) -> new CableReelDevice(l, p, sd, t, true)));
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<CableReelDevice>> CABLE_REEL_DEVICE =
        DEVICES.register("cable_reel", () -> new SimulatedDeviceType<>(Voltworks.asResource("cable_reel"), (t, l, p, sd) -> new CableReelDevice(l, p, sd, t, false)));
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<SolarPanelBearingDevice>> SOLAR_PANEL_BEARING_DEVICE =
        DEVICES.register("solar_panel_bearing", () -> new SimulatedDeviceType<>(Voltworks.asResource("solar_panel_bearing"), (t, l, p, sd) -> new SolarPanelBearingDevice(l, p, sd, t)));
    public static final DeferredHolder<SimulatedDeviceType<?>, SimulatedDeviceType<FactoryLightDevice>> FACTORY_LIGHT_DEVICE =
        DEVICES.register("factory_light", () -> new SimulatedDeviceType<>(Voltworks.asResource("factory_light"), (t, l, p, sd) -> new FactoryLightDevice(l, p, sd, t)));

    /**
     * Like the other registries' register methods, this must be called during mod construction. At
     * registration the factory lambdas above are only stored in each type, not called.
     */
    public static void register(IEventBus bus) { DEVICES.register(bus); }
}
