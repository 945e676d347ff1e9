/*
 * Mirrors a circuit board device's authoritative state into a block entity, then renders it and
 * reports it through goggles. Each server tick hands pending or carried schematics to the
 * BoardDevice at this position. It adopts the device's full tag whenever the schematic version
 * differs, and forwards every polled state delta to players tracking the chunk. applyFull rebuilds
 * the schematic, baked circuit, temperatures, burnt parts, light, terminals and interactables,
 * while applyState patches properties in place only for a matching version. Clients receive the
 * same tag through the update tag or the menu buffer.
 */
package io.github.galranex.voltworks.board;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.circuitboard.BakedCircuit;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.components.IComponentGoggleInformation;
import io.github.galranex.voltworks.circuits.components.IInteractableComponent;
import io.github.galranex.voltworks.circuits.components.TerminalBoundingBox;
import io.github.galranex.voltworks.circuits.editor.IMenuContent;
import io.github.galranex.voltworks.circuits.schematic.BoardContext;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.ISchematicHolder;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalUnit;
import io.github.galranex.voltworks.client.ClientHooks;
import io.github.galranex.voltworks.network.BoardSchematicPayload;
import io.github.galranex.voltworks.network.BoardStatePayload;
import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BoardBlockEntity extends BlockEntity implements
        BoardContext, IHaveGoggleInformation, ISchematicHolder, IMenuContent {

    /**
     * One entry per interactable component, holding its shape bounds and whether it opens a client
     * screen; the contraption click handler treats screen parts differently.
     */
    public record Interactable(UUID uuid, AABB box, boolean clientScreen) {}

    /**
     * Replaced wholesale by applyFull, so a rename made through setSchematicName lasts only until
     * the next full tag arrives.
     */
    private CircuitSchematic schematic = new CircuitSchematic();
    private @Nullable BakedCircuit baked;
    /**
     * Indexed by position against baked.thermalUnits; the lengths need not match.
     */
    private float[] temperatures = new float[0];
    /**
     * Indices into schematic.components(); kept so applyState can detect an unchanged burnt set.
     */
    private int[] burntIndices = new int[0];
    private List<TerminalBoundingBox> terminals = List.of();
    private List<Interactable> interactables = List.of();
    private int burnt;
    private int light;
    /**
     * Starts at -1, and the carried preview also uses -1, so the device's next full tag with a
     * different version is adopted.
     */
    private int version = -1;
    /**
     * Edits waiting for the next server tick to be queued on the device; saved as "Pending" so
     * they survive an unload.
     */
    private @Nullable CompoundTag pendingSchematic;
    /**
     * Schematic read from the block's own NBT, queued repeatedly until the device holds components
     * or the retry window ends.
     */
    private @Nullable CompoundTag carriedSchematic;
    /**
     * Last device seen, so a different device instance gets the carried schematic immediately
     * instead of waiting for the next 20-tick slot.
     */
    private @Nullable BoardDevice carriedDevice;
    private int carriedTries;

    public BoardBlockEntity(BlockPos pos, BlockState state) {
        super(VoltworksBlockEntities.BOARD_BE.get(), pos, state);
    }

    // BoardContext

    @Override
    public @Nullable Level level() {
        return level;
    }

    @Override
    public BlockPos pos() {
        return worldPosition;
    }

    @Override
    public Vec3 toWorld(Vec3 local) {
        // Orientation comes from the current block state, so results follow any rotation change.
        return BoardBlock.toWorld(getBlockState(), worldPosition, local);
    }

    // ISchematicHolder

    public void setSchematic(CompoundTag schematicTag) {
        // Copied so later changes to the caller's tag cannot alter what gets queued; setChanged
        // lets the pending tag reach the save.
        pendingSchematic = schematicTag.copy();
        setChanged();
    }

    @Override
    public CircuitSchematic getSchematic() {
        return schematic;
    }

    @Override
    public void setSchematic(CircuitSchematic schematic) {
        // Serializing needs registries, so without a level the call does nothing.
        if (level != null)
            setSchematic(schematic.serializeNbt(level.registryAccess()));
    }

    @Override
    public @NotNull String getSchematicName() {
        String name = schematic.getName();
        // Maps a null name to an empty string to keep the non-null contract.
        return name == null ? "" : name;
    }

    @Override
    public void setSchematicName(String name) {
        schematic.setName(name);
    }

    public @Nullable BakedCircuit baked() {
        return baked;
    }

    /** Terminal boxes of the baked circuit. */
    public List<TerminalBoundingBox> terminals() {
        return terminals;
    }

    /** Ids and bounding boxes of interactable components, and whether each opens a client screen. */
    public List<Interactable> interactables() {
        return interactables;
    }

    public int version() {
        return version;
    }

    public int light() {
        return light;
    }

    public int burnt() {
        return burnt;
    }

    public float[] temperatures() {
        return temperatures;
    }

    // Adopting authoritative state

    public void applyFull(CompoundTag tag, HolderLookup.Provider registries) {
        version = tag.getInt("Version");
        // A parse failure falls back to an empty schematic so the rest of the state is still
        // applied.
        try {
            schematic = CircuitSchematic.fromNbt(registries, tag.getCompound("Schematic"));
        } catch (RuntimeException e) {
            Voltworks.LOGGER.warn("Failed to read board schematic at {}", worldPosition, e);
            schematic = new CircuitSchematic();
        }
        // Rebuilt before temperatures are applied, because applyTemperatures pushes values into
        // baked.thermalUnits.
        baked = BakedCircuit.from(schematic, this);
        ListTag list = tag.getList("Temperatures", Tag.TAG_FLOAT);
        float[] temps = new float[list.size()];
        for (int i = 0; i < temps.length; i++)
            temps[i] = list.getFloat(i);
        applyTemperatures(temps);
        // Applied after the schematic swap so the destroyed flags land on the new component
        // objects.
        applyBurnt(tag.getIntArray("Burnt"));
        light = tag.getInt("Light");
        var inter = new ArrayList<Interactable>();
        for (var placed : schematic.components()) {
            if (placed.component instanceof IInteractableComponent interactable) {
                inter.add(new Interactable(placed.uuid, interactable.getShape(placed).bounds(), interactable.hasClientScreen(placed)));
            }
        }
        // Immutable copies, so callers of terminals() and interactables() hold a stable snapshot
        // until the next rebuild.
        terminals = List.copyOf(this.baked.terminals);
        interactables = List.copyOf(inter);
        modelChanged();
    }

    /** Drops the cached quads and, on the client, requests a model data update and re-render. */
    private void modelChanged() {
        // Clearing quads forces a rebuild, and the bumped modelVersion lets holders of older data
        // notice. On the server only these fields change.
        quads = null;
        modelVersion++;
        if (level != null && level.isClientSide) {
            requestModelDataUpdate();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                Block.UPDATE_IMMEDIATE);
        }
    }

    /**
     * Applies a delta in place when its version is still current; returns whether the board's
     * model changed.
     */
    public boolean applyState(BoardStatePayload state, HolderLookup.Provider registries) {
        // Deltas address components by index within one schematic version, so a delta for any
        // other version is dropped whole and nothing changes.
        if (state.version() != version)
            return false;
        boolean modelChanged = false;
        var components = schematic.components();
        for (var change : state.changes()) {
            // Out-of-range component indices are skipped rather than failing the whole delta.
            if (change.component() < 0 || change.component() >= components.size())
                continue;
            var placed = components.get(change.component());
            ResourceLocation modelBefore = placed.component.getModelId(placed);
            // A value the entry rejects skips only that change; stateUpdated and the model check
            // then do not run for it.
            try {
                placed.getEntry(change.property()).read(registries, change.value());
            } catch (IllegalArgumentException e) {
                continue;
            }
            placed.stateUpdated();
            // Only a change of the component's model id counts; other property changes leave the
            // cached quads in place.
            modelChanged |= !modelBefore.equals(placed.component.getModelId(placed));
        }
        // A null array means temperatures are unchanged.
        if (state.temperatures() != null)
            applyTemperatures(state.temperatures());
        // Any change to the burnt set counts as a model change, since destroyed parts render
        // differently.
        if (state.burnt() != null && !Arrays.equals(state.burnt(), burntIndices)) {
            applyBurnt(state.burnt());
            modelChanged = true;
        }
        // Light is taken from every current delta, even when nothing else changed.
        light = state.light();
        if (modelChanged)
            modelChanged();
        return modelChanged;
    }

    private void applyTemperatures(float[] temps) {
        temperatures = temps;
        if (baked == null)
            return;
        // Example: 3 temperatures and 5 units update the first 3 units only, and the other 2 keep
        // their values.
        int n = Math.min(temps.length, baked.thermalUnits.size());
        for (int i = 0; i < n; i++)
            baked.thermalUnits.get(i).setTemperature(temps[i]);
    }

    private void applyBurnt(int[] indices) {
        burntIndices = indices;
        var components = schematic.components();
        // All flags are cleared first so parts missing from the new list become intact again.
        for (var placed : components)
            placed.destroyed = false;
        for (int i : indices)
            if (i >= 0 && i < components.size())
                components.get(i).destroyed = true;
        // Counts every index, including skipped ones: [1, 9] on a 4-component board marks one part
        // but sets burnt to 2.
        burnt = indices.length;
    }

    // Sync tags

    public CompoundTag writeClient(HolderLookup.Provider registries) {
        // Writes the same keys applyFull reads, so this tag can be fed straight back into
        // applyFull.
        CompoundTag tag = new CompoundTag();
        tag.putInt("Version", version);
        tag.put("Schematic", schematic.serializeNbt(registries));
        ListTag list = new ListTag();
        for (float t : temperatures)
            list.add(FloatTag.valueOf(t));
        tag.put("Temperatures", list);
        tag.putIntArray("Burnt", burntIndices);
        tag.putInt("Light", light);
        return tag;
    }

    /** {board packets, board bytes, delta packets, delta bytes}. */
    public final long[] syncStats = new long[4];

    /**
     * Encodes into a throwaway buffer only to count bytes; the full payload is used when non-null.
     * The buffer is released even if encoding throws.
     */
    private static int encodedSize(Level level, BoardSchematicPayload full, BoardStatePayload state) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
            Unpooled.buffer(), level.registryAccess());
        try {
            if (full != null)
                BoardSchematicPayload.CODEC.encode(buf, full);
            else
                BoardStatePayload.CODEC.encode(buf, state);
            return buf.readableBytes();
        } finally {
            buf.release();
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BoardBlockEntity be) {
        // Client ticks return here; the device store exists only on the server.
        if (!(level instanceof ServerLevel server))
            return;
        // Without a device at this position nothing is forwarded, and pending and carried
        // schematics wait.
        BoardDevice device = DevicesSavedData.load(server).getDevice(pos, BoardDevice.class);
        if (device == null)
            return;

        // Hand pending schematic edits to the device.
        if (be.pendingSchematic != null) {
            // Handed over once and cleared, so each edit is queued a single time.
            device.queueSchematic(be.pendingSchematic);
            be.pendingSchematic = null;
        }

        // Schematic carried in block NBT: keep queueing it while the device is still empty,
        // re-sending every 20 ticks, for up to 200 ticks.
        if (be.carriedSchematic != null) {
            // With one device, sends happen at tries 0, 20, 40 … 200, which is 11 sends. The
            // carried copy is dropped at try 201 or once the device has components.
            if (device.schematic().components().isEmpty() && be.carriedTries <= 200) {
                if (be.carriedDevice != device || be.carriedTries % 20 == 0)
                    device.queueSchematic(be.carriedSchematic);
            } else {
                be.carriedSchematic = null;
            }
            be.carriedDevice = device;
            be.carriedTries++;
        }

        // Mirror the device's authoritative state; the block entity is marked dirty so the
        // changes reach chunk saves.
        CompoundTag full = device.fullTag();
        if (full != null && device.schematicVersion() != be.version) {
            // Read before applyFull replaces the terminal list. A changed count, or one that
            // differs from the device's registered pins, schedules a block tick one tick later.
            int oldTerminals = be.terminals.size();
            be.applyFull(full, level.registryAccess());
            be.setChanged();
            // Push the rebuilt schematic to clients.
            var schematicPayload = new BoardSchematicPayload(pos, full);
            if (measureSync) {
                be.syncStats[0]++;
                be.syncStats[1] += encodedSize(level, schematicPayload, null);
            }
            var chunkPos = new ChunkPos(pos);
            PacketDistributor.sendToPlayersTrackingChunk(server, chunkPos, schematicPayload);
            // Schedule a tick when the terminal count changed or doesn't match the device's
            // registered pins.
            if (oldTerminals != be.terminals.size() || device.registeredPins != be.terminals.size())
                level.scheduleTick(pos, state.getBlock(), 1);
        }
        BoardStatePayload payload;
        // Drains all queued deltas each tick and sends each to clients even when applyState
        // rejected it as stale. Afterwards the light value is copied into the block state and
        // neighbours are notified if redstone output changed.
        while ((payload = device.pollState()) != null) {
            // Only model changes mark the entity dirty; temperature-only deltas do not.
            if (be.applyState(payload, level.registryAccess()))
                be.setChanged();
            if (measureSync) {
                be.syncStats[2]++;
                be.syncStats[3] += encodedSize(level, null, payload);
            }
            var chunkPos = new ChunkPos(pos);
            PacketDistributor.sendToPlayersTrackingChunk(server, chunkPos, payload);
        }

        // Mirror the device's light level into the block state.
        if (state.getValue(BoardBlock.LIGHT) != be.light)
            level.setBlock(pos, state.setValue(BoardBlock.LIGHT, be.light), Block.UPDATE_CLIENTS);

        // Notify neighbours when the device's redstone output changed.
        if (device.takeRedstoneDirty())
            level.updateNeighborsAt(pos, state.getBlock());
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, BoardBlockEntity be) {
        // Advances the baked circuit's client-side behaviour, if one has been built.
        if (be.baked != null)
            be.baked.clientTick();
    }

    // Persistence

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        CompoundTag board = new CompoundTag();
        // Only the schematic is stored. Version, temperatures and burnt parts are not saved, so
        // after loading, version is -1 and the device's next full tag is adopted.
        board.put("Schematic", schematic.serializeSafeNbt(registries));
        tag.put("Board", board);
        if (pendingSchematic != null)
            tag.put("Pending", pendingSchematic.copy());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // saveAdditional never writes "Client", so this key marks a sync tag from getUpdateTag; it
        // is applied in full and nothing else is read.
        if (tag.contains("Client")) {
            applyFull(tag.getCompound("Client"), registries);
            return;
        }
        if (tag.contains("Pending"))
            pendingSchematic = tag.getCompound("Pending");
        if (tag.contains("Board")) {
            // A bad schematic in the tag must not abort the load; failures are logged and skipped.
            try {
                CompoundTag carried = tag.getCompound("Board").getCompound("Schematic");
                CircuitSchematic parsed = CircuitSchematic.fromNbt(registries, carried);
                // An unreadable result or an empty schematic leaves nothing carried.
                if (parsed == null || parsed.components().isEmpty())
                    return;
                carriedSchematic = carried.copy();
                carriedTries = 0;
                // Render the carried schematic until the device adopts it.
                CompoundTag preview = new CompoundTag();
                // Version -1 marks the preview, so the device's first full tag with a different
                // version replaces it.
                preview.putInt("Version", -1);
                preview.put("Schematic", carried.copy());
                applyFull(preview, registries);
                // The level may still be unset during loading; in that case the server tick does
                // the queueing instead.
                if (level instanceof ServerLevel server) {
                    BoardDevice device = DevicesSavedData.load(server).getDevice(worldPosition, BoardDevice.class);
                    if (device != null && device.schematic().components().isEmpty())
                        device.queueSchematic(carried);
                }
            } catch (RuntimeException e) {
                // Only the exception's text is logged, without a stack trace.
                Voltworks.LOGGER.warn("voltworks: board data in block entity tag skipped: {}", String.valueOf(e));
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Wrapped under "Client" so loadAdditional on the receiving side routes it to applyFull.
        CompoundTag tag = new CompoundTag();
        tag.put("Client", writeClient(registries));
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // IMenuContent

    @Override
    public void sendToMenu(RegistryFriendlyByteBuf buf) {
        // Position first, then the client tag; the reader must consume them in this order.
        buf.writeBlockPos(worldPosition);
        buf.writeNbt(writeClient(buf.registryAccess()));
    }

    @Override
    public void readClient(CompoundTag tag, HolderLookup.Provider registries) {
        applyFull(tag, registries);
    }

    // Goggles

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // Lines are indented with four spaces to sit under the goggle header.
        tooltip.add(Component.literal("    ").append(Component.translatable("block.voltworks.circuit_board")));
        if (schematic.getName() != null)
            tooltip.add(Component.literal("    ")
                .append(Component.literal(schematic.getName()).withStyle(ChatFormatting.GRAY)));
        if (burnt > 0) {
            tooltip.add(Component.literal("    ")
                .append(Component.translatable("voltworks.goggles.burnt", burnt)
                    .withStyle(ChatFormatting.RED)));
            tooltip.add(Component.literal("    ")
                .append(Component.translatable("voltworks.gui.circuit_board.damage_body")
                    .withStyle(ChatFormatting.GRAY)));
        }
        // Always null on the server, so part details appear only in client tooltips.
        PlacedComponent hovered = hoveredComponent();
        if (hovered != null) {
            if (hovered.component instanceof IComponentGoggleInformation info)
                info.addToGoggleTooltip(hovered, tooltip, isPlayerSneaking);
            if (isPlayerSneaking) {
                Item item = ComponentRegistry.getItem(level, hovered.component);
                MutableComponent line = Component.literal("    ")
                    .append(item.getDescription().copy().withStyle(ChatFormatting.GRAY));
                float t = partTemperature(hovered);
                // partTemperature returns NaN when no thermal unit matches, which omits the
                // reading.
                if (Float.isFinite(t))
                    line.append(Component.literal(String.format(Locale.ROOT, " %.1f °C", t))
                        .withStyle(ChatFormatting.DARK_GRAY));
                if (hovered.destroyed)
                    line.append(Component.literal(" ").append(Component.translatable("voltworks.goggles.part_burnt"))
                        .withStyle(ChatFormatting.RED));
                tooltip.add(line);
            }
        }
        if (isPlayerSneaking) {
            // With no temperatures, or a NaN among them, max is not finite and the hottest line is
            // left out.
            float max = Float.NEGATIVE_INFINITY;
            for (float t : temperatures)
                max = Math.max(max, t);
            if (Float.isFinite(max))
                tooltip.add(Component.literal("    ")
                    .append(Component.translatable("voltworks.goggles.hottest",
                        String.format("%.1f", max)).withStyle(ChatFormatting.GRAY)));
        }
        // Always true, so the goggle tooltip shows at least the board title.
        return true;
    }

    private float partTemperature(PlacedComponent placed) {
        if (baked == null)
            return Float.NaN;
        // Linear search matching thermal unit ids against the component's uuid.
        for (ThermalUnit unit : baked.thermalUnits)
            if (unit.getId().equals(placed.uuid))
                return unit.getTemperature();
        return Float.NaN;
    }

    /** The component under the crosshair, found by re-hit-testing the local grid. */
    private @Nullable PlacedComponent hoveredComponent() {
        // The crosshair hit exists only on the client.
        if (level == null || !level.isClientSide)
            return null;
        Vec3 hit = ClientHooks.hitLocation();
        if (hit == null)
            return null;
        // The hit is made block-relative, then undone from the board's rotation so x and z lie in
        // the board plane.
        Vec3 local = BoardBlock.unrotate(hit
            .subtract(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ()),
            BoardBlock.getAngleX(getBlockState()), BoardBlock.getAngleY(getBlockState()));
        // Allows 0.01 of slack around the unit square so hits on the edges still count.
        if (local.x < -0.01 || local.x > 1.01 || local.z < -0.01 || local.z > 1.01)
            return null;
        // Local z maps to grid y on a 16-unit grid. Example: local (0.5, 0.25) gives (8, 4), which
        // falls inside a 4×2 part placed at (6, 3).
        double px = local.x * 16, py = local.z * 16;
        PlacedComponent best = null;
        for (var placed : schematic.components()) {
            var footprint = placed.footprint();
            // The first overlapping part is taken, but any later part with goggle information
            // replaces it, so the last such part wins.
            if (px >= placed.x && py >= placed.y
                && px < placed.x + footprint.getWidth()
                && py < placed.y + footprint.getHeight()
                && (best == null || placed.component instanceof IComponentGoggleInformation))
                best = placed;
        }
        return best;
    }

    /** A component of this board by id. */
    public @Nullable PlacedComponent component(UUID uuid) {
        // Null until a baked circuit exists, or when the id is not on this board.
        return baked == null ? null : baked.get(uuid);
    }

    // Client model data

    /** Cached client model quads; cleared whenever the model changes. */
    public @Nullable Object quads;
    public @Nullable Object clientState;
    /**
     * Incremented by modelChanged each time the model is invalidated.
     */
    public int modelVersion;

    /** Opt-in measurement of sync packet counts and sizes. */
    public static boolean measureSync;
}
