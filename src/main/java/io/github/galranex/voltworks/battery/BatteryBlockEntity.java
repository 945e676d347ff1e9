package io.github.galranex.voltworks.battery;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import io.github.galranex.voltworks.registry.VoltworksBlockEntities;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Battery storage data. Cells can be grouped into a box-shaped <b>bank</b> whose
 * <b>controller</b> is the most-negative (x, y, z) member; the controller holds the bank's
 * size ({@code sizeX × sizeY × sizeZ}) and its whole stored energy, and only the
 * controller's {@link BatteryDevice} sources the bank's voltage into the solver.
 */
public class BatteryBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /** Controller cell; {@code null} when this cell IS the controller (the common case). */
    @Nullable
    private BlockPos controller;
    /** Bank footprint in cells (1 for a single battery). Meaningful on the controller BE only. */
    private int sx = 1, sy = 1, sz = 1;

    /** Stored energy (J); for a bank it lives on the controller. */
    double energy = BatterySpec.CAPACITY * BatterySpec.INITIAL_SOC;

    /** Last solve-reported terminal power (W); >0 discharging, <0 charging. */
    double power;

    /**
     * Energy and power at the last client sync. Energy starts at -1, below any stored energy, so
     * the first check compares against a value no cell holds.
     */
    private double syncedEnergy = -1;
    private double syncedPower;

    public BatteryBlockEntity(BlockPos pos, BlockState state) {
        super(VoltworksBlockEntities.BATTERY_BE.get(), pos, state);
    }

    // --- bank topology -------------------------------------------------------------------

    /** This cell's controller (itself for non-bank cells and the controller). */
    public BlockPos controllerPos() {
        // A null controller means this cell is its own controller, so every cell resolves to some
        // position.
        return controller == null ? worldPosition : controller;
    }

    public boolean isController() {
        // A controller equal to this cell's own position also counts, so a self-reference read
        // back from NBT still makes this cell the controller.
        return controller == null || controller.equals(worldPosition);
    }

    /** The controller BE — null when unloaded, missing, or no longer a battery. */
    @Nullable
    public BatteryBlockEntity controllerBE() {
        if (isController()) {
            return this;
        }
        // The isLoaded check keeps the lookup out of unloaded chunks; a missing level, or a block
        // at that position that is no longer a battery, gives null.
        return level != null && level.isLoaded(controller)
                && level.getBlockEntity(controller) instanceof BatteryBlockEntity be ? be : null;
    }

    public int sizeX() { return sx; }
    public int sizeY() { return sy; }
    public int sizeZ() { return sz; }
    public int size() { return sx * sy * sz; }

    /**
     * This cell's stored energy. Meaningful on plain cells and the bank controller; for a
     * non-controller member use {@link #controllerBE()} (its storage lives there).
     */
    public double energy() { return energy; }

    /** Capacity of this cell's bank — single-cell capacity for non-bank cells. */
    public double capacity() {
        // Reads this cell's own size fields; setBank gives members the same footprint as their
        // controller.
        return BatterySpec.bankCapacity(size());
    }

    /**
     * Whether this cell is a formed member of a valid bank: its controller is loaded,
     * formed, really a controller, and its footprint contains this cell.
     */
    public boolean validBank() {
        if (!formed) {
            return false;
        }
        BatteryBlockEntity c = controllerBE();
        if (c == null || !c.formed || !c.isController()) {
            return false;
        }
        BlockPos o = c.worldPosition;
        BlockPos p = worldPosition;
        // The footprint is half-open from the controller: with the controller at x=0 and sx=2,
        // cells at x=0 and x=1 are inside and x=2 is not.
        return p.getX() >= o.getX() && p.getX() < o.getX() + c.sx
                && p.getY() >= o.getY() && p.getY() < o.getY() + c.sy
                && p.getZ() >= o.getZ() && p.getZ() < o.getZ() + c.sz;
    }

    /**
     * THIS cell's share of energy. Unformed cells and controllers without a valid bank
     * report their own energy; a valid member reads an equal share of its controller's
     * bank energy; any other member reports zero.
     */
    public double cellEnergy() {
        if (!formed) {
            return energy;
        }
        BatteryBlockEntity c = validBank() ? controllerBE() : null;
        if (c == null) {
            // If a formed cell's bank fails validation, only a controller keeps its own energy;
            // setBank zeroes members, so they report 0.
            return isController() ? energy : 0;
        }
        // Equal split: a 2-cell bank holding 7.2e6 J reports 3.6e6 J per cell.
        return c.energy / c.size();
    }

    /** Called on formation/disassembly to set this cell's bank geometry + stored energy. */
    void setBank(BlockPos origin, int sx, int sy, int sz, double energy) {
        // immutable() keeps a mutable position passed in from changing the stored controller
        // later.
        this.controller = origin.equals(worldPosition) ? null : origin.immutable();
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
        // The size fields must be set before this clamp because capacity() reads them; members
        // hold 0 since bank energy lives on the controller.
        this.energy = isController() ? Math.min(energy, capacity()) : 0;
        this.formed = true;
        if (!isController()) {
            // Only the controller's device writes power, so a member would otherwise keep its last
            // reading.
            this.power = 0;
        }
        sync();
    }

    /** Makes this cell a standalone one-cell bank holding {@code energy}. */
    void makeSingle(double energy) {
        setBank(worldPosition, 1, 1, 1, energy);
    }

    // --- simulation glue -----------------------------------------------------------------

    /** Called by the device postTick with the integrated energy and terminal power (controller only). */
    void setEnergyFromSim(double energy, double power) {
        this.energy = energy;
        this.power = power;
        setChanged();
    }

    /** Syncs to clients once energy or power moved noticeably since the last sync. */
    void syncIfChanged() {
        // Thresholds are 1e-4 of capacity (360 J for a single 3.6e6 J cell) or 0.05 W.
        if (Math.abs(energy - syncedEnergy) > capacity() * 1e-4 || Math.abs(power - syncedPower) > 0.05) {
            sync();
        }
    }

    /** Marks the BE changed and sends its current state to clients. */
    void sync() {
        setChanged();
        // Recording the values here lets syncIfChanged measure drift from the last actual send,
        // whatever triggered it.
        this.syncedEnergy = energy;
        this.syncedPower = power;
        // Only the server sends block updates; on the client this only marks the BE changed.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Shared one-decimal formatting for tooltips. */
    public static String fmt(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        BatteryBlockEntity c = controllerBE();
        if (c == null) {
            c = this; // controller not reachable — show this cell alone
        }
        double cap = c.capacity();
        // Colour bands: above 25% green, above 5% gold, otherwise red.
        double soc = cap <= 0 ? 0 : BatterySpec.clampSoc(c.energy / cap);
        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName()));

        // Energies are stored in joules (1000 Wh = 3.6e6 J) but every player-facing readout shows W·h.
        tooltip.add(Component.literal(" ").append(Component.translatable(
                "voltworks.battery.goggles.charge",
                String.format(Locale.ROOT, "%.1f", soc * 100.0), fmt(c.energy / 3600.0), fmt(cap / 3600.0))
                .withStyle(soc > 0.25 ? ChatFormatting.GREEN
                        : soc > 0.05 ? ChatFormatting.GOLD : ChatFormatting.RED)));

        if (c.size() > 1) {
            tooltip.add(Component.literal(" ").append(Component.translatable(
                    "voltworks.battery.goggles.bank", c.sx, c.sy, c.sz, c.size())
                    .withStyle(ChatFormatting.GRAY)));
            // The bonus is the multiplier minus 1, so 1.3 reads as 30%; bonuses under 0.1% are
            // hidden.
            double bonus = BatterySpec.bankMultiplier(c.size()) - 1.0;
            if (bonus > 0.001) {
                tooltip.add(Component.literal(" ").append(Component.translatable(
                        "voltworks.battery.goggles.bonus", String.format(Locale.ROOT, "%.0f", bonus * 100.0))
                        .withStyle(ChatFormatting.GRAY)));
            }
        }
        tooltip.add(Component.literal(" ").append(Component.translatable(
                "voltworks.battery.goggles.voltage", String.format(Locale.ROOT, "%.1f",
                        BatterySpec.voltage(c.energy, cap))).withStyle(ChatFormatting.GRAY)));
        // Below 0.05 W the bank shows as idle, the same step syncIfChanged uses; positive power is
        // discharging.
        if (Math.abs(c.power) >= 0.05) {
            tooltip.add(Component.literal(" ").append(Component.translatable(
                    c.power > 0 ? "voltworks.battery.goggles.discharging" : "voltworks.battery.goggles.charging",
                    fmt(Math.abs(c.power))).withStyle(c.power > 0 ? ChatFormatting.GOLD : ChatFormatting.AQUA)));
        }
        return true;
    }

    // --- NBT -----------------------------------------------------------------------------

    /** Set once this cell has been given bank geometry via {@link #setBank}. */
    boolean formed;

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putDouble("Energy", energy);
        tag.putBoolean("Formed", formed);
        if (controller != null) {
            tag.put("Controller", NbtUtils.writeBlockPos(controller));
        }
        // Size is written for every cell, so members restore the same footprint as their
        // controller.
        tag.putIntArray("Size", new int[] {sx, sy, sz});
        tag.putDouble("Power", power);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Captured before the fields are overwritten, so the client can tell whether the
        // controller or size changed.
        BlockPos oldController = controllerPos();
        int oldSize = size();
        energy = tag.getDouble("Energy");
        formed = tag.getBoolean("Formed");
        // A missing Controller tag reads as null, which makes this cell its own controller.
        controller = NbtUtils.readBlockPos(tag, "Controller").orElse(null);
        var s = tag.getIntArray("Size");
        // A Size array of any other length keeps the current footprint; each axis is at least 1.
        if (s.length == 3) {
            sx = Math.max(1, s[0]);
            sy = Math.max(1, s[1]);
            sz = Math.max(1, s[2]);
        }
        power = tag.getDouble("Power");
        // Clamped only after Size is read, because capacity() depends on it; NaN or infinite
        // energy loads as 0.
        energy = Double.isFinite(energy) ? Math.max(0, Math.min(capacity(), energy)) : 0;
        // On the client, a changed bank controller or size triggers an immediate re-render.
        if (level != null && level.isClientSide && (!oldController.equals(controllerPos()) || oldSize != size())) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
        }
    }

    // --- client sync (chunk load, block updates) ------------------------------------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Clients get the same fields as a save, so chunk-load and block-update syncs restore the
        // full bank state.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so block updates carry that same tag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
