/*
 * Runs one circuit board as a simulated electrical device. Queued commands are drained at the
 * start of each pre-tick, and the schematic is baked into a circuit and a solver. The solver then
 * either joins the shared network through pin and link bridges or runs alone in the post-tick. The
 * post-tick advances heat, burns out overheated parts, gathers redstone output and probe readings,
 * and diffs dynamic state into payloads for clients. Values read outside the tick are held in
 * volatile fields or concurrent queues. Persistence stores the schematic and component state, and
 * restored state is applied on the next bake.
 */
package io.github.galranex.voltworks.board;

import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.BridgeCollector;
import com.george_vi.electroenergetics.simulation.SimulationResults;
import com.george_vi.electroenergetics.simulation.electrical_properties.ElectricalProperties;
import com.simibubi.create.content.kinetics.fan.AirCurrent;

import io.github.galranex.voltworks.circuits.CircuitSounds;
import io.github.galranex.voltworks.circuits.Thermal;
import io.github.galranex.voltworks.circuits.circuitboard.BakedCircuit;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.components.IInteractableComponent;
import io.github.galranex.voltworks.circuits.components.IRedstoneComponent;
import io.github.galranex.voltworks.circuits.components.properties.ConstantProperty;
import io.github.galranex.voltworks.circuits.schematic.BoardContext;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalUnit;
import io.github.galranex.voltworks.network.BoardStatePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Electrical device behind a circuit board block: bakes the schematic, runs its simulation and
 * publishes the resulting state for clients. Persisted as an NBT {@code Schematic} blob plus its
 * dynamic {@code State}.
 */
public class BoardDevice extends SimpleElectricalDevice implements BoardContext {
    /** Ticks between periodic state syncs; changes are synced right away. */
    public static final int SYNC_INTERVAL = 5;
    /** Temperature must move this much before a sync goes out. */
    public static final float TEMPERATURE_STEP = 0.5f;

    /**
     * Source the circuit is baked from; replaced only by a queued schematic command or by read().
     */
    private CircuitSchematic schematic = new CircuitSchematic();
    /**
     * Null until the first bake; every bake replaces it with a new circuit built from the
     * schematic.
     */
    private BakedCircuit baked;
    /**
     * Set to null by queueSchematic so the next pre-tick rebakes without carrying pin voltages;
     * also replaced when the set of linked vias changes.
     */
    private BoardSim sim;
    /**
     * Starts true so the first pre-tick bakes.
     */
    private boolean rebuild = true;
    private CompoundTag savedState; // pending restored state; applied after the next bake
    /**
     * Incremented once per pre-tick and stamped onto the sim and onto every PinBranch built in
     * that tick.
     */
    private long serial;
    /**
     * Concurrent queue, so commands can be added from any thread; preTickImpl drains it in
     * insertion order.
     */
    private final ConcurrentLinkedQueue<Consumer<BoardDevice>> actions = new ConcurrentLinkedQueue<>();
    /**
     * While this is below sim.connectorPins, the sim runs standalone and no bridges are
     * registered.
     */
    volatile int registeredPins; // connector pins registered with the bridge collector
    /**
     * Starts true so the first post-tick publishes state.
     */
    private boolean changed = true;
    /**
     * Starts at -SYNC_INTERVAL so that now - lastSync >= SYNC_INTERVAL already holds at game time
     * 0.
     */
    private long lastSync = -SYNC_INTERVAL;
    // sync state
    private volatile CompoundTag fullTag; // current schematic blob with the version it corresponds to
    /**
     * Incremented by every publishFull and stamped into the full tag and into each state payload.
     */
    private volatile int schematicVersion;
    /**
     * Diff payloads waiting for pollState; publishFull clears it because the new full tag replaces
     * them.
     */
    private final ConcurrentLinkedQueue<BoardStatePayload> outbox = new ConcurrentLinkedQueue<>();
    /**
     * Baseline of the last sent property NBT, keyed as component index, a bar and the property id,
     * for example "3|" followed by the id.
     */
    private final Map<String, CompoundTag> sentProperties = new HashMap<>();
    /**
     * Temperatures as last sent; publishState replaces the whole array only when some unit moves
     * past TEMPERATURE_STEP.
     */
    private float[] sentTemperatures = new float[0];
    private int[] sentBurnt = new int[0];
    private int sentLight;
    /**
     * Indexed by Direction.get3DDataValue(); post-tick assigns a new array rather than mutating
     * this one, so readers never see a half-filled array.
     */
    private volatile int[] emitted = new int[6]; // redstone output per direction index
    /**
     * Set by redstoneChanged and by every bake; cleared by takeRedstoneDirty.
     */
    private volatile boolean redstoneDirty;
    // diagnostic readings exposed to the probe
    private volatile Readings readings = Readings.EMPTY;
    /** First node index used for inter-board link vias. */
    public static final int LINK_NODE_BASE = 1000;

    /**
     * Probe snapshot: game tick, per-pin voltage and current, a per-component summary, the
     * solver's convergence flag and its bad step count. parts is stored empty and only filled in
     * by readings().
     */
    public record Readings(long tick, double[] pinU, double[] pinI,
                           List<String> parts, boolean converged, int badSteps) {
        static final Readings EMPTY = new Readings(0, new double[0], new double[0],
                List.of(), true, 0);
    }

    public BoardDevice(Level level, BlockPos pos, DevicesSavedData deviceSD, SimulatedDeviceType<?> type) {
        super(level, pos, deviceSD, type);
    }

    // ---- BoardContext ----

    @Override public Level level() { return level; }

    @Override public BlockPos pos() { return pos; }

    @Override public boolean isClient() { return false; }

    /**
     * Uses the board's current block state to map a block-local point into world space.
     */
    @Override
    public Vec3 toWorld(Vec3 block) {
        return BoardBlock.toWorld(level.getBlockState(pos), pos, block);
    }

    /**
     * Only marks the board; the next post-tick's publishState works out which properties actually
     * differ.
     */
    @Override public void propertyChanged(PlacedComponent component, ResourceLocation property) {
        changed = true;
    }

    @Override public void markChanged() { changed = true; }

    /**
     * Picked up by the block through takeRedstoneDirty.
     */
    @Override public void redstoneChanged(PlacedComponent component) { redstoneDirty = true; }

    // ---- commands, queued and run on the next tick ----

    public void queue(Consumer<BoardDevice> action) {
        // Queued actions run in preTickImpl before any bridging for that tick, so their effects
        // reach the solver in the same tick.
        actions.add(action);
    }

    /**
     * The component is looked up by UUID when the action runs, because a rebake between queueing
     * and running can replace the baked circuit; burnt components are ignored.
     */
    public void queueUse(java.util.UUID component, Player player) {
        queue(device -> {
            if (device.baked == null) return;
            var placed = device.baked.get(component);
            if (placed == null || placed.destroyed) return;
            if (placed.component instanceof IInteractableComponent ic) {
                ic.use(device, placed, player);
            }
        });
    }

    /** Picks the interactable component hit by the ray and uses it, unless it has a client screen. */
    public void queueUseRay(BlockState state, Vec3 origin,
                            Vec3 target, Player player) {
        // Interactable shapes are rebuilt from the components baked when the action runs, skipping
        // burnt and non-interactable ones.
        queue(device -> {
            if (device.baked == null) return;
            var shapes = new ArrayList<BoardBlockEntity.Interactable>();
            for (var pl : device.baked.components) {
                if (pl.destroyed || !(pl.component instanceof IInteractableComponent ic)) continue;
                shapes.add(new BoardBlockEntity.Interactable(pl.uuid, ic.getShape(pl).bounds(), ic.hasClientScreen(pl)));
            }
            // A hit on a component with a client screen is left to the client, so nothing is used
            // on the server.
            var hit = BoardBlock.pick(shapes, state, origin, target);
            if (hit == null || hit.clientScreen()) return;
            var placed = device.baked.get(hit.uuid());
            if (placed != null && !placed.destroyed && placed.component instanceof IInteractableComponent ic) {
                ic.use(device, placed, player);
            }
        });
    }

    /**
     * Feeds power to every receiver that has no Orientation property, and to oriented receivers
     * whose orientation equals side.
     */
    public void queueRedstone(@Nullable io.github.galranex.voltworks.circuits.components.properties.Orientation side, int power) {
        queue(device -> {
            if (device.baked == null) return;
            for (var placed : device.baked.components) {
                if (placed.component instanceof IRedstoneComponent red && red.isReceiver()
                        && (!placed.has(io.github.galranex.voltworks.circuits.components.properties.Orientation.PROPERTY)
                                || placed.get(io.github.galranex.voltworks.circuits.components.properties.Orientation.PROPERTY) == side)) {
                    red.receiveRedstone(placed, power);
                }
            }
        });
    }

    /** Replaces the schematic and forces a rebake with fresh state. */
    public void queueSchematic(CompoundTag tag) {
        // The tag is copied now, so changes the caller makes to it after queueing do not reach the
        // queued action.
        CompoundTag copy = tag.copy();
        queue(device -> {
            device.schematic = CircuitSchematic.fromNbt(level.registryAccess(), copy);
            // An empty, non-null savedState makes bake start the new circuit from blank component
            // state instead of the old circuit's live state; clearing sim also drops the carried
            // pin voltages.
            device.savedState = new CompoundTag();
            device.sim = null;
            device.rebuild = true;
        });
    }

    public void queuePropertyUpdate(java.util.UUID component, ResourceLocation propertyId, CompoundTag nbt) {
        // Copied for the same reason as in queueSchematic.
        CompoundTag copy = nbt.copy();
        queue(device -> {
            if (device.baked == null) return;
            var placed = device.baked.get(component);
            if (placed == null) return;
            try {
                // An IllegalArgumentException from the lookup or from the read is treated as an
                // unknown property, and the update is dropped without marking anything.
                var prop = placed.getEntry(propertyId);
                // hidden entries are not client-editable
                if (prop.property.isHidden()) return;
                prop.read(level.registryAccess(), copy);
            } catch (IllegalArgumentException ignored) {
                return; // unknown property
            }
            // Marks the component and the board so the next post-tick sends the new value.
            placed.stateUpdated();
            device.changed = true;
        });
    }

    /** Repair: discards the component state and forces a rebake. */
    public void queueRepair() {
        // Unlike a schematic replacement, sim is kept, so the rebaked solver still starts from the
        // old pin voltages.
        queue(device -> {
            device.savedState = new CompoundTag();
            device.rebuild = true;
        });
    }

    // ---- cooling ----

    /** Multiplier applied to the heat-dissipation coefficient while a cooling air current exists. */
    private final Map<AirCurrent, Float> coolingAir = new HashMap<>();
    /** Pushed to thermal units at tick() time. */
    private float coolingMultiplier = 1;

    /**
     * Example: start at 1 and add A at 0.5 to get 1.5; updating A to 0.8 subtracts 0.5 to reach
     * 1.0 (floored at 1), then adds 0.8 to reach 1.8.
     */
    public void addCoolingMultiplier(AirCurrent current, float multiplier) {
        var prevMultiplier = coolingAir.put(current, multiplier);
        if (prevMultiplier != null) {
            // An update, rather than a new air current - remove the old multiplier
            coolingMultiplier = Math.max(1, coolingMultiplier - prevMultiplier);
        }
        coolingMultiplier += multiplier;
    }

    public void removeCoolingMultiplier(AirCurrent current) {
        var prevMultiplier = coolingAir.remove(current);
        if (prevMultiplier != null) {
            // The floor of 1 keeps the multiplier from dropping below the no-cooling baseline.
            coolingMultiplier = Math.max(1, coolingMultiplier - prevMultiplier);
        }
    }

    public float coolingMultiplier() {
        return coolingMultiplier;
    }

    /**
     * Runs at the start of each post-tick heat step and drops currents whose source was removed or
     * whose speed is now 0.
     */
    private void updateCooling() {
        if (coolingAir.isEmpty()) {
            return;
        }
        for (var it = coolingAir.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            // Check that the air source hasn't been removed or had its speed set to 0
            var source = entry.getKey().source;
            // Sources that are still present and turning keep their entry.
            if (!source.isSourceRemoved() && source.getSpeed() != 0) continue;
            coolingMultiplier = Math.max(1, coolingMultiplier - entry.getValue());
            it.remove();
        }
        // Called if all air currents are removed, to prevent floating point inaccuracies
        if (coolingAir.isEmpty()) {
            // Resetting to exactly 1 discards any rounding drift left over from repeated add and
            // subtract steps.
            coolingMultiplier = 1;
        }
    }

    // ---- accessors ----

    public @Nullable BakedCircuit baked() { return baked; }

    public CircuitSchematic schematic() { return schematic; }

    /**
     * Pin values come from the last post-tick, while the parts summary is built at call time from
     * the current baked circuit.
     */
    public Readings readings() {
        var r = readings;
        if (baked == null) return r;
        return new Readings(r.tick(), r.pinU(), r.pinI(), summarize(), r.converged(), r.badSteps());
    }

    /** Full sync payload for a freshly-synced client. */
    public @Nullable CompoundTag fullTag() { return fullTag; }

    public int schematicVersion() { return schematicVersion; }

    /** Next change sync message for connected clients. */
    public @Nullable BoardStatePayload pollState() { return outbox.poll(); }

    /** Redstone level emitted toward the given direction: the strongest matching emitter. */
    public int emitted(net.minecraft.core.Direction direction) {
        // Returns the level post-tick stored for that direction index.
        return emitted[direction.get3DDataValue()];
    }

    /** Returns whether the redstone output changed, clearing the flag. */
    public boolean takeRedstoneDirty() {
        if (!redstoneDirty) return false;
        redstoneDirty = false;
        return true;
    }

    // ---- baking ----

    private void bake() {
        // Pin voltages of the old solver seed the new one; null when sim was cleared, for example
        // by a schematic replacement.
        double[] carried = sim == null ? null : sim.pinU();
        CompoundTag state = new CompoundTag();
        // A pending restored state (from read, repair or a schematic replacement) wins. Otherwise
        // the live component state is captured before baked is replaced, so it survives the
        // rebake.
        if (savedState != null) {
            state = savedState;
            savedState = null;
        } else if (baked != null) {
            baked.write(state);
        }
        baked = BakedCircuit.from(schematic, this);
        baked.setAmbientTemperature(Thermal.getAmbientTemperature(level, pos));
        // Resetting ownLinksTick forces the link cache to recompute for the new components, even
        // within the same game tick.
        hasLinkVias = baked.components.stream().anyMatch(BoardLinks::canLink);
        ownLinksTick = Long.MIN_VALUE;
        sim = new BoardSim(baked, carried);
        baked.read(state);
        rebuild = false;
        // Setting both flags makes the next post-tick publish a diff and lets the block refresh
        // its redstone output.
        changed = true;
        redstoneDirty = true;
        publishFull();
    }

    private void publishFull() {
        // Resets every client-facing baseline to the new circuit, so later diffs are relative to
        // this full tag.
        CompoundTag tag = new CompoundTag();
        tag.put("Schematic", schematic.serializeNbt(level.registryAccess()));
        sentProperties.clear();
        for (int i = 0; i < baked.components.size(); i++) {
            var placed = baked.components.get(i);
            for (var prop : placed.component.getProperties()) {
                if (prop instanceof ConstantProperty) continue;
                CompoundTag nbt = new CompoundTag();
                placed.getEntry(prop).write(level.registryAccess(), nbt);
                sentProperties.put(i + "|" + prop.id(), nbt);
            }
        }
        sentTemperatures = temperatures();
        sentBurnt = burntIndices();
        sentLight = lightLevel();
        tag.put("Temperatures", floatList(sentTemperatures));
        tag.putIntArray("Burnt", sentBurnt);
        tag.putInt("Light", sentLight);
        // Pending diffs belong to the previous version, so they are dropped.
        outbox.clear();
        schematicVersion++;
        tag.putInt("Version", schematicVersion);
        // Assigned last, so the volatile field only ever holds a finished tag whose Version
        // matches schematicVersion.
        fullTag = tag;
    }

    private static net.minecraft.nbt.ListTag floatList(float[] values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (float v : values) list.add(net.minecraft.nbt.FloatTag.valueOf(v));
        return list;
    }

    private float[] temperatures() {
        // Entries follow the order of baked.thermalUnits.
        float[] result = new float[baked.thermalUnits.size()];
        for (int i = 0; i < result.length; i++) result[i] = baked.thermalUnits.get(i).getTemperature();
        return result;
    }

    /**
     * Indices come out in ascending order, for example [2, 5] when components 2 and 5 are burnt.
     */
    private int[] burntIndices() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < baked.components.size(); i++) {
            if (baked.components.get(i).destroyed) list.add(i);
        }
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Full dynamic-state snapshot; null before the first bake. */
    public @Nullable BoardStatePayload snapshotState() {
        // Builds the same data as a full diff but leaves the baselines and the outbox untouched.
        if (baked == null) return null;
        var changes = new ArrayList<BoardStatePayload.Change>();
        for (int i = 0; i < baked.components.size(); i++) {
            var placed = baked.components.get(i);
            for (var prop : placed.component.getProperties()) {
                if (prop instanceof ConstantProperty) continue;
                CompoundTag nbt = new CompoundTag();
                placed.getEntry(prop).write(level.registryAccess(), nbt);
                changes.add(new BoardStatePayload.Change(i, prop.id(), nbt));
            }
        }
        return new BoardStatePayload(pos, schematicVersion, changes, temperatures(), burntIndices(), lightLevel());
    }

    private void publishState() {
        var changes = new ArrayList<BoardStatePayload.Change>();
        for (int i = 0; i < baked.components.size(); i++) {
            var placed = baked.components.get(i);
            for (var prop : placed.component.getProperties()) {
                if (prop instanceof ConstantProperty) continue;
                CompoundTag nbt = new CompoundTag();
                placed.getEntry(prop).write(level.registryAccess(), nbt);
                String key = i + "|" + prop.id();
                // A missing baseline key yields null, which never equals, so a property never sent
                // before is always included.
                if (!nbt.equals(sentProperties.get(key))) {
                    sentProperties.put(key, nbt);
                    changes.add(new BoardStatePayload.Change(i, prop.id(), nbt));
                }
            }
        }
        float[] temps = temperatures();
        // Example with a step of 0.5: sent 40.0 and now 40.4 is unchanged, 40.6 is changed.
        // Because the baseline only moves when a send happens, slow drift builds up until it
        // crosses the step.
        boolean tempsChanged = temps.length != sentTemperatures.length;
        for (int i = 0; !tempsChanged && i < temps.length; i++) {
            tempsChanged = Math.abs(temps[i] - sentTemperatures[i]) > TEMPERATURE_STEP;
        }
        int[] burnt = burntIndices();
        boolean burntChanged = !java.util.Arrays.equals(burnt, sentBurnt);
        int light = lightLevel();
        // Nothing differs from the baselines, so no payload is queued.
        if (changes.isEmpty() && !tempsChanged && !burntChanged && light == sentLight) return;
        if (tempsChanged) sentTemperatures = temps;
        if (burntChanged) sentBurnt = burnt;
        sentLight = light;
        // Unchanged temperatures and burnt sets are sent as null; light is always included.
        outbox.add(new BoardStatePayload(pos, schematicVersion, changes,
                tempsChanged ? temps : null, burntChanged ? burnt : null, light));
    }

    // ---- per-tick ----

    public void preTick(BridgeCollector bridges) {
        // Time spent here is added to BoardStats.MAIN_NS even when the tick throws.
        long t0 = System.nanoTime();
        try {
            preTickImpl(bridges);
        } finally {
            BoardStats.MAIN_NS.add(System.nanoTime() - t0);
        }
    }

    private void preTickImpl(BridgeCollector bridges) {
        Consumer<BoardDevice> action;
        while ((action = actions.poll()) != null) {
            // Rebakes before each action when an earlier action asked for it, so every action sees
            // a current baked circuit.
            if (rebuild) bake(); // a previous action flagged a rebuild
            action.accept(this);
        }
        // Covers a rebuild requested by the last action, by read(), or a sim cleared by
        // queueSchematic.
        if (rebuild || sim == null) bake();
        // inter-board links: nodes exist only for vias that actually carry a link;
        // rebuild the sim when that set changes
        List<BoardLinks.Link> links = List.of();
        if (level instanceof ServerLevel sl) {
            links = allLinks(sl);
            List<PlacedComponent> vias = linkedVias(links);
            // linkedVias lists vias in component order, so the list compares equal across ticks
            // while the same vias stay linked.
            if (!vias.equals(sim.linkVias)) sim = new BoardSim(baked, sim.pinU(), vias);
        }
        sim.serial = ++serial;
        // Bridging waits until every connector pin is registered; until then postTickImpl runs the
        // solver alone.
        if (!sim.coupled() || registeredPins < sim.connectorPins) {
            return; // standalone sim runs in postTick
        }
        int pins = sim.pins;
        // Bridges every unordered pin pair once: with 3 pins this gives (1,0), (1,2) and (2,0),
        // and with n pins n(n-1)/2 branches.
        for (int k = 1; k < pins; k++) {
            bridges.bridge(pinNode(k), pinNode(0), new PinBranch(sim, k, 0, serial));
            for (int j = k + 1; j < pins; j++) {
                bridges.bridge(pinNode(k), pinNode(j), new PinBranch(sim, k, j, serial));
            }
        }
        for (var link : links) {
            // Only the board with the smaller position bridges a shared link, so each link gets
            // one resistor.
            if (pos.compareTo(link.other().pos) >= 0) continue; // bridge once, from the smaller pos
            var other = link.other().sim;
            // Skips links whose via is not yet a node on both sides this tick.
            if (other == null || !other.linkVias.contains(link.theirs())
                    || !sim.linkVias.contains(link.mine())) continue; // not bridged this tick
            bridges.bridge(linkNode(link.mine()), link.other().linkNode(link.theirs()),
                    ElectricalProperties.resistor(BoardLinks.LINK_RESISTANCE));
        }
    }

    private InWorldNode pinNode(int k) {
        // Pins below connectorPins are connector nodes; higher pins map to link vias in
        // sim.linkVias order. With 2 connector pins and vias [a, b], pin 3 is b.
        if (k < sim.connectorPins) return new InWorldNode(k, pos);
        return linkNode(sim.linkVias.get(k - sim.connectorPins));
    }

    InWorldNode linkNode(PlacedComponent via) {
        // Link nodes sit at LINK_NODE_BASE plus the via's component index, for example 1007 for
        // component 7.
        return new InWorldNode(LINK_NODE_BASE + baked.components.indexOf(via), pos);
    }

    /** Whether any baked component can link to another board; computed on bake. */
    private boolean hasLinkVias;
    /**
     * Long.MIN_VALUE marks the cache as stale so the next call recomputes it.
     */
    private long ownLinksTick = Long.MIN_VALUE;
    private List<BoardLinks.Link> ownLinks = List.of();

    boolean hasLinkVias() {
        return hasLinkVias;
    }

    /** This board's own outgoing links, cached per game tick. */
    private List<BoardLinks.Link> ownLinks(ServerLevel level) {
        // Recomputes at most once per game time, because neighbours also ask through allLinks
        // during the same tick.
        long now = level.getGameTime();
        if (ownLinksTick != now) {
            ownLinksTick = now;
            ownLinks = hasLinkVias ? BoardLinks.find(this, level) : List.of();
        }
        return ownLinks;
    }

    /** All links touching this board: its own plus the neighbours' links aimed back at it. */
    public List<BoardLinks.Link> allLinks(ServerLevel level) {
        // Every returned link is seen from this board's side: mine is this board's via and other
        // is the neighbour.
        if (!hasLinkVias || baked == null) return List.of();
        var result = new ArrayList<BoardLinks.Link>(ownLinks(level));
        var sd = DevicesSavedData.load(level);
        for (var dir : net.minecraft.core.Direction.values()) {
            var other = pos.relative(dir);
            if (!level.isLoaded(other) || !(level.getBlockState(other).getBlock() instanceof BoardBlock)) continue;
            var board = sd.getDevice(other, BoardDevice.class);
            if (board == null || board.baked == null || !board.hasLinkVias) continue;
            for (var link : board.ownLinks(level)) {
                // Compared by identity, so only links aimed at this exact device count.
                if (link.other() != this) continue; // aimed at someone else
                boolean duplicate = false; // already known from this board's own side
                for (var existing : result) {
                    // Both sides may report the same link; this one is skipped when this board's
                    // list already pairs the same two vias with that neighbour.
                    duplicate |= existing.other() == board && existing.mine() == link.theirs()
                            && existing.theirs() == link.mine();
                }
                // The neighbour's link is flipped so mine and theirs describe this board's view.
                if (!duplicate) result.add(new BoardLinks.Link(link.theirs(), board, link.mine()));
            }
        }
        return result;
    }

    private List<PlacedComponent> linkedVias(List<BoardLinks.Link> links) {
        // Result order follows baked.components, not the order of the links.
        if (links.isEmpty()) return List.of();
        List<PlacedComponent> result = new ArrayList<>();
        for (var placed : baked.components) {
            for (var link : links) {
                if (link.mine() == placed) {
                    result.add(placed);
                    break;
                }
            }
        }
        return result;
    }

    public void postTick(SimulationResults results) {
        long t0 = System.nanoTime();
        try {
            postTickImpl();
        } finally {
            // Also counts one board tick, even when the tick throws.
            BoardStats.MAIN_NS.add(System.nanoTime() - t0);
            BoardStats.BOARD_TICKS.increment();
        }
    }

    private void postTickImpl() {
        if (sim == null || baked == null) return;
        if (!sim.coupled() || registeredPins < sim.connectorPins) {
            // The standalone solver steps as many micro-ticks as the server simulation config
            // sets.
            sim.standaloneTick(CEEConfigs.server().simulationConfig.microTicks.get());
        }
        updateCooling();
        // Each unit returned by the thermal tick gets smoke and an explosion sound, and the board
        // is marked so the burnt set is synced.
        List<ThermalUnit> burnt = baked.tick(coolingMultiplier);
        if (!burnt.isEmpty() && level instanceof ServerLevel sl) {
            for (var unit : burnt) {
                Vec3 p = unit.getPosition();
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                        p.x, p.y, p.z, 8, 0.03, 0.03, 0.03, 0.02);
                CircuitSounds.COMPONENT_EXPLODE.playAt(level, p, 1.0F, 0.9F + level.random.nextFloat() * 0.1F);
            }
            changed = true;
        }
        // burning soon: faint smoke wisps from units near their overheat temperature
        if (level instanceof ServerLevel sl && level.getGameTime() % 4 == 0) {
            for (var unit : baked.thermalUnits) {
                if (unit.hasOverheated()) continue;
                // Example: with an overheat temperature of 150, a unit at 100 or above gets a
                // smoke wisp every 4 game ticks.
                if (unit.getTemperature() >= unit.getOverheatTemperature() - 50) {
                    Vec3 p = unit.getPosition();
                    sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                            p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.01);
                }
            }
        }
        int[] levels = new int[6];
        var bstate = level.getBlockState(pos);
        // If the block is no longer a board, every direction emits 0.
        if (bstate.getBlock() instanceof BoardBlock) {
            for (var placed : baked.components) {
                if (!(placed.component instanceof IRedstoneComponent red) || !red.isEmitter()) continue;
                int power = red.getEmittedLevel(placed);
                for (var dir : net.minecraft.core.Direction.values()) {
                    // an oriented emitter only drives its own side; others drive all sides
                    if (placed.has(io.github.galranex.voltworks.circuits.components.properties.Orientation.PROPERTY)
                            && placed.get(io.github.galranex.voltworks.circuits.components.properties.Orientation.PROPERTY)
                            != BoardBlock.getOrientation(bstate, dir)) continue;
                    // Several emitters facing one direction combine as the maximum, not the sum.
                    levels[dir.get3DDataValue()] = Math.max(levels[dir.get3DDataValue()], power);
                }
            }
        }
        emitted = levels;
        int pins = sim.pins;
        double[] pinV = new double[pins];
        double[] pinI = new double[pins];
        for (int k = 0; k < pins; k++) {
            pinV[k] = sim.pinU[k];
            pinI[k] = sim.pinCurrent(k);
        }
        // parts stays empty here; readings() builds the summary only when asked.
        readings = new Readings(level.getGameTime(), pinV, pinI, List.of(),
                sim.converged, sim.badSteps);
        long now = level.getGameTime();
        // Sends at once when something changed, otherwise every SYNC_INTERVAL ticks; with lastSync
        // at 100, the periodic check fires at 105.
        if (changed || now - lastSync >= SYNC_INTERVAL) {
            lastSync = now;
            changed = false;
            publishState();
        }
    }

    // ---- probe support ----

    private List<String> summarize() {
        // One line per non-connector component, in the form id@x,y, then per-wire current and
        // voltage drop, non-constant properties other than label and color, temperature, and BURNT
        // if destroyed.
        List<String> parts = new ArrayList<>();
        for (var placed : baked.components) {
            String id = ComponentRegistry.getId(placed.component).getPath();
            if (id.equals("connector")) continue;
            StringBuilder sb = new StringBuilder(id).append('@').append(placed.x).append(',').append(placed.y);
            // per-wire solver results
            for (int w = 0; w < placed.wires.size(); w++) {
                var wire = placed.wires.get(w);
                sb.append(String.format(java.util.Locale.ROOT, " w%d[I=%.5g dV=%.5g]", w,
                        wire.current(), wire.potentialDifference()));
            }
            for (var prop : placed.component.getProperties()) {
                if (prop.id().getPath().equals("label") || prop.id().getPath().equals("color")) continue;
                if (prop instanceof ConstantProperty) continue;
                sb.append(' ').append(prop.id().getPath()).append('=').append(placed.getString(prop));
            }
            // temperature of this component's thermal unit
            for (var unit : baked.thermalUnits) {
                if (unit.getId().equals(placed.uuid)) {
                    sb.append(String.format(java.util.Locale.ROOT, " T=%.2f", unit.getTemperature()));
                }
            }
            if (placed.destroyed) sb.append(" BURNT");
            parts.add(sb.toString());
        }
        return parts;
    }

    /** Peak light level across unburnt components. */
    private int lightLevel() {
        // Returns 0 when every component is burnt or none gives light.
        int level = 0;
        for (var placed : baked.components) {
            if (placed.destroyed) continue;
            level = Math.max(level, BoardLights.lightOf(placed));
        }
        return level;
    }

    /** The device goes away once the block is no longer a board. */
    public boolean shouldRemove(BlockState oldState, BlockState newState) {
        // Ignores oldState; only whether the new block is still a board matters.
        return !(newState.getBlock() instanceof BoardBlock);
    }

    // ---- persistence ----

    public void read(CompoundTag nbt) {
        // Without a Schematic key nothing changes. The State compound is held as pending and
        // applied by the rebake that rebuild triggers on the next pre-tick.
        if (nbt.contains("Schematic")) {
            schematic = CircuitSchematic.fromNbt(level.registryAccess(), nbt.getCompound("Schematic"));
            savedState = nbt.getCompound("State");
            rebuild = true;
        }
    }

    /**
     * Saves live component state once baked; before the first bake it writes back any pending
     * restored state, otherwise an empty tag.
     */
    public void write(CompoundTag nbt) {
        nbt.put("Schematic", schematic.serializeNbt(level.registryAccess()));
        CompoundTag state = new CompoundTag();
        if (baked != null) baked.write(state);
        else if (savedState != null) state = savedState;
        nbt.put("State", state);
    }
}
