package io.github.galranex.voltworks.circuits.schematic;

/** A cell on the board grid (or inside a footprint). */
public record Point(int x, int y) {
    public Point offset(int dx, int dy) {
        return new Point(x + dx, y + dy);
    }
}
