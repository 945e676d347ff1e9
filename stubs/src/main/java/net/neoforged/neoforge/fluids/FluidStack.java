// Stand-in for NeoForge's FluidStack (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.fluids;

import net.minecraft.world.level.material.Fluid;

/** An amount of one fluid. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }


    public int getAmount() {
        return amount;
    }


    public boolean isEmpty() {
        return fluid == null || amount <= 0;
    }
}
