// Stand-in for Electro Energetics' WireType (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** A kind of wire: its resistance per block, limits, items and look. */
public class WireType {

    public enum WireRenderType {
        SOLID, CUTOUT, TRANSLUCENT
    }

    /** A wire type that has a dyed variant for each colour. */
    public interface Dyeable {
        WireType getDyed(DyeColor color);
    }

    private final PartialModel model;
    private final Supplier<Double> resistance;
    private final Supplier<Item> droppedItem;
    private final Supplier<Item> spoolItem;
    private final Supplier<Double> maxInsulationVoltage;
    private final Supplier<Double> maxTemperature;
    private final double insulationResistance;
    private final Supplier<Integer> maxLength;
    private final WireRenderType renderType;
    private final boolean decorative;
    private final boolean scaleLast;

    protected WireType(Builder b) {
        this.model = b.model;
        this.resistance = b.resistance;
        this.droppedItem = b.droppedItem;
        this.spoolItem = b.spoolItem;
        this.maxInsulationVoltage = b.maxInsulationVoltage;
        this.maxTemperature = b.maxTemperature;
        this.insulationResistance = b.insulationResistance;
        this.maxLength = b.maxLength;
        this.renderType = b.renderType;
        this.decorative = b.decorative;
        this.scaleLast = b.scaleLast;
    }

    /** Resistance per block of length (ohms). */
    public double getResistance() {
        return resistance.get();
    }




    public double getMaxLength() {
        return maxLength.get();
    }

    /** The spool item this wire is laid from. */
    public Item getSpooledItem() {
        Item item = spoolItem.get();
        return item == null ? Items.AIR : item;
    }

    /** The loose wire item a cut wire drops. */
    public Item getDrops() {
        Item item = droppedItem.get();
        return item == null ? Items.AIR : item;
    }

    public boolean isDecorative() {
        return decorative;
    }

    public boolean shouldScaleLast() {
        return scaleLast;
    }

    public PartialModel getModel() {
        return model;
    }

    public RenderType renderType() {
        return switch (renderType) {
            case SOLID -> RenderType.solid();
            case CUTOUT -> RenderType.cutout();
            case TRANSLUCENT -> RenderType.translucent();
        };
    }

    public static class Builder {
        private final PartialModel model;
        private Supplier<Double> resistance = () -> 0.01;
        private Supplier<Item> droppedItem = () -> Items.AIR;
        private Supplier<Item> spoolItem = () -> Items.AIR;
        private Supplier<Double> maxInsulationVoltage = () -> Double.POSITIVE_INFINITY;
        private Supplier<Double> maxTemperature = () -> Double.POSITIVE_INFINITY;
        private double insulationResistance = Double.POSITIVE_INFINITY;
        private Supplier<Integer> maxLength = () -> 16;
        private WireRenderType renderType = WireRenderType.SOLID;
        private boolean decorative;
        private boolean scaleLast = true;

        public Builder(PartialModel model) {
            this.model = model;
        }

        public Builder resistance(Supplier<Double> perBlock) {
            this.resistance = perBlock;
            return this;
        }

        public Builder droppedItem(Supplier<? extends Item> item) {
            this.droppedItem = item::get;
            return this;
        }

        public Builder spoolItem(Supplier<? extends Item> item) {
            this.spoolItem = item::get;
            return this;
        }

        public Builder maxInsulationVoltage(Supplier<Double> volts) {
            this.maxInsulationVoltage = volts;
            return this;
        }

        public Builder maxTemperature(Supplier<Double> temperature) {
            this.maxTemperature = temperature;
            return this;
        }

        public Builder insulationResistance(double ohms) {
            this.insulationResistance = ohms;
            return this;
        }

        public Builder maxLength(Supplier<Integer> blocks) {
            this.maxLength = blocks;
            return this;
        }

        public Builder renderType(WireRenderType type) {
            this.renderType = type;
            return this;
        }

        public Builder decorative() {
            this.decorative = true;
            return this;
        }

        public Builder scaleLast(boolean scaleLast) {
            this.scaleLast = scaleLast;
            return this;
        }

        public WireType build() {
            return new WireType(this);
        }
    }
}
