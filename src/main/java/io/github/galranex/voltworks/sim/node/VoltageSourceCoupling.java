package io.github.galranex.voltworks.sim.node;

import org.jetbrains.annotations.Nullable;

/**
 * An ideal voltage source with a series resistance between {@code plus} and {@code minus} (null is ground). Its
 * unknown is the current flowing from the plus node into the source; its row reads
 * {@code V+ − V− − r·i = E}. A source feeding a load therefore has a negative current.
 */
public class VoltageSourceCoupling implements INode {
    public final IElectricNode plus;
    public final @Nullable IElectricNode minus;
    private final double seriesResistance;
    private double voltage;
    private double current;
    private int index = -1;

    public VoltageSourceCoupling(IElectricNode plus, @Nullable IElectricNode minus, double seriesResistance, float voltage) {
        this.plus = plus;
        this.minus = minus;
        this.seriesResistance = seriesResistance;
        this.voltage = voltage;
    }

    public double getSeriesResistance() {
        return seriesResistance;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }
}
