/*
 * Declares every Voltworks block as a deferred entry keyed by name, and each supplier builds its
 * block with its hardness, sound and rendering settings only when the block registry fires. The
 * four reels share CableReelBlock and differ only by constructor flags. The first boolean is true
 * for cord reels and false for cable reels, and a second true marks the small variants. The
 * factory light and its glow block both compute light as POWER times five from
 * FactoryLightBlock.POWER, so both states must declare that property; a POWER of 2 gives light
 * level 10.
 */
package io.github.galranex.voltworks.registry;

import io.github.galranex.voltworks.battery.BatteryBlock;
import io.github.galranex.voltworks.board.BoardBlock;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableBlock;
import io.github.galranex.voltworks.cord.PowerStripBlock;
import io.github.galranex.voltworks.cord.SocketBlock;
import io.github.galranex.voltworks.light.FactoryLightBlock;
import io.github.galranex.voltworks.light.FactoryLightGlowBlock;
import io.github.galranex.voltworks.motor.ConstantSpeedMotorBlock;
import io.github.galranex.voltworks.reel.CableReelBlock;
import io.github.galranex.voltworks.servo.ServoBlock;
import io.github.galranex.voltworks.solar.SolarPanelBearingBlock;
import io.github.galranex.voltworks.solar.SolarPanelBlock;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All of Voltworks' blocks.
 */
public final class VoltworksBlocks { private VoltworksBlocks() {}

    /**
     * createBlocks returns the block-specific register whose entries are DeferredBlock holders,
     * which also act as item-like values. Calling get() on any holder before registration has run
     * throws, so other static initialisers may keep a holder but must defer get() into a supplier,
     * as VoltworksBlockEntities does.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("voltworks");

    // ==================== Circuit Boards ====================

    /** Placed circuit board. */
    public static final DeferredBlock<BoardBlock> BOARD = BLOCKS.register("circuit_board",
        () -> new BoardBlock(BlockBehaviour.Properties.of()
            .strength(0.5f).sound(SoundType.METAL).noOcclusion()));

    // ==================== Tools ====================

    public static final DeferredBlock<CircuitDesignTableBlock> DESIGN_TABLE = BLOCKS.register("circuit_design_table",
        () -> new CircuitDesignTableBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE).noOcclusion()));

    // ==================== Devices ====================

    public static final DeferredBlock<ServoBlock> SERVO = BLOCKS.register("servo",
        () -> new ServoBlock(BlockBehaviour.Properties.of()
            .strength(1.5f).sound(SoundType.METAL).noOcclusion().requiresCorrectToolForDrops()));

    // ==================== Cord devices ====================

    /** Wall socket. */
    public static final DeferredBlock<SocketBlock> SOCKET = BLOCKS.register("socket",
        () -> new SocketBlock(BlockBehaviour.Properties.of()
            .strength(1.0f).sound(SoundType.METAL).noOcclusion()));

    /** Power strip. */
    public static final DeferredBlock<PowerStripBlock> POWER_STRIP = BLOCKS.register("power_strip",
        () -> new PowerStripBlock(BlockBehaviour.Properties.of()
            .strength(1.0f).sound(SoundType.METAL).noOcclusion()));

    // ==================== Cable reels ====================

    /** Cord reel. */
    public static final DeferredBlock<CableReelBlock> CORD_REEL = BLOCKS.register("cord_reel",
        () -> new CableReelBlock(BlockBehaviour.Properties.of()
            .strength(1.5f).sound(SoundType.WOOD).noOcclusion(), true));
    /** Cable reel. */
    public static final DeferredBlock<CableReelBlock> CABLE_REEL = BLOCKS.register("cable_reel",
        () -> new CableReelBlock(BlockBehaviour.Properties.of()
            .strength(1.5f).sound(SoundType.WOOD).noOcclusion(), false));
    /** Small variant of the cord reel. */
    public static final DeferredBlock<CableReelBlock> SMALL_CORD_REEL = BLOCKS.register("small_cord_reel",
        () -> new CableReelBlock(BlockBehaviour.Properties.of()
            .strength(1.5f).sound(SoundType.WOOD).noOcclusion(), true, true));
    /** Small variant of the cable reel. */
    public static final DeferredBlock<CableReelBlock> SMALL_CABLE_REEL = BLOCKS.register("small_cable_reel",
        () -> new CableReelBlock(BlockBehaviour.Properties.of()
            .strength(1.5f).sound(SoundType.WOOD).noOcclusion(), false, true));

    // ==================== Motors ====================

    public static final DeferredBlock<ConstantSpeedMotorBlock> CONSTANT_SPEED_MOTOR = BLOCKS.register("constant_speed_motor",
        () -> new ConstantSpeedMotorBlock(BlockBehaviour.Properties.of()
            .strength(1.5f).sound(SoundType.METAL).noOcclusion().requiresCorrectToolForDrops()));

    // ==================== Sources ====================

    public static final DeferredBlock<SolarPanelBlock> SOLAR_PANEL = BLOCKS.register("solar_panel",
        () -> new SolarPanelBlock(BlockBehaviour.Properties.of()
            .strength(1.0f).sound(SoundType.METAL).noOcclusion()));

    /**
     * The name "solar_panel_bearing" is reused for a block entity type, a simulated device type
     * and a Create contraption type in the sibling registries. requiresCorrectToolForDrops makes
     * the block drop its loot only when mined with a tool its tags accept. The battery below is
     * the only block here without noOcclusion, and the only one whose blast resistance (6.0)
     * differs from its hardness (2.0).
     */
    public static final DeferredBlock<SolarPanelBearingBlock> SOLAR_PANEL_BEARING = BLOCKS.register("solar_panel_bearing",
        () -> new SolarPanelBearingBlock(BlockBehaviour.Properties.of()
            .strength(1.5f).sound(SoundType.METAL).noOcclusion().requiresCorrectToolForDrops()));

    // ==================== Storage ====================

    public static final DeferredBlock<BatteryBlock> BATTERY = BLOCKS.register("battery",
        () -> new BatteryBlock(BlockBehaviour.Properties.of()
            .strength(2.0f, 6.0f).sound(SoundType.NETHERITE_BLOCK)));

    // ==================== Loads ====================

    /** Factory light; its light level is five times its POWER value. */
    public static final DeferredBlock<FactoryLightBlock> FACTORY_LIGHT = BLOCKS.register("factory_light",
        () -> new FactoryLightBlock(BlockBehaviour.Properties.of()
            .strength(1.0f).sound(SoundType.METAL).noOcclusion()
            .lightLevel(s -> s.getValue(FactoryLightBlock.POWER) * 5)));

    /**
     * Glow block belonging to {@link #FACTORY_LIGHT}: replaceable, air-like, without collision
     * or loot, destroyed when pushed, and lit by the same POWER value.
     */
    public static final DeferredBlock<FactoryLightGlowBlock> FACTORY_LIGHT_GLOW = BLOCKS.register("factory_light_glow",
        () -> new FactoryLightGlowBlock(BlockBehaviour.Properties.of()
            .replaceable().noCollission().noOcclusion().noLootTable().air().randomTicks()
            .pushReaction(PushReaction.DESTROY)
            .lightLevel(s -> s.getValue(FactoryLightBlock.POWER) * 5)));

    /**
     * Hooks BLOCKS onto the mod event bus, and it must run during mod construction, before the
     * block registry event. Otherwise every holder above stays unbound, and
     * VoltworksBlockEntities, which builds its types from these blocks, fails when its suppliers
     * call get().
     */
    public static void register(IEventBus bus) { BLOCKS.register(bus); }
}
