package io.github.galranex.voltworks.cord;

import io.github.galranex.voltworks.reel.ReelMath;

/**
 * Cord length math: how far a connection may stretch, how much rope to lay,
 * and snap detection.
 */
public final class CordReach {

	/**
	 * Extra distance beyond the laid length that is tolerated before a pair snaps.
	 */
	public static final double SNAP_SLACK = 6.0;

	private CordReach() {
	}

	/** May an endpoint planted at this distance hold a connection needing {@code reach}? */
	public static boolean fits(double distance, double reach) { return distance <= reach + ReelMath.EPS; }

	/** Rope length for a connection: actual distance plus sag slack, capped at the held reach. */
	public static double laidLength(double distance, double reach) {
		// The cap at reach comes before the 0.05 floor, so a reach below 0.05 still yields 0.05.
		return Math.max(0.05, Math.min(reach, distance + ReelMath.slack(distance)));
	}

	/**
	 * Reach granted for a remembered length {@code memory} (or null): the
	 * memory is kept whenever it still covers the laid rope, otherwise the
	 * laid length is used.
	 */
	public static double reachOf(Double memory, double laid) {
		// The 1E-6 tolerance keeps a memory equal to the laid length despite rounding. A null
		// memory always yields the laid length.
		return memory != null && memory >= laid - ReelMath.EPS ? memory : laid;
	}

	/**
	 * Should a pair snap? Only while the other end is plugged and the
	 * distance exceeds the length by more than {@link #SNAP_SLACK}.
	 */
	public static boolean snaps(double distance, double length, boolean otherHeld) {
		// With length 10, a pair snaps only past distance 16, and never while the other end is
		// loose.
		return otherHeld && distance > length + SNAP_SLACK;
	}
}
