package io.github.galranex.voltworks.motor;

/**
 * Pure electro-mechanical formulas for the electrically driven motors.
 *
 * <p>Kept free of Minecraft types so the math is unit-testable in isolation.
 *
 * <pre>stress (SU) = SU_PER_WATT * power (W)
 * capacity-per-RPM = stress (SU) / speed (RPM)</pre>
 */
public final class MotorPower {
    /**
     * Holds only static formulas; never instantiated.
     */
    private MotorPower() {}

    /** Stress units per watt of electrical power. */
    public static final double SU_PER_WATT = 1.0;

    /** Efficiency coefficient applied to the effective coil resistance. */
    public static final double EFFICIENCY = 0.8;

    /** Minimum load fraction used by {@link #clampLoad}; keeps R / load finite. */
    public static final double MIN_LOAD = 0.05;

    /** Idle-resistance factor: the coil resistance is capped at motorResistance × this. */
    public static final double IDLE_RESISTANCE_FACTOR = 6.0;

    /** Default motor resistance R. */
    public static final double DEFAULT_MOTOR_RESISTANCE = 30.0;

    /** Rated electrical power on a winding of resistance [resistance] (W). */
    public static double ratedPower(double voltage, double resistance) {
        // A zero resistance gives infinity, or NaN when the voltage is also zero.
        return voltage * voltage / resistance;
    }

    /** Rated mechanical stress corresponding to the rated power (SU). */
    public static double ratedStress(double voltage, double resistance) {
        return ratedPower(voltage, resistance) * SU_PER_WATT;
    }

    /** Stress-units that one RPM of rotor speed is worth; 0 at standstill. */
    public static double capacityPerRpm(double stress, double rpm) {
        // The sign is dropped, so the result is never negative.
        return rpm == 0 ? 0d : Math.abs(stress / rpm);
    }

    /** Clamps a load fraction into the [MIN_LOAD, 1] range; NaN maps to MIN_LOAD. */
    public static double clampLoad(double load) {
        if (Double.isNaN(load)) return MIN_LOAD;
        // Example: 1.7 → 1, 0.01 → 0.05.
        return Math.max(MIN_LOAD, Math.min(1, load));
    }

    /**
     * Effective coil resistance at load fraction [load]:
     *
     * <p>R_eff = EFFICIENCY · min( R · IDLE_RESISTANCE_FACTOR, R / clampLoad(load) )
     */
    public static double coilResistance(double resistance, double load) {
        // With R = 30, load 1 gives 0.8 × 30 = 24, while load 0.05 gives 0.8 × min(180, 600) =
        // 144. The idle cap applies below a load of 1/6.
        return EFFICIENCY * Math.min(resistance * IDLE_RESISTANCE_FACTOR, resistance / clampLoad(load));
    }

    /** Input power drawn from the winding (W): P = U² / coilResistance(R, load). */
    public static double inputPower(double voltage, double resistance, double load) {
        // Example: U = 120, R = 30, load 1 → 14400 / 24 = 600 W.
        return voltage * voltage / coilResistance(resistance, load);
    }

    /** Truncate a continuous stress toward zero to a whole multiple of [anchor]. */
    public static double quantize(double stress, double anchor) {
        // The long cast truncates toward zero, so quantize(-140, 64) = -128. NaN becomes 0.
        return (long) (stress / anchor) * anchor;
    }

    /** Watts per used stress unit (the inverse of the efficiency coefficient). */
    public static double wattsPerUsedStress() {
        // Written as a literal equal to 1 / EFFICIENCY (1 / 0.8), not derived from it.
        return 1.25;
    }
}
