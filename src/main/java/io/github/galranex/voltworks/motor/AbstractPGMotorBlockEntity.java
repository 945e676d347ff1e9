package io.github.galranex.voltworks.motor;

import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.foundation.CEELang;
import com.george_vi.electroenergetics.foundation.RMSHolder;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared block-entity logic for the parallel-generation motors: RMS voltage
 * averaging, converting the accumulated voltage into the Create stress the
 * motor draws, and goggle readouts. Subclasses decide what happens with the
 * resulting electrical stress.
 */
public abstract class AbstractPGMotorBlockEntity extends GeneratingKineticBlockEntity {

    /**
     * Divisor applied to the accumulated per-tick stress in electricalStress.
     */
    public static final int AVERAGING_TICKS = 5;
    public static final float CONVERSION_CONSTANT = 94.24778f;
    public static final float STRESS_CAPACITY = 64f;
    /**
     * torque() = 64 × 15 = 960.
     */
    public static final float TORQUE_FOR_STRESS = 15f;
    /** Minimum load fraction and the load used before any network update is seen. */
    public static final float MIN_LOAD = (float) MotorPower.MIN_LOAD;

    public final RMSHolder voltage;

    /** Live load fraction from the kinetic network; starts at the minimum load. */
    protected float load = MIN_LOAD;
    protected float stressSum;

    protected AbstractPGMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // The RMS window is three times the configured micro-tick count, read from server config
        // at construction.
        voltage = new RMSHolder(3 * CEEConfigs.server().simulationConfig.microTicks.get());
        // stressSum is flushed on every lazy tick, i.e. every 4 ticks.
        setLazyTickRate(4);
    }

    public static int maxRPM() {
        return AllConfigs.server().kinetics.maxRotationSpeed.get();
    }

    /** Available torque, fixed. */
    public float torque() {
        return STRESS_CAPACITY * TORQUE_FOR_STRESS;
    }

    /** Rotational speed needed to deliver [power] at [torque]. */
    public static double calculateSpeed(double power, double torque) {
        // Example: calculateSpeed(960, 960) returns CONVERSION_CONSTANT.
        return power / torque * CONVERSION_CONSTANT;
    }

    /** Configured motor resistance, or the default when the config is not available. */
    public static double motorResistance() {
        try {
            return CEEConfigs.server().resistanceValues.motorResistance.get();
        } catch (RuntimeException | LinkageError e) {
            return MotorPower.DEFAULT_MOTOR_RESISTANCE; // config not loaded yet -> default R
        }
    }

    /** Effective coil resistance at the current load. */
    public double coilResistance() {
        return MotorPower.coilResistance(motorResistance(), load);
    }

    /** Power drawn from the windings: U² / coilResistance at the current load. */
    public double inputPower() {
        return MotorPower.inputPower(voltage.getSigned(), motorResistance(), load);
    }

    // --- mechanical model: continuous electrical -> mechanical conversion ---

    /**
     * Mechanical stress derived from the stress accumulated since the last lazy
     * tick (P = U²/R per tick), averaged and quantized to whole steps.
     */
    protected float electricalStress() {
        // Example: stressSum 700 → 700 / 5 = 140 → 2 whole steps of 64 = 128.
        return quantizeStress(stressSum / AVERAGING_TICKS);
    }

    /** Truncate a continuous stress value to a whole multiple of the stress capacity. */
    public static float quantizeStress(double stress) {
        return (float) MotorPower.quantize(stress, STRESS_CAPACITY);
    }

    @Override
    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        super.updateFromNetwork(maxStress, currentStress, networkSize);
        float old = load;
        // A zero max stress gives MIN_LOAD instead of dividing by zero. Otherwise the ratio is
        // clamped to [0.05, 1].
        load = maxStress != 0 ? Mth.clamp(currentStress / maxStress, MIN_LOAD, 1f) : MIN_LOAD;
        // Clients are resynced only when load moves by more than 0.01.
        if (Math.abs(old - load) > 0.01f)
            sendData();
    }

    /**
     * Accumulate the signed rated stress for the current voltage into
     * {@link #stressSum} once per tick on the server (or in a virtual world).
     */
    @Override
    public void tick() {
        if (level != null && (!level.isClientSide || isVirtual())) {
            double u = voltage.getSigned();
            // ratedStress is non-negative, so signum carries the voltage's direction. A zero
            // voltage adds nothing.
            stressSum += (float) (MotorPower.ratedStress(u, motorResistance()) * Math.signum(u));
        }
        super.tick();
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        // Read before the reset below. The reset happens on every side, but the result is only
        // handed on for the server or a virtual world.
        float newStress = electricalStress();
        stressSum = 0;
        if (level != null && (!level.isClientSide || isVirtual()))
            onElectricalStress(newStress);
    }

    /** Handle the freshly computed electrical stress for this motor flavour. */
    protected abstract void onElectricalStress(float newStress);

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        voltage.write(tag, "Voltage");
        // Load is synced so the client tooltip's inputPower uses the live load.
        tag.putFloat("Load", load);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        voltage.read(tag, "Voltage");
        // A tag without Load keeps the current value, which is MIN_LOAD on a fresh entity.
        if (tag.contains("Load")) load = tag.getFloat("Load");
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);

        tooltip.add(Component.literal("    ")
                .append(Component.translatable("gui.goggles.voltworks.motor.voltage").withStyle(ChatFormatting.GRAY)));
        tooltip.add(Component.literal("    ").append(Component.literal(String.format("%.1f V", voltage.getSigned()))
                .withStyle(ChatFormatting.AQUA)));

        CEELang.builder().translate("gui.goggles.energy_consumption")
                .style(ChatFormatting.GRAY).forGoggles(tooltip);
        // Power is rounded to whole watts before formatting.
        CEELang.builder().add(CEELang.formatPower(Math.round(inputPower())))
                .style(ChatFormatting.AQUA)
                .space().add(CEELang.translate("gui.goggles.at_current_load")
                        .style(ChatFormatting.DARK_GRAY))
                .forGoggles(tooltip, 1);

        return true;
    }

    // This block does not track flicker; always reports no score.
    public int getFlickerScore() {
        return 0;
    }
}
