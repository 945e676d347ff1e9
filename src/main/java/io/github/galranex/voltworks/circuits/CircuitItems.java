/*
 * Declares the mod's circuit-board items, the intermediate items for the sequenced BJT assembly,
 * and the acid etching fluid with its type, source and flowing forms, block and bucket. Fluid
 * types and fluids have their own deferred registers here, while the items and the acid block go
 * on the shared VoltworksItems and VoltworksBlocks registers. The acid entries point at each
 * other's holders through suppliers, so no entry needs another's value while the class loads. Only
 * the two fluid registers are attached to the event bus in register.
 */
package io.github.galranex.voltworks.circuits;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import io.github.galranex.voltworks.circuits.circuitboard.IncompleteCircuitItem;
import io.github.galranex.voltworks.circuits.fluid.AcidFluidType;
import io.github.galranex.voltworks.registry.VoltworksBlocks;
import io.github.galranex.voltworks.registry.VoltworksItems;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class CircuitItems {
    /**
     * Both registers use the "voltworks" namespace, so the acid type and fluids get ids such as
     * voltworks:acid.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "voltworks");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "voltworks");

    // Circuit board items
    public static final DeferredItem<Item> EMPTY_CIRCUIT = VoltworksItems.ITEMS.registerSimpleItem("empty_circuit");
    /**
     * Create's SequencedAssemblyItem stands for an item part-way through a sequenced assembly.
     */
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_UNETCHED_CIRCUIT = VoltworksItems.ITEMS.registerItem("incomplete_unetched_circuit", SequencedAssemblyItem::new);
    public static final DeferredItem<Item> UNETCHED_CIRCUIT = VoltworksItems.ITEMS.registerSimpleItem("unetched_circuit");
    public static final DeferredItem<IncompleteCircuitItem> INCOMPLETE_CIRCUIT = VoltworksItems.ITEMS.registerItem("incomplete_circuit", IncompleteCircuitItem::new);

    // Intermediate BJT assembly items
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_BJT_NPN = VoltworksItems.ITEMS.registerItem("incomplete_bjt_npn", SequencedAssemblyItem::new);
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_BJT_PNP = VoltworksItems.ITEMS.registerItem("incomplete_bjt_pnp", SequencedAssemblyItem::new);

    /// Etching fluid
    public static final DeferredHolder<FluidType, AcidFluidType> ACID_TYPE = FLUID_TYPES.register("acid", () -> new AcidFluidType(
            FluidType.Properties.create()
                    .descriptionId("fluid.voltworks.acid") // The name : fluid.YOURMOD.NAME
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL) // Sound is optional
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY) // Sound is optional
    ));
    /**
     * The source and flowing fluids each build their own Properties from acidProperties, but both
     * point at the same type, bucket and block holders.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> ACID = FLUIDS.register("acid", () -> new BaseFlowingFluid.Source(acidProperties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> ACID_FLOWING = FLUIDS.register("flowing_acid", () -> new BaseFlowingFluid.Flowing(acidProperties()));
    /**
     * The block copies water's block behaviour and drops nothing when broken; ACID.get() runs only
     * when the register calls the supplier.
     */
    public static final DeferredBlock<LiquidBlock> ACID_BLOCK = VoltworksBlocks.BLOCKS.register("acid", () -> new LiquidBlock(ACID.get(), BlockBehaviour.Properties.ofFullCopy(Blocks.WATER).noLootTable()));
    /**
     * Using a bucket leaves an empty bucket behind as the craft remainder, and acid buckets do not
     * stack.
     */
    public static final DeferredItem<BucketItem> ACID_BUCKET = VoltworksItems.ITEMS.registerItem("acid_bucket", (p) -> new BucketItem(ACID.get(), p.craftRemainder(Items.BUCKET).stacksTo(1)));

    // Hidden from creative tabs.
    public static final List<DeferredItem<?>> HIDDEN = List.of(
            INCOMPLETE_UNETCHED_CIRCUIT,
            INCOMPLETE_BJT_NPN, INCOMPLETE_BJT_PNP);

    /**
     * Holders can be passed here before their entries exist, because Properties keeps the holders
     * and does not resolve them yet.
     */
    private static BaseFlowingFluid.Properties acidProperties() {
        return new BaseFlowingFluid.Properties(ACID_TYPE, ACID, ACID_FLOWING).bucket(ACID_BUCKET).block(ACID_BLOCK);
    }

    /**
     * Attaches only the fluid type and fluid registers; the items and block registered above
     * belong to the shared registers.
     */
    public static void register(IEventBus modEventBus) {
        FLUID_TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
    }
}
