// Stand-in for Minecraft's Level: blocks, block entities, entities, redstone, time and weather (host stand-in, written from the mod's calls).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public abstract class Level implements LevelAccessor, SignalGetter, AutoCloseable {
    private static final ResourceKey<net.minecraft.core.Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime, dayTime;
    protected float rainLevel, oRainLevel, thunderLevel, oThunderLevel;
    protected boolean raining, thundering;
    private DamageSources damageSources;

    /** Stand-in constructor: client or server side, and the dimension key. */
    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    /**
     * Always null here, even on the server side, where the game returns the running server.
     */
    @Override public MinecraftServer getServer() { return null; }
    private static final net.minecraft.world.item.crafting.RecipeManager RECIPES = new net.minecraft.world.item.crafting.RecipeManager();
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return RECIPES; }
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // ---- chunks and blocks ----
    @Override public LevelChunk getChunk(int x, int z) {
        long k = ChunkPos.asLong(x, z);
        LevelChunk c = chunks.get(k);
        if (c == null) {
            c = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(k, c);
            onChunkCreated(c);
        }
        return c;
    }
    /** Called once when a chunk is first touched. */
    protected void onChunkCreated(LevelChunk chunk) {}
    /**
     * Any position within build height counts as loaded; the game also requires its chunk to be
     * loaded.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        chunk.setBlockState(pos, state, moving);
        Block oldBlock = old.getBlock();
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        else if (old.hasBlockEntity() && !state.is(oldBlock)) removeBlockEntity(pos);
        if (old.hasBlockEntity() && !state.is(oldBlock) && blockEntities.containsKey(pos)) removeBlockEntity(pos);
        if (getBlockState(pos) != state) return true;  // changed again inside onRemove
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || (!state.is(oldBlock) && !be.getType().isValid(state))) {
                if (be != null) removeBlockEntity(pos);
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        // The block entity exists before onPlace runs, so onPlace (and devices made there) can read it.
        if (!isClientSide && getBlockState(pos) == state) state.onPlace(this, pos, old, moving);
        markAndNotifyBlock(pos, old, state, flags, recursion);
        return true;
    }

    public void markAndNotifyBlock(BlockPos pos, BlockState old, BlockState state, int flags, int recursion) {
        if ((flags & Block.UPDATE_CLIENTS) != 0 || isClientSide) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            blockUpdated(pos, old.getBlock());
            if (!isClientSide && state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursion > 0) {
            state.updateNeighbourShapes(this, pos, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursion - 1);
        }
        onBlockStateChange(pos, old, state);
    }
    public void onBlockStateChange(BlockPos pos, BlockState old, BlockState state) {}
    /** Marks a position for the client mirror; overridden by ServerLevel. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState state, int flags) {}
    /** Called by BlockEntity.setChanged. */
    public void blockEntityChanged(BlockPos pos) { sendBlockUpdated(pos, getBlockState(pos), getBlockState(pos), 3); }

    @Override public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3 | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }
    @Override public boolean destroyBlock(BlockPos pos, boolean drop, Entity entity, int recursion) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, recursion);
    }

    // ---- neighbour updates ----
    @Override public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }
    public void updateNeighborsAt(BlockPos pos, Block block) {
        var ev = NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos), EnumSet.allOf(Direction.class), false));
        if (ev.isCanceled()) return;
        for (Direction d : UPDATE_ORDER) neighborChanged(pos.relative(d), block, pos);
    }
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    public void neighborChanged(BlockPos pos, Block block, BlockPos from) {
        if (isOutsideBuildHeight(pos)) return;
        getBlockState(pos).handleNeighborChanged(this, pos, block, from, false);
    }
    public void neighborChanged(BlockState state, BlockPos pos, Block block, BlockPos from, boolean moving) {
        state.handleNeighborChanged(this, pos, block, from, moving);
    }
    @Override public void neighborShapeChanged(Direction dir, BlockState neighborState, BlockPos pos, BlockPos neighborPos, int flags, int recursion) {
        if (isOutsideBuildHeight(pos)) return;
        BlockState state = getBlockState(pos);
        BlockState next = state.updateShape(dir, neighborState, this, pos, neighborPos);
        if (next == state) return;
        if (next.isAir()) destroyBlock(pos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursion);
        else setBlock(pos, next, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursion);
    }
    /** Comparator-style update: the horizontal neighbours get NeoForge's onNeighborChange hook (not neighborChanged). */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // Unlike the game, this does not go past a redstone-conductor neighbour to call
        // neighborChanged on the block behind it, so blocks one step further out get no update.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d);
            BlockState s = getBlockState(n);
            if (!s.isAir()) s.getBlock().onNeighborChange(s, this, n, pos);
        }
    }

    // ---- block entities ----
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.onLoad();
    }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }
    public Iterable<BlockEntity> blockEntities() { return blockEntities.values(); }

    /** Runs every block entity's ticker (from EntityBlock.getTicker) once. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker t = eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType());
            if (t != null) t.tick(this, be.getBlockPos(), state, be);
        }
    }

    // ---- entities ----
    @Override public boolean addFreshEntity(Entity entity) {
        // Always returns true; the game's server level refuses an entity whose UUID is already
        // present.
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }
    /** Forgets a removed entity (Entity.setRemoved calls this). */
    public void entityRemoved(Entity entity) { entities.remove(entity.getId(), entity); }
    public Entity getEntity(int id) { return entities.get(id); }
    public Iterable<Entity> entitiesForRendering() { return new ArrayList<>(entities.values()); }
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }
    @Override public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    @Override public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (cls.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.isRemoved()) { entities.remove(e.getId(), e); continue; }
            e.tickCount++;
            e.tick();
            if (e.isRemoved()) entities.remove(e.getId(), e);
        }
    }
    /**
     * The boolean is ignored and spectators are not skipped; the game always skips spectators and,
     * when the flag is true, creative players too.
     */
    public Player getNearestPlayer(double x, double y, double z, double dist, boolean creativeOnly) {
        Player best = null;
        double bd = dist < 0 ? Double.MAX_VALUE : dist * dist;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }
    public Player getNearestPlayer(Entity e, double dist) { return getNearestPlayer(e.getX(), e.getY(), e.getZ(), dist, false); }

    // ---- time, sky, weather ----
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    @Override public long dayTime() { return dayTime; }
    public void setDayTime(long t) { dayTime = t; }
    public void setGameTime(long t) { gameTime = t; }
    /** Fraction of the day (0 at noon, 0.5 at midnight), the sun path eased as the game does. */
    public float getTimeOfDay(float partialTick) {
        double t = ((dayTime + partialTick) / 24000.0 - 0.25);
        t = t - Math.floor(t);
        double eased = 0.5 - Math.cos(t * Math.PI) / 2.0;
        return (float) ((t * 2.0 + eased) / 3.0);
    }
    public float getSunAngle(float partialTick) { return getTimeOfDay(partialTick) * (float) (Math.PI * 2); }
    @Override public int getSkyDarken() {
        double light = 1.0 - (Math.cos(getTimeOfDay(1.0F) * Math.PI * 2) * 2.0 + 0.2);
        light = 1.0 - Math.max(0, Math.min(1, light));
        light *= 1.0 - getRainLevel(1.0F) * 5.0 / 16.0;
        light *= 1.0 - getThunderLevel(1.0F) * 5.0 / 16.0;
        return (int) ((1.0 - light) * 11.0);
    }
    public boolean isDay() { return getSkyDarken() < 4; }
    public boolean isRaining() { return getRainLevel(1.0F) > 0.2F; }
    public boolean isThundering() { return getThunderLevel(1.0F) > 0.9F; }
    public float getRainLevel(float pt) { return oRainLevel + (rainLevel - oRainLevel) * pt; }
    public float getThunderLevel(float pt) { return (oThunderLevel + (thunderLevel - oThunderLevel) * pt) * getRainLevel(pt); }
    public void setRainLevel(float f) { rainLevel = oRainLevel = Math.max(0, Math.min(1, f)); }
    public void setThunderLevel(float f) { thunderLevel = oThunderLevel = Math.max(0, Math.min(1, f)); }
    @Override public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }
    @Override public int getHeight(Heightmap.Types type, int x, int z) { return getChunk(x >> 4, z >> 4).getHeight(type, x, z); }
    /** One biome everywhere. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) { return net.minecraft.core.Holder.direct(net.minecraft.world.level.biome.Biome.PLAINS); }
    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    // ---- effects: no-ops ----
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void addParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {}

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    /** A plain explosion: hurts entities in range and, unless NONE, breaks blocks in the radius with drops. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, x, y, z, radius, fire, interaction);
    }
    /**
     * The fire flag is ignored, damage falls off straight with distance, and blocks are picked by
     * a sphere and a resistance check; the game instead casts rays, scales damage by exposure and
     * can start fires.
     */
    public Explosion explode(Entity source, DamageSource damage, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion ex = new Explosion(this, source, x, y, z, radius);
        if (isClientSide) return ex;
        Vec3 c = new Vec3(x, y, z);
        DamageSource ds = damage != null ? damage : damageSources().explosion(source, source);
        for (Entity e : getEntities(source, new AABB(x - radius * 2, y - radius * 2, z - radius * 2, x + radius * 2, y + radius * 2, z + radius * 2))) {
            double d = Math.sqrt(e.distanceToSqr(c)) / (radius * 2);
            if (d <= 1) e.hurt(ds, (float) ((1 - d) * 7 * radius * 2 + 1));
        }
        if (interaction != ExplosionInteraction.NONE) {
            int r = (int) Math.ceil(radius);
            BlockPos o = BlockPos.containing(x, y, z);
            for (BlockPos p : BlockPos.betweenClosed(o.offset(-r, -r, -r), o.offset(r, r, r))) {
                if (p.distToCenterSqr(x, y, z) > radius * radius) continue;
                BlockState s = getBlockState(p);
                if (!s.isAir() && s.getBlock().getExplosionResistance() < radius * 3) {
                    ex.toBlow.add(p.immutable());
                }
            }
            for (BlockPos p : ex.toBlow) destroyBlock(p, true, source);
        }
        return ex;
    }

    @Override public void close() {}
}
