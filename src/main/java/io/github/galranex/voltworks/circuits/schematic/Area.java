/*
 * Rectangle given by two corner points, (x1, y1) and (x2, y2).
 */
package io.github.galranex.voltworks.circuits.schematic;

public record Area(int x1, int y1, int x2, int y2) {
}
