/*
 * Describes a terminal's box, given in sixteenths and stored in block units, with a name, a color
 * and a precomputed centre. withColor and offset return new boxes and leave the original
 * unchanged. getSize gives the longest edge.
 */
package io.github.galranex.voltworks.circuits.components;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class TerminalBoundingBox {
    public static final Component CONNECTOR = Component.translatable("voltworks.terminal.connector");

    public static final int GRAY = 0x808080;
    public static final int RED = 0xE03030;

    private final Component name;
    private final Vec3 min, max;
    private final Vec3 origin;
    private int color = GRAY;

    public TerminalBoundingBox(Component name,
                               double x1, double y1, double z1,
                               double x2, double y2, double z2
    ) {
        // Divides by 16, so corners 4 and 12 become 0.25 and 0.75, giving an origin of 0.5.
        this(name, new Vec3(x1 / 16.0, y1 / 16.0, z1 / 16.0), new Vec3(x2 / 16.0, y2 / 16.0, z2 / 16.0));
    }

    private TerminalBoundingBox(Component name, Vec3 min, Vec3 max) {
        this.name = name;
        this.min = min;
        this.max = max;
        // Midpoint of the two corners, computed once per box.
        this.origin = min.add(max).scale(0.5);
    }

    public TerminalBoundingBox withColor(int color) {
        // Copies the box so the original keeps its color.
        TerminalBoundingBox box = new TerminalBoundingBox(name, min, max);
        box.color = color;
        return box;
    }

    public TerminalBoundingBox offset(double x, double y, double z) {
        TerminalBoundingBox box = new TerminalBoundingBox(name, min.add(x, y, z), max.add(x, y, z));
        box.color = this.color;
        return box;
    }

    public Component getName() {
        return name;
    }

    public Vec3 getOrigin() {
        return origin;
    }

    public double getSize() {
        // Longest edge; a box of 2 by 4 by 1 sixteenths gives 0.25.
        return Math.max(max.x - min.x, Math.max(max.y - min.y, max.z - min.z));
    }

    public int getColor() {
        return color;
    }
}
