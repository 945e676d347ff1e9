package io.github.galranex.voltworks.reel;

/** Pure cable-reel rules, kept free of Minecraft types so they can be unit-tested. */
public final class ReelMath {

    private ReelMath() {
    }

    /** Number of steps on the fill-level indicator. */
    public static final int FILL_LEVELS = 4;

    /** Extra distance past the wire's total length before the line counts as overstretched. */
    public static final double BREAK_GIVE = 1.0;

    /**
     * Shared tolerance so values that differ only by floating-point rounding still compare equal
     * at the limits.
     */
    public static final double EPS = 1.0E-6;

    /** The 0..4 fill-level indicator for a spool holding {@code stored} of {@code capacity} blocks. */
    public static int fillLevel(double stored, double capacity) {
        // Anything up to 0.05 blocks counts as empty, so a rounding leftover never shows a lit
        // step.
        if (stored <= 0.05) {
            return 0;
        }
        // Guards the division below; a spool with no capacity but some wire shows as full.
        if (capacity <= EPS) {
            return FILL_LEVELS;
        }
        // Subtracting EPS keeps exact quarters from rounding up: 5 of 10 gives 0.5 * 4 = 2, so
        // level 2, while 5.1 of 10 gives level 3. The clamp keeps any non-empty spool at least at
        // step 1.
        int level = (int) Math.ceil(stored / capacity * FILL_LEVELS - EPS);
        return Math.max(1, Math.min(FILL_LEVELS, level));
    }

    /** Can a spool of {@code spoolLength} take another {@code pulled} blocks of wire
     * without growing past {@code capacity}? */
    public static boolean canLoad(double stored, double pulled, double spoolLength, double capacity) {
        return stored + pulled + spoolLength <= capacity + EPS;
    }

    /**
     * Blocks of wire a reel pulls from its stored total when a line {@code distance}
     * blocks long is attached: the line plus a small sag slack, capped at the stored
     * wire. Returns {@code -1} when the distance is not positive or exceeds the stored wire.
     */
    public static double pullLength(double distance, double stored) {
        // A distance within EPS above the stored wire still counts as reachable.
        if (distance <= 0 || distance > stored + EPS) {
            return -1.0;
        }
        // Example: a 4-block line adds 0.2 slack and pulls 4.2, but never more than is stored.
        return Math.min(stored, distance + slack(distance));
    }

    /** Sag allowance a pulled line keeps between its endpoints, in blocks. */
    public static double slack(double distance) {
        // 5% of the distance, reaching the 0.5 cap at 10 blocks; negative distances give no slack.
        return Math.min(0.5, Math.max(0.0, distance) * 0.05);
    }

    /**
     * Wire length to draw between the two plugs: the real endpoint distance plus the
     * pull slack, capped at {@code total}.
     */
    public static double followLength(double distance, double total) {
        return Math.max(0.0, Math.min(total, Math.max(0.0, distance) + slack(distance)));
    }

    /** The end is farther away than the wire can reach, give included. */
    public static boolean overstretched(double distance, double total) {
        return distance > total + BREAK_GIVE;
    }

    /** How many blocks one wire bundle is worth. */
    public static double blocksPerItem(double spoolLength, int wiresPerSpool) {
        // The divisor is at least 1, so zero or negative wiresPerSpool counts as one wire.
        return spoolLength / Math.max(1, wiresPerSpool);
    }

    /** How many whole bundles {@code blocks} of wire is worth. */
    public static int itemsFor(double blocks, double spoolLength, int wiresPerSpool) {
        if (blocks <= EPS) {
            return 0;
        }
        // The EPS nudge lets 2.9999999 bundles' worth count as 3 whole bundles.
        return (int) Math.floor(blocks / blocksPerItem(spoolLength, wiresPerSpool) + EPS);
    }

    /** Scale that brings a point {@code distance} out back within {@code reach}; 1 when already in reach. */
    public static double reachScale(double distance, double reach) {
        if (distance <= Math.max(reach, 0.0) + EPS) {
            return 1.0;
        }
        return Math.max(reach, 0.0) / distance;
    }
}
