/*
 * Measurement units with display symbols that turn numbers into chat text, either with a metric
 * prefix or plainly; both paths round through number to two decimals and drop trailing zeros.
 */
package io.github.galranex.voltworks.circuits;

import java.util.Locale;

import net.minecraft.network.chat.Component;

// in charge of being a front for the displays of units of measurement
public enum Unit {
    VOLTAGE("V"),
    CURRENT("A"),
    POWER("W"),
    RESISTANCE("Ω"),
    TEMPERATURE("°C"),
    ENERGY("J");

    private final String symbol;

    Unit(String symbol) {
        this.symbol = symbol;
    }

    public String symbol() {
        return symbol;
    }

    /**
     * The prefix is chosen by magnitude, so 0.0125 becomes 12.5 mV, 1500 becomes 1.5 kV, and zero
     * falls into the milli branch as 0 mV.
     */
    public Formatted formatWithPrefixes(double value) {
        var str = "";
        if (Math.abs(value) < 1) {
            str = number(value * 1e3) + " m" + symbol;
        } else if (Math.abs(value) < 1e3) {
            str = number(value) + " " + symbol;
        } else if (Math.abs(value) < 1e6) {
            str = number(value / 1e3) + " k" + symbol;
        } else {
            str = number(value / 1e6) + " M" + symbol;
        }
        return new Formatted(str);
    }

    // formats without fancy prefixes, e.g. just to 2 decimal places
    public Component format(double v) {
        return Component.literal(number(v) + " " + symbol);
    }

    private static String number(double v) {
        // Locale.ROOT keeps the decimal separator a dot, which the trimming below relies on; 3.50
        // ends as 3.5 and 3.00 as 3.
        String s = String.format(Locale.ROOT, "%.2f", v);
        if (s.contains(".")) {
            s = s.replaceAll("0+$", "");
            if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public record Formatted(String string) {
        public Component component() {
            return Component.literal(this.string);
        }
    }
}
