package io.github.galranex.voltworks.battery;

import io.github.galranex.voltworks.VoltworksConfig;

/**
 * Rechargeable cell parameters: capacity, bank multiplier, EMF and internal resistance as
 * functions of state of charge, comparator output and the power drawn through the source.
 */
public final class BatterySpec {
    private BatterySpec() {}

    /** Bank capacity multiplier using the configured bonus and cap. */
    public static double bankMultiplier(int size) {
        return bankMultiplier(size, VoltworksConfig.batteryBankBonus(), VoltworksConfig.batteryBankMaxMultiplier());
    }

    /**
     * Bank capacity multiplier: grows by {@code bonusPerDoubling} per doubling of
     * {@code size}, clamped to [1, {@code max}]; a single cell is exactly 1.
     */
    public static double bankMultiplier(int size, double bonusPerDoubling, double max) {
        if (size <= 1) {
            return 1;
        }
        // Log base 2 of size: with a bonus of 0.1, 8 cells give 1 + 0.1·3 = 1.3 before the clamp
        // to max.
        return Math.max(1, Math.min(max, 1 + bonusPerDoubling * Math.log(size) / Math.log(2)));
    }

    /** A whole bank's stored capacity: {@code size} cells' worth, boosted by the multiplier. */
    public static double bankCapacity(int size) {
        // max(1, size) keeps a non-positive size at one cell's capacity.
        return CAPACITY * Math.max(1, size) * bankMultiplier(size);
    }

    /** Usable stored energy per cell in W·h. */
    public static final double CAPACITY_WH = 1000.0;

    /** Usable stored energy per cell (J) — exactly 1000 Wh. */
    public static final double CAPACITY = 1000.0 * 3600.0;

    /** Charge fraction a new cell starts with. */
    public static final double INITIAL_SOC = 0.9;

    /** Cell EMF at full charge (V). */
    public static final double FULL_VOLTAGE = 300.0;

    /** Voltage scale k in V(soc) = (11.5 + 1.2·soc)·k. */
    public static final double SCALE = 23.62204724409449;
    /** Resistance floor (Ω) added to the exponential term. */
    public static final double FULL_RESISTANCE = 2.362204724409449;
    /** Upper clamp on a cell's internal resistance (Ω). */
    public static final double MAX_RESISTANCE = 236220.4724409449;

    /** Clamps a state of charge to [0, 1]. */
    public static double clampSoc(double soc) {
        return soc < 0 ? 0 : (soc > 1 ? 1 : soc);
    }

    /** EMF (V) at {@code energy} of {@code capacity} joules; zero when empty. */
    public static double voltage(double energy, double capacity) {
        if (energy <= 0 || capacity <= 0) return 0;
        // At full charge this is 12.7·k = 300 V, matching FULL_VOLTAGE; just above empty it is
        // 11.5·k ≈ 271.7 V, and 0 at empty.
        return (11.5 + 1.2 * clampSoc(energy / capacity)) * SCALE;
    }

    /** Internal resistance (Ω) at a fill fraction {@code soc}, divided among {@code size} cells. */
    public static double resistance(double soc, int size) {
        // Near full the exponential is negligible and r ≈ FULL_RESISTANCE; toward empty it grows
        // steeply, and at soc 0 the raw value exceeds MAX_RESISTANCE.
        double r = Math.min(MAX_RESISTANCE, Math.exp(-21.18323 * clampSoc(soc) + 10.58157) * SCALE + FULL_RESISTANCE);
        // Example: 2.36 Ω per cell gives 0.59 Ω for a 4-cell bank.
        return r / Math.max(1, size);
    }

    /**
     * Redstone level from the fill fraction: 0 when (nearly) empty, otherwise
     * {@code 1 + floor(fill·14)}.
     */
    public static int comparator(double energy, double capacity) {
        if (capacity <= 0) return 0;
        double fill = clampSoc(energy / capacity);
        // Fill 0.5 gives 8 and full gives 15; at fill ≤ 0.001 only the floor term counts, which is
        // 0.
        return (int) Math.floor(fill * 14) + (fill > 0.001 ? 1 : 0);
    }

    /**
     * Power (W) leaving the source through its internal resistance at the given terminal
     * voltage; negative while charging.
     */
    public static double energyOut(double emf, double resistance, double terminal) {
        // Zero or negative resistance reports no power instead of dividing by zero.
        if (resistance <= 0) return 0;
        // Example: EMF 300 V, 2 Ω and terminal 290 V give 5 A and 1500 W; terminal 310 V gives
        // −1500 W (charging).
        double current = (emf - terminal) / resistance;
        // With a live EMF the source's own power is EMF x current; an empty cell (EMF 0)
        // is credited at the terminal voltage instead.
        return emf > 0 ? emf * current : terminal * current;
    }
}
