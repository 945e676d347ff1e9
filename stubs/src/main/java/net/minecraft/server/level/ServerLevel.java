// Stand-in for Minecraft's ServerLevel: ticking, scheduled ticks, players, saved data, the client-mirror change set (host stand-in, written from the mod's calls).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<BlockPos> changedPositions = new LinkedHashSet<>();
    private final TreeSet<ScheduledTick> blockTicks = new TreeSet<>();
    private long tickSeq;
    /** Stand-in switch: whether day time advances each tick. */
    public boolean doDaylightCycle = true;

    private record ScheduledTick(BlockPos pos, Object type, long due, long seq) implements Comparable<ScheduledTick> {
        @Override public int compareTo(ScheduledTick o) { return due != o.due ? Long.compare(due, o.due) : Long.compare(seq, o.seq); }
    }

    /** Stand-in constructor. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return this; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    /**
     * The seed is always 0 here, while Minecraft returns the world's seed.
     */
    public long getSeed() { return 0L; }
    public void save() { dataStorage.save(); }

    @Override protected void onChunkCreated(LevelChunk chunk) { NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk, true)); }

    // ---- players ----
    @Override public List<ServerPlayer> players() { return players; }
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> p) { return players.stream().filter(p).map(x -> (ServerPlayer) x).toList(); }
    /** Stand-in: a player joins this level (as logging in): added as an entity, PlayerLoggedInEvent and StartTracking fire. */
    public void addPlayer(ServerPlayer player) {
        joinPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
    /** Stand-in: adds the player (entity, player lists, StartTracking for what it sees) without the login event. */
    public void joinPlayer(ServerPlayer player) {
        player.setLevel(this);
        players.add(player);
        server.getPlayerList().add(player);
        addFreshEntity(player);
        for (Entity e : getAllEntities()) if (e != player) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, e));
    }
    /** Stand-in: a player leaves (PlayerLoggedOutEvent). */
    public void removePlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        server.getPlayerList().remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }
    @Override public boolean addFreshEntity(Entity entity) {
        boolean r = super.addFreshEntity(entity);
        // Every player starts tracking each new entity at once with no range check, unlike
        // Minecraft's distance-based tracking.
        if (!(entity instanceof ServerPlayer))
            for (ServerPlayer p : players) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
        return r;
    }
    public boolean areEntitiesLoaded(long chunkPos) { return true; }
    public Entity getEntity(UUID id) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(id)) return e;
        return null;
    }

    // ---- scheduled ticks ----
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) { schedule(pos, block, delay); }
    @Override public void scheduleTick(BlockPos pos, Fluid fluid, int delay) { schedule(pos, fluid, delay); }
    private void schedule(BlockPos pos, Object type, int delay) {
        BlockPos p = pos.immutable();
        for (ScheduledTick t : blockTicks) if (t.type == type && t.pos.equals(p)) return;
        blockTicks.add(new ScheduledTick(p, type, gameTime + Math.max(delay, 1), tickSeq++));
    }
    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        while (!blockTicks.isEmpty() && blockTicks.first().due <= gameTime) due.add(blockTicks.pollFirst());
        for (ScheduledTick t : due) {
            BlockState s = getBlockState(t.pos);
            // Queued fluid ticks are dropped here without running, while Minecraft ticks the fluid
            // at that position.
            if (t.type instanceof Block b && s.is(b)) s.tick(this, t.pos, random);
        }
    }

    /** One level tick: time, scheduled ticks, block entity tickers, entities. */
    public void tick(BooleanSupplier hasTime) {
        gameTime++;
        if (doDaylightCycle) dayTime++;
        runScheduledTicks();
        // Block entities tick before entities here, while Minecraft ticks entities first.
        tickBlockEntities();
        tickEntities();
    }

    // ---- weather ----
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        // The clear and rain durations are ignored, and the levels jump straight to 0 or 1, while
        // Minecraft stores the durations and changes the levels gradually over later ticks.
        setRainLevel(raining ? 1 : 0);
        setThunderLevel(thundering ? 1 : 0);
    }

    // ---- client mirror ----
    @Override public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState state, int flags) { changedPositions.add(pos.immutable()); }
    @Override public void onBlockStateChange(BlockPos pos, BlockState old, BlockState state) { changedPositions.add(pos.immutable()); }
    @Override public void blockEntityChanged(BlockPos pos) { changedPositions.add(pos.immutable()); }
    /** Stand-in: positions whose state changed, got sendBlockUpdated or a block entity setChanged since the last call; clears the set. */
    public Set<BlockPos> takeChangedPositions() {
        Set<BlockPos> s = new LinkedHashSet<>(changedPositions);
        changedPositions.clear();
        return s;
    }

    /** Stand-in only: the particle types sent to players, in order (runs and tests read and clear it). */
    public final java.util.List<ParticleOptions> particlesSent = new java.util.ArrayList<>();
    /**
     * Always returns 0, while Minecraft returns the number of players reached.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { particlesSent.add(type); return 0; }
    /**
     * This overload sends nothing and returns false, while Minecraft sends to that player when in
     * range and reports whether it did.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return false; }
}
