package io.github.galranex.voltworks.sim.special;

import io.github.galranex.voltworks.sim.AbstractElectricWire;
import io.github.galranex.voltworks.sim.Stamp;
import io.github.galranex.voltworks.sim.node.IElectricNode;

/**
 * A triode after Koren's model, from plate (a) to cathode (b), controlled by the grid:
 * {@code E1 = Vpk/kp · ln(1 + exp(kp·(1/mu + Vgk/sqrt(kvb + Vpk²))))}, {@code Ip = E1^ex / kg1 · (1 + sgn E1)}.
 * The cathode emits at most the saturation current, which a cold heater sets to zero:
 * {@code I = Is·(1 − exp(−Ip/Is))}.
 */
public class ElectronTubeWire extends AbstractElectricWire {
    private static final double G_LEAK = 1e-12;
    private final IElectricNode grid;
    private final double mu;
    private final double kg1;
    private final double kp;
    private final double kvb;
    private final double ex;
    private double saturationCurrent;

    public ElectronTubeWire(float mu, float kg1, float kp, float kvb, float ex, float saturationCurrent,
                            IElectricNode plate, IElectricNode cathode, IElectricNode grid) {
        super(plate, cathode);
        this.grid = grid;
        this.mu = mu;
        this.kg1 = kg1;
        this.kp = kp;
        this.kvb = kvb;
        this.ex = ex;
        this.saturationCurrent = saturationCurrent;
    }

    public void setSaturationCurrent(float saturationCurrent) {
        this.saturationCurrent = Math.max(0, saturationCurrent);
    }

    private static double softplus(double x) {
        return x > 30 ? x + Math.log1p(Math.exp(-x)) : Math.log1p(Math.exp(x));
    }

    /** Koren plate current without the emission limit. */
    public static double korenCurrent(double vpk, double vgk, double mu, double kp, double kvb, double ex, double kg1) {
        double e1 = vpk / kp * softplus(kp * (1 / mu + vgk / Math.sqrt(kvb + vpk * vpk)));
        return e1 <= 0 ? 0 : 2 * Math.pow(e1, ex) / kg1;
    }

    /** The kg1 that makes the tube pass {@code current} at the given plate and grid voltages. */
    public static float calculateKg1(float vpk, float vgk, float mu, float kp, float kvb, float ex, float current) {
        return (float) (korenCurrent(vpk, vgk, mu, kp, kvb, ex, 1) / current);
    }

    private double plateCurrent(double vpk, double vgk) {
        if (broken || saturationCurrent <= 0) return 0;
        double ip = korenCurrent(vpk, vgk, mu, kp, kvb, ex, kg1);
        return saturationCurrent * -Math.expm1(-ip / saturationCurrent);
    }

    @Override
    public boolean isNonLinear() {
        return true;
    }

    @Override
    public void stamp(Stamp stamp) {
        double vk = b.getVoltage();
        double vpk = a.getVoltage() - vk;
        double vgk = grid.getVoltage() - vk;
        double i0 = plateCurrent(vpk, vgk);
        double hp = 1e-6 * (1 + Math.abs(vpk)), hg = 1e-6 * (1 + Math.abs(vgk));
        double gp = (plateCurrent(vpk + hp, vgk) - plateCurrent(vpk - hp, vgk)) / (2 * hp);
        double gm = (plateCurrent(vpk, vgk + hg) - plateCurrent(vpk, vgk - hg)) / (2 * hg);
        // I ≈ i0 + gp·(Vpk − vpk) + gm·(Vgk − vgk), flowing plate to cathode
        stamp.conductance(a, b, gp + G_LEAK);
        stamp.transconductance(a, b, grid, b, gm);
        stamp.current(a, b, i0 - gp * vpk - gm * vgk);
    }

    @Override
    protected double computeCurrent() {
        double vk = b.getVoltage();
        return plateCurrent(a.getVoltage() - vk, grid.getVoltage() - vk) + G_LEAK * (a.getVoltage() - vk);
    }
}
