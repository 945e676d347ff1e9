package io.github.galranex.voltworks.sim.node;

/** A node whose unknown is its voltage against ground. */
public interface IElectricNode extends INode {
    double getVoltage();

    void setVoltage(double voltage);
}
