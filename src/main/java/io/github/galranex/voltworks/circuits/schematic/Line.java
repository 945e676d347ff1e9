/*
 * Straight segment flagged vertical or not, with a position and a start and end.
 */
package io.github.galranex.voltworks.circuits.schematic;

public record Line(boolean vertical, int position, int start, int end) {
}
