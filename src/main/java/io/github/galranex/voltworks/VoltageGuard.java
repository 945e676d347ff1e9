package io.github.galranex.voltworks;

/**
 * Bounds checks that keep runaway voltages and powers out of the rest of the
 * simulation.
 */
public final class VoltageGuard {

    /** Largest voltage magnitude treated as a real level. */
    public static final double MAX_SANE_VOLTAGE = 1e4;

    private VoltageGuard() {}

    /**
     * Whether a voltage is finite and no larger in magnitude than
     * {@link #MAX_SANE_VOLTAGE}.
     */
    public static boolean isSane(double v) {
        // NaN and both infinities fail isFinite before the magnitude test. Exactly 1e4 in either
        // sign still counts as sane.
        return Double.isFinite(v) && Math.abs(v) <= MAX_SANE_VOLTAGE;
    }

    /**
     * Ohm's law: {@code vSq / r}. Returns 0 when the squared voltage is not
     * finite, negative or above {@code MAX_SANE_VOLTAGE} squared, and when the
     * result is not finite.
     */
    public static double powerFromSq(double vSq, double resistance) {
        // The upper bound is MAX_SANE_VOLTAGE squared, 1e8.
        if (!Double.isFinite(vSq) || vSq < 0 || vSq > MAX_SANE_VOLTAGE * MAX_SANE_VOLTAGE) return 0;
        // A zero resistance gives infinity, or NaN when vSq is also 0. The check below turns both
        // into 0.
        double p = vSq / resistance;
        return Double.isFinite(p) ? p : 0;
    }
}
