// Stand-in for Electro Energetics' CEELang (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.foundation;

import com.george_vi.electroenergetics.ElectroEnergetics;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A small text builder; keys are looked up under the host mod's namespace. */
public final class CEELang {
    private CEELang() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder translate(String key, Object... args) {
        return builder().translate(key, args);
    }

    /** Watts with a unit prefix, e.g. 1500 -> "1.5 kW". */
    public static Builder formatPower(double watts) {
        double a = Math.abs(watts);
        String s = a >= 1e6 ? String.format(Locale.ROOT, "%.1f MW", watts / 1e6)
                : a >= 1e3 ? String.format(Locale.ROOT, "%.1f kW", watts / 1e3)
                : String.format(Locale.ROOT, "%.0f W", watts);
        return builder().text(s);
    }

    public static class Builder {
        private MutableComponent component;

        private Builder append(Component c) {
            if (component == null) component = Component.empty().append(c);
            else component.append(c);
            return this;
        }

        public Builder text(String text) {
            return append(Component.literal(text));
        }

        public Builder translate(String key, Object... args) {
            return append(Component.translatable(ElectroEnergetics.ID + "." + key, args));
        }

        public Builder add(Builder other) {
            return append(other.component());
        }

        public Builder add(Component other) {
            return append(other);
        }

        public Builder space() {
            return text(" ");
        }

        public Builder style(ChatFormatting format) {
            component().withStyle(format);
            return this;
        }

        public MutableComponent component() {
            if (component == null) component = Component.empty();
            return component;
        }

        public void forGoggles(List<? super MutableComponent> tooltip) {
            forGoggles(tooltip, 0);
        }

        /** Adds the text as a goggle line, indented by {@code indents} levels. */
        public void forGoggles(List<? super MutableComponent> tooltip, int indents) {
            tooltip.add(Component.literal(" ".repeat(4 + indents)).append(component()));
        }
    }
}
