package io.github.galranex.voltworks.client;

import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Which footprint pads mark polarity: pads whose short text is "+"/"P" or "-"/"N", or,
 * as a fallback for two-pad footprints, node index 0 as + and node index 1 as −.
 */
public final class PolarityMarks {
    /** The plus marking color — positive polarity. */
    public static final int POSITIVE = 0xFFFF5A5A;
    /** The minus marking color — negative polarity. */
    public static final int NEGATIVE = 0xFF5AA8FF;

    private PolarityMarks() {}

    /**
     * The footprint's polarity pads, each paired with its positive-ness ({@code true} for
     * +/P, {@code false} for −/N). If no pad carries such a short text, the pads are
     * marked by node order instead; an empty result means no marking is shown.
     */
    public static List<Map.Entry<Point, Boolean>> marks(ComponentFootprint fp) {
        var marked = new ArrayList<Map.Entry<Point, Boolean>>();
        // Result order follows the pad map's iteration order.
        for (var pad : fp.getPads().entrySet()) {
            var text = pad.getValue().shortText();
            if (text == null) continue;
            var s = text.getString();
            // "+" must match exactly, while "P" also accepts "p"; the same holds for "-" and "N"
            // below.
            if (s.equals("+") || s.equalsIgnoreCase("P")) {
                marked.add(Map.entry(pad.getKey(), true));
            } else if (s.equals("-") || s.equalsIgnoreCase("N")) {
                marked.add(Map.entry(pad.getKey(), false));
            }
        }
        // The fallback runs only when no pad matched at all, so a footprint with a lone "+" pad
        // yields one mark, not two.
        if (marked.isEmpty()) return byNodeOrder(fp);
        return marked;
    }

    private static List<Map.Entry<Point, Boolean>> byNodeOrder(ComponentFootprint fp) {
        var marked = new ArrayList<Map.Entry<Point, Boolean>>();
        // Only exactly two pads qualify; any other count gives an empty list.
        if (fp.getPads().size() != 2) return marked;
        Point plus = null, minus = null;
        for (var pad : fp.getPads().entrySet()) {
            if (pad.getValue().nodeIndex() == 0) plus = pad.getKey();
            else if (pad.getValue().nodeIndex() == 1) minus = pad.getKey();
        }
        // If both pads share a node index, one side stays null and nothing is marked.
        if (plus != null && minus != null) {
            marked.add(Map.entry(plus, true));
            marked.add(Map.entry(minus, false));
        }
        return marked;
    }
}
