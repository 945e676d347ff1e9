/*
 * Turns an assembled panel contraption about the bearing's axis to follow the sun, and keeps the
 * panel plane's irradiance and the series/parallel split for the electrical side. A right-click
 * only sets a flag; the next server tick turns it into assemble(), which lifts the blocks into a
 * ControlledContraptionEntity, and after a load the entity reattaches itself through attach().
 * Each running server tick clamps the series count, finds the turn that best faces the sun, moves
 * the angle at most TURN_RATE toward it and recomputes irradiance for the turned normal. Only the
 * server changes state; clients receive it through sendData.
 */
package io.github.galranex.voltworks.solar;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.IControlContraption;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import io.github.galranex.voltworks.registry.VoltworksBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A bearing that carries solar panels and turns them toward the sun. While running it keeps the
 * panel plane's irradiance ({@link SolarPhysics}) for {@link SolarPanelBearingDevice}; the panels are
 * wired {@link #series} in series and {@link #parallel} strings in parallel.
 */
public class SolarPanelBearingBlockEntity extends KineticBlockEntity implements IControlContraption {
    /** Fastest turn, degrees per tick. */
    public static final float TURN_RATE = 1f;

    /** Plane-of-array irradiance (W/m²), ambient temperature (°C) and last terminal voltage. */
    public double irradiance;
    /**
     * NaN means not yet sampled: tick fills it once from SolarPhysics.ambientTemp, and it is not
     * written to NBT, so it is sampled again after a load.
     */
    public double ambient = Double.NaN;
    public double lastVoltage;
    public int series = 1;
    /**
     * Derived each tick as panels / series, at least 1: e.g. 7 panels at series 3 give 2 strings.
     */
    public int parallel = 1;

    protected SolarPanelBearingScrollBehaviour seriesBox;
    protected ControlledContraptionEntity movedContraption;
    protected boolean running;
    protected float angle;
    protected float prevAngle;
    private boolean assembleNextTick;
    /**
     * Ticks left before the sun and sky visibility checks are redone; each check resets it to 10
     * to 50, and assembly sets it to 0 so the first tick checks.
     */
    private int rayDelay;
    private float sunVisibility = 1f;
    private boolean skyVisible = true;

    public SolarPanelBearingBlockEntity(BlockPos pos, BlockState state) {
        super(VoltworksBlockEntities.SOLAR_PANEL_BEARING_BE.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        seriesBox = new SolarPanelBearingScrollBehaviour(this);
        behaviours.add(seriesBox);
    }

    public boolean isRunning() {
        return running;
    }

    /** Angle for rendering; {@code partialTicks} - 1 lies between last tick's angle and this one's. */
    public float getInterpolatedAngle(float partialTicks) {
        // Extrapolates past this tick's angle by the last step: prevAngle 10, angle 11 and
        // partialTicks 0.5 give 11.5.
        return angle + (angle - prevAngle) * partialTicks;
    }

    /** Right-click: assemble on the next tick, or release the panels if running. */
    public void toggleAssembly() {
        if (running)
            disassemble();
        else
            assembleNextTick = true;
    }

    private Direction facing() {
        return getBlockState().getValue(SolarPanelBearingBlock.FACING);
    }

    protected void assemble() {
        if (level == null || level.isClientSide)
            return;
        Direction facing = facing();
        SolarPanelBearingContraption contraption = new SolarPanelBearingContraption(facing);
        // A failed or throwing assembly leaves the bearing stopped; the flag is already cleared,
        // so another right-click is needed.
        try {
            if (!contraption.assemble(level, worldPosition))
                return;
        } catch (Exception e) {
            return;
        }
        contraption.removeBlocksFromWorld(level, BlockPos.ZERO);
        movedContraption = ControlledContraptionEntity.create(level, this, contraption);
        // The entity sits one block in front of the bearing, the same block the visibility checks
        // are made from.
        BlockPos anchor = worldPosition.relative(facing);
        movedContraption.setPos(anchor.getX(), anchor.getY(), anchor.getZ());
        movedContraption.setRotationAxis(facing.getAxis());
        level.addFreshEntity(movedContraption);
        running = true;
        // Starting from 0 means the panels begin in their built orientation and then turn toward
        // the sun at TURN_RATE.
        angle = prevAngle = 0;
        rayDelay = 0;
        sendData();
    }

    /** Puts the panels back into the world and stops. */
    public void disassemble() {
        if (!running && movedContraption == null)
            return;
        angle = prevAngle = 0;
        if (movedContraption != null) {
            // The angle is reset before the entity places its blocks back.
            movedContraption.setAngle(0);
            movedContraption.disassemble();
        }
        movedContraption = null;
        running = false;
        irradiance = 0;
        sendData();
    }

    @Override
    public void tick() {
        super.tick();
        // Recorded before the client return, so clients also keep the previous angle for
        // interpolation while angle itself arrives by sync.
        prevAngle = angle;
        if (level == null || level.isClientSide)
            return;
        if (assembleNextTick) {
            assembleNextTick = false;
            assemble();
        }
        if (!running)
            return;
        // After loading, the contraption entity attaches itself on its first tick.
        if (movedContraption == null)
            return;
        if (!movedContraption.isAlive()
                || !(movedContraption.getContraption() instanceof SolarPanelBearingContraption contraption)) {
            // The panels were taken away some other way.
            movedContraption = null;
            running = false;
            irradiance = 0;
            sendData();
            return;
        }
        if (Double.isNaN(ambient))
            ambient = SolarPhysics.ambientTemp(level, worldPosition);
        int panels = Math.max(1, contraption.panelCount());
        // The scroll value is clamped to 1..panel count, so a string never needs more panels than
        // exist.
        series = Mth.clamp(seriesBox.series(), 1, panels);
        parallel = Math.max(1, panels / series);

        Direction face = contraption.collectingFace();
        // With no collecting face the normal is zero: bestAngle returns 0, beam is 0 and only
        // diffuse and half the reflected part remain.
        Vec3 normal0 = face == null ? Vec3.ZERO : Vec3.atLowerCornerOf(face.getNormal());
        Vec3 sun = sunVector();
        // Below the horizon the target is 0, so the panels turn back to rest overnight.
        float target = sun.y > 0 ? bestAngle(normal0, sun) : 0;
        // Wrapping picks the shorter way round: angle -170 and target 170 give delta 20, not 340.
        float delta = Mth.wrapDegrees(target - angle);
        angle += Mth.clamp(delta, -TURN_RATE, TURN_RATE);
        movedContraption.setAngle(angle);
        irradiance = computeIrradiance(rotate(normal0, angle), sun);
        // Besides assembly changes, clients are updated once every 20 game ticks.
        if (level.getGameTime() % 20 == 0)
            sendData();
    }

    private Vec3 sunVector() {
        double a = level.getSunAngle(0);
        // Sun angle 0 gives straight up (0, 1, 0); the sun moves in the x-y plane.
        return new Vec3(-Math.sin(a), Math.cos(a), 0);
    }

    /** The panel plane's normal after turning {@code degrees} around the bearing's positive axis, as the contraption turns. */
    private Vec3 rotate(Vec3 v, float degrees) {
        // Rotating about the positive axis keeps the sign convention the same as bestAngle's.
        Vec3 k = Vec3.atLowerCornerOf(Direction.get(Direction.AxisDirection.POSITIVE, facing().getAxis()).getNormal());
        double r = Math.toRadians(degrees);
        double cos = Math.cos(r), sin = Math.sin(r);
        // Rodrigues' rotation around the unit axis k.
        return v.scale(cos).add(k.cross(v).scale(sin)).add(k.scale(k.dot(v) * (1 - cos)));
    }

    /** The turn around the axis that points the panel normal closest to the sun. */
    private float bestAngle(Vec3 normal0, Vec3 sun) {
        Vec3 k = Vec3.atLowerCornerOf(Direction.get(Direction.AxisDirection.POSITIVE, facing().getAxis()).getNormal());
        // Both vectors are projected onto the plane normal to the axis; atan2 of the signed sine
        // and the cosine gives the signed turn from n to s. For axis z, normal up and sun angle
        // 30°, it returns 30.
        Vec3 n = normal0.subtract(k.scale(k.dot(normal0)));
        Vec3 s = sun.subtract(k.scale(k.dot(sun)));
        // A normal or sun lying along the axis cannot be improved by turning.
        if (n.lengthSqr() < 1e-9 || s.lengthSqr() < 1e-9)
            return 0;
        return (float) Math.toDegrees(Math.atan2(k.dot(n.cross(s)), n.dot(s)));
    }

    /** Irradiance on the turned panel plane, as a fixed panel computes it. */
    private double computeIrradiance(Vec3 normal, Vec3 sun) {
        double m = SolarPhysics.airMass(level);
        if (m == Double.POSITIVE_INFINITY || sun.y <= 0)
            return 0;
        double cloudFactor = 1 - SolarPhysics.cloudCover(level);
        // Air mass 1 gives 0.7 of SOLAR_CONSTANT.
        double direct = SolarPhysics.SOLAR_CONSTANT * Math.pow(0.7, Math.pow(m, 0.678));
        BlockPos anchor = worldPosition.relative(facing());
        if (rayDelay-- <= 0) {
            sunVisibility = SolarPhysics.sunVisibility(level, anchor);
            skyVisible = SolarPhysics.skyVisible(level, anchor);
            rayDelay = 10 + level.random.nextInt(41);
        }
        // The incidence cosine is clamped, so light on the back of the panel adds nothing.
        double beam = direct * sunVisibility * cloudFactor * Math.max(0, sun.dot(normal));
        double diffuse = 0, reflected = 0;
        if (skyVisible) {
            diffuse = SolarPhysics.DIFFUSE_FRAC * sun.y * direct * cloudFactor;
            // The factor is 0 for a panel facing straight up, 0.5 vertical and 1 facing down.
            reflected = SolarPhysics.ALBEDO_FRAC * sun.y * direct * cloudFactor * ((1 - normal.y) / 2);
        }
        return beam + diffuse + reflected;
    }

    // IControlContraption

    @Override
    public boolean isAttachedTo(AbstractContraptionEntity contraption) {
        // Identity comparison: only the entity this bearing created or was attached to counts.
        return movedContraption == contraption;
    }

    @Override
    public void attach(ControlledContraptionEntity contraption) {
        movedContraption = contraption;
        // This is how a loaded bearing gets its entity back, since movedContraption is not saved.
        running = true;
        if (level != null && !level.isClientSide)
            sendData();
    }

    @Override
    public void onStall() {
        if (level != null && !level.isClientSide)
            sendData();
    }

    @Override
    public boolean isValid() {
        return !isRemoved();
    }

    @Override
    public BlockPos getBlockPosition() {
        return worldPosition;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putBoolean("Running", running);
        tag.putFloat("Angle", angle);
        tag.putDouble("Irradiance", irradiance);
        tag.putInt("Series", series);
        tag.putInt("Parallel", parallel);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        running = tag.getBoolean("Running");
        angle = tag.getFloat("Angle");
        // Client packets leave prevAngle alone, so rendering moves smoothly from the old angle to
        // the synced one.
        if (!clientPacket)
            prevAngle = angle;
        irradiance = tag.getDouble("Irradiance");
        // A missing tag reads as 0, which is raised to 1.
        series = Math.max(1, tag.getInt("Series"));
        parallel = Math.max(1, tag.getInt("Parallel"));
        super.read(tag, registries, clientPacket);
    }
}
