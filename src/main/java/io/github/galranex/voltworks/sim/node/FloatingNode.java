package io.github.galranex.voltworks.sim.node;

/** A circuit node; its voltage is what the network last solved (and the start of the next solve). */
public class FloatingNode implements IElectricNode {
    private int index = -1;
    private double voltage;

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public double getVoltage() {
        return voltage;
    }

    @Override
    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }
}
