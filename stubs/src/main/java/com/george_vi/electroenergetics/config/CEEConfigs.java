// Stand-in for Electro Energetics' CEEConfigs (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.config;

/** The server config as plain values with their defaults (readable before any config file is loaded). */
public final class CEEConfigs {
    private static final CServer SERVER = new CServer();

    private CEEConfigs() {
    }

    public static CServer server() {
        return SERVER;
    }

    /** A config entry: {@code get()} gives the current value, {@code set} changes it. */
    public static final class Value<T> {
        private T value;

        public Value(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static final class CServer {
        public final SimulationConfig simulationConfig = new SimulationConfig();
        public final ResistanceValues resistanceValues = new ResistanceValues();
        public final VoltageValues voltageValues = new VoltageValues();
        /** On: a laid wire uses up the spool itself and a cut one drops a spool; off: an empty spool comes back and a cut drops wires. */
        public final Value<Boolean> alternateWirePlacement = new Value<>(false);
        /** Loose wire items a laid spool of wire gives back when cut. */
        public final Value<Integer> wiresPerSpool = new Value<>(4);
    }

    public static final class SimulationConfig {
        /** Solves per server tick. */
        public final Value<Integer> microTicks = new Value<>(4);
    }

    public static final class ResistanceValues {
        /** Ohms per block of standard wire. */
        public final Value<Double> wireResistance = new Value<>(0.01);
        /** Ohms of a motor coil. */
        public final Value<Double> motorResistance = new Value<>(8.0);
    }

    public static final class VoltageValues {
        /** Volts a wire's insulation stands. */
        public final Value<Double> wireMaxVoltage = new Value<>(500.0);
    }
}
