/*
 * Turns a Create shaft to an angle set by the control voltage, with coil power limiting how fast
 * it may turn. ServoDevice feeds sampled coil and control voltages into the two RMSHolders. Each
 * server tick turns coil power into a speed sample and reads the control target, while lazyTick
 * averages those samples into the cap maxSpeed and pushes changed readings to clients. A move
 * starts only when the servo is stopped, settled and the target has held for two ticks; it then
 * generates one fixed speed for a computed number of ticks, stops, and waits out a settle delay.
 * currentAngle jumps to the target when a move begins, so it holds the commanded position rather
 * than the turn in progress.
 */
package io.github.galranex.voltworks.servo;

import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.foundation.RMSHolder;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencedGearshiftBlockEntity;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencerInstructions;

import io.github.galranex.voltworks.motor.AbstractPGMotorBlockEntity;
import io.github.galranex.voltworks.registry.VoltworksBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ServoBlockEntity extends GeneratingKineticBlockEntity {

    public static final float MAX_SPEED = 32f; // max servo speed
    public static final float STRESS_CAPACITY = 32f; // su
    public static final double ON_RESISTANCE = 12.8; // ohms while turning
    public static final double IDLE_RESISTANCE = 64.0; // ohms while holding
    public static final int AVERAGING_TICKS = 5; // divisor for the summed speed samples

    /**
     * Filled by ServoDevice.postTick with one sample per microtick; tick and lazyTick read them
     * back through getSigned.
     */
    public final RMSHolder coilVoltage;
    public final RMSHolder controlVoltage;

    private float generatedSpeed; // signed Create input convention (0 when holding)
    private int currentAngle; // degrees, set when a move starts
    private int currentTarget; // degrees
    private int prevTarget; // degrees, to verify control is settled
    private int movingTicks; // ticks remaining, 0 = holding
    private int settleTicks; // ticks remaining, 0 = ready
    /**
     * Sum of per-tick coil speed samples since the last lazyTick, reset there after averaging.
     */
    private float speedSum;
    /**
     * Speed cap for the next move, never above MAX_SPEED; zero means no coil power was seen.
     */
    private float maxSpeed;
    /**
     * Last readings sent to clients, used to skip resyncs for small changes.
     */
    private double syncCoil;
    private double syncCtrl;

    public ServoBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        int window = 3 * CEEConfigs.server().simulationConfig.microTicks.get(); // 3 iterations
        coilVoltage = new RMSHolder(window);
        controlVoltage = new RMSHolder(window);
        // lazyTick runs every fourth tick, which sets how often maxSpeed is refreshed and readings
        // are synced.
        setLazyTickRate(4);
    }

    public ServoBlockEntity(BlockPos pos, BlockState state) {
        this(VoltworksBlockEntities.SERVO_BE.get(), pos, state);
    }

    public double coilResistance() {
        // The lower turning resistance is reported only while a move is generating speed.
        return generatedSpeed != 0 ? ON_RESISTANCE : IDLE_RESISTANCE;
    }

    /** Torque used for the coil's speed calculation. */
    public float torque() {
        return 480f;
    }

    /** Target angle (degrees) from the control voltage, +/-360 per +/-5V. */
    public int controlTarget() {
        // Maps the control reading linearly and clamps, e.g. 2.5 V gives 180, -1.25 V gives -90
        // and 7 V gives 504 clamped to 360; Math.round yields whole degrees.
        float deg = (float) controlVoltage.getSigned() / 5f * 360f;
        return Math.round(net.minecraft.util.Mth.clamp(deg, -360f, 360f));
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        // As in tick, the servo logic runs on the server and on virtual instances.
        if (level == null || level.isClientSide && !isVirtual())
            return;
        // Divides the sum by AVERAGING_TICKS, then caps, e.g. a sum of 100 gives 20 and a sum of
        // 200 gives 40 capped to 32.
        maxSpeed = Math.min(this.speedSum / AVERAGING_TICKS, MAX_SPEED);
        this.speedSum = 0;
        // Sync the readings (fed by ServoDevice).
        double coil = coilVoltage.getSigned();
        double ctrl = controlVoltage.getSigned();
        // 0.01 V of control is 0.72 degrees of target, hence the finer threshold than the coil's
        // 0.05 V.
        if (Math.abs(coil - syncCoil) > 0.05 || Math.abs(ctrl - syncCtrl) > 0.01) {
            syncCoil = coil;
            syncCtrl = ctrl;
            sendData();
        }
        // Losing coil power cuts a running move short by zeroing speed; movingTicks still counts
        // down in tick, so the settle period follows as usual.
        if (this.maxSpeed == 0f && generatedSpeed != 0) {
            generatedSpeed = 0;
            updateGeneratedRotation();
            notifyUpdate();
        }
    }

    @Override
    public void tick() {
        // Runs the servo logic on the server and on virtual instances.
        boolean server = level != null && (!level.isClientSide || isVirtual());
        if (server) {
            // coil power = u^2 / resistance
            double u = coilVoltage.getSigned();
            // One sample per tick from u squared over ON_RESISTANCE, e.g. 8 V gives 64 / 12.8 = 5,
            // which calculateSpeed converts with the fixed torque.
            this.speedSum += (float) AbstractPGMotorBlockEntity.calculateSpeed((u * u) / ON_RESISTANCE, torque());
            int ctrl = controlTarget();
            if (settleTicks > 0) {
                settleTicks--;
            }
            // Take a new target once the control is steady and the servo is stopped.
            if (movingTicks == 0 && settleTicks == 0 && prevTarget == ctrl && Math.abs(ctrl - currentAngle) >= 2)
                currentTarget = ctrl;
            // Kept every tick so the next tick can demand two identical readings in a row; with
            // the 2-degree dead band this stops noise from starting moves.
            prevTarget = ctrl;
        }
        // super.tick runs on both sides between the target update and the move logic, so clients
        // still process rotation but skip everything below.
        super.tick();
        if (!server)
            return;
        int rotation = currentTarget - currentAngle;
        int diff = Math.abs(rotation);
        if (diff < 1) {
            rotation = 0;
        }
        // While moving nothing else happens; at the end of the countdown the servo stops, clears
        // the sequence context and starts a 10-tick settle period that blocks new targets.
        if (movingTicks > 0) {
            if (--movingTicks == 0) {
                settleTicks = AVERAGING_TICKS * 2;
                generatedSpeed = 0;
                sequenceContext = null;
                updateGeneratedRotation();
                notifyUpdate();
            }
            return;
        }
        if (rotation != 0) {
            // Scales the angle error to a speed, clamps to plus or minus maxSpeed and truncates,
            // e.g. 90 degrees gives 300 clamped to 32 and 1 degree gives 3.33 truncated to 3; a
            // zero result, as when maxSpeed is below 1, leaves the target pending for a later
            // tick.
            generatedSpeed = (int)net.minecraft.util.Mth.clamp(rotation / 0.05f / 6f, -maxSpeed, maxSpeed);
            if (generatedSpeed == 0) {
                return;
            }
            // The TURN_ANGLE context carries rotation / generatedSpeed, e.g. 90 / 32 = 2.8125.
            sequenceContext = new SequencedGearshiftBlockEntity.SequenceContext(
                    SequencerInstructions.TURN_ANGLE, rotation / generatedSpeed);
            updateGeneratedRotation();
            notifyUpdate();
            currentAngle = currentTarget;
            // Duration is the angle over the per-tick angular speed plus AVERAGING_TICKS, e.g. 90
            // degrees at speed 32 (9.6 degrees per tick) gives 9 + 5 = 14 ticks.
            movingTicks = (int) (Math.abs(rotation / KineticBlockEntity.convertToAngular(generatedSpeed))) + AVERAGING_TICKS;
        }
    }

    @Override
    public float getGeneratedSpeed() {
        // Stored speed is in the servo's own frame; convertToDirection negates it for facings on
        // the negative axis direction.
        return convertToDirection(generatedSpeed, getBlockState().getValue(ServoBlock.FACING));
    }

    @Override
    public float calculateAddedStressCapacity() {
        // Fixed regardless of coil power; the value is also stored in lastCapacityProvided.
        this.lastCapacityProvided = STRESS_CAPACITY;
        return STRESS_CAPACITY;
    }

    @Override
    public int getFlickerScore() {
        return 0;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // settleTicks, the speed samples and maxSpeed are not saved, so after loading no new move
        // can start until a lazyTick has averaged fresh samples.
        tag.putFloat("GeneratedSpeed", generatedSpeed);
        tag.putInt("Angle", currentAngle);
        tag.putInt("Target", currentTarget);
        tag.putInt("MovingTicks", movingTicks);
        coilVoltage.write(tag, "Voltage");
        controlVoltage.write(tag, "ControlVoltage");
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        generatedSpeed = tag.getFloat("GeneratedSpeed");
        currentAngle = tag.getInt("Angle");
        // Data without a Target entry uses the angle so no move is pending, and prevTarget starts
        // equal to it as the steadiness baseline.
        currentTarget = tag.contains("Target") ? tag.getInt("Target") : currentAngle;
        prevTarget = currentTarget;
        movingTicks = tag.getInt("MovingTicks");
        coilVoltage.read(tag, "Voltage");
        controlVoltage.read(tag, "ControlVoltage");
    }

    @Override
    public boolean addToGoggleTooltip(java.util.List<net.minecraft.network.chat.Component> tooltip,
            boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        // Each line is indented by four spaces under the goggle header.
        tooltip.add(net.minecraft.network.chat.Component.literal("    ").append(
                net.minecraft.network.chat.Component.translatable("gui.goggles.voltworks.motor.voltage")
                        .withStyle(net.minecraft.ChatFormatting.GRAY)));
        tooltip.add(net.minecraft.network.chat.Component.literal("    ").append(
                net.minecraft.network.chat.Component.literal(String.format("%.1f V", coilVoltage.getSigned()))
                        .withStyle(net.minecraft.ChatFormatting.AQUA)));
        tooltip.add(net.minecraft.network.chat.Component.literal("    ").append(
                net.minecraft.network.chat.Component.translatable("gui.goggles.voltworks.servo.control")
                        .withStyle(net.minecraft.ChatFormatting.GRAY)));
        double ctrlV = controlVoltage.getSigned();
        tooltip.add(net.minecraft.network.chat.Component.literal("    ").append(
                net.minecraft.network.chat.Component
                        .translatable("gui.goggles.voltworks.servo.target",
                                String.format(java.util.Locale.ROOT, "%.2f", ctrlV), currentTarget)
                        .withStyle(net.minecraft.ChatFormatting.GREEN)));
        tooltip.add(net.minecraft.network.chat.Component.literal("    ").append(
                net.minecraft.network.chat.Component
                        .translatable("gui.goggles.voltworks.servo.angle", currentAngle)
                        .withStyle(net.minecraft.ChatFormatting.GREEN)));
        // Mirrors controlTarget's clamp: beyond 5 V the target stays at plus or minus 360.
        if (Math.abs(ctrlV) > 5.0)
            tooltip.add(net.minecraft.network.chat.Component.literal("    ").append(
                    net.minecraft.network.chat.Component.translatable("gui.goggles.voltworks.servo.over_range")
                            .withStyle(net.minecraft.ChatFormatting.RED)));
        // Returning true marks that this block added goggle lines.
        return true;
    }
}
