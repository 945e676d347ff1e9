// Stand-in for Minecraft's BlockBehaviour, its Properties and BlockStateBase (host stand-in, written from the mod's calls).
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.SupportType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final boolean isRandomlyTicking;
    protected final SoundType soundType;
    /**
     * Fixed at 0.6 because Properties here has no friction setter; vanilla reads it from the
     * properties, so blocks such as ice differ.
     */
    protected final float friction = 0.6F;
    protected final boolean dynamicShape;

    public BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.isRandomlyTicking = properties.isRandomlyTicking;
        this.soundType = properties.soundType;
        this.dynamicShape = properties.dynamicShape;
    }

    public Properties properties() { return properties; }
    public abstract Item asItem();
    protected abstract Block asBlock();
    public float getExplosionResistance() { return explosionResistance; }

    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {}
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {}
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { tick(state, level, pos, random); }
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    protected boolean isSignalSource(BlockState state) { return false; }
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }
    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }
    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    /**
     * Lacks vanilla's empty-hand case, where an empty held stack lets any replaceable block be
     * replaced.
     */
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext ctx) { return properties.replaceable && !ctx.getItemInHand().is(asItem()); }
    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) { return null; }
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropXp) {}
    protected PushReaction getPistonPushReaction(BlockState state) { return properties.pushReaction; }
    /**
     * Uses the packed position directly; vanilla hashes the position with Mth.getSeed.
     */
    protected long getSeed(BlockState state, BlockPos pos) { return pos.asLong(); }

    /** The block's loot table; without one, its own item unless the properties say noLootTable. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        if (properties.noLootTable) return new java.util.ArrayList<>();
        List<ItemStack> table = net.minecraft.world.level.storage.loot.LootTable.blockDrops(BuiltInRegistries.BLOCK.getKey(asBlock()), state, params);
        if (table != null) return table;
        Item item = asItem();
        java.util.List<ItemStack> l = new java.util.ArrayList<>();
        // Falling back to the block's own item differs from vanilla, where a block with no loot
        // table drops nothing.
        if (item != null && item != Items.AIR) l.add(new ItemStack(item));
        return l;
    }

    public static class Properties {
        float destroyTime, explosionResistance;
        boolean hasCollision = true, isRandomlyTicking, requiresCorrectToolForDrops, canOcclude = true, dynamicShape;
        boolean noLootTable, replaceable, liquid, isAir, forceSolidOn;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        PushReaction pushReaction = PushReaction.NORMAL;
        StatePredicate isRedstoneConductor = (s, l, p) -> s.isCollisionShapeFullBlock(l, p);

        public static Properties of() { return new Properties(); }
        public static Properties ofFullCopy(BlockBehaviour b) { return copy(b.properties); }
        private static Properties copy(Properties o) {
            Properties p = new Properties();
            p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance; p.hasCollision = o.hasCollision;
            p.isRandomlyTicking = o.isRandomlyTicking; p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops;
            p.canOcclude = o.canOcclude; p.dynamicShape = o.dynamicShape; p.noLootTable = o.noLootTable; p.replaceable = o.replaceable;
            p.liquid = o.liquid; p.soundType = o.soundType; p.lightEmission = o.lightEmission; p.pushReaction = o.pushReaction;
            p.isRedstoneConductor = o.isRedstoneConductor; p.isAir = o.isAir;
            return p;
        }
        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = Math.max(0, resist); return this; }
        public Properties strength(float f) { return strength(f, f); }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties dynamicShape() { dynamicShape = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties pushReaction(PushReaction r) { pushReaction = r; return this; }
        public Properties isRedstoneConductor(StatePredicate p) { isRedstoneConductor = p; return this; }
    }

    @FunctionalInterface
    public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        protected abstract BlockState asState();
        public Block getBlock() { return owner; }
        public boolean is(Block block) { return owner == block; }
        public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }
        public boolean is(Holder<Block> holder) { return holder.value() == owner; }
        public boolean isAir() { return owner.properties.isAir; }
        public boolean liquid() { return owner.properties.liquid; }
        public boolean blocksMotion() { return owner.hasCollision && !isAir(); }
        public boolean canBeReplaced() { return owner.properties.replaceable; }
        public boolean canBeReplaced(BlockPlaceContext ctx) { return owner.canBeReplaced(asState(), ctx); }
        /**
         * Always false with a zero offset, since Properties here has no offsetType; vanilla
         * offsets blocks such as flowers and grass by a position-based random amount.
         */
        public boolean hasOffsetFunction() { return false; }
        public Vec3 getOffset(BlockGetter level, BlockPos pos) { return Vec3.ZERO; }
        public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
        public boolean isRandomlyTicking() { return owner.isRandomlyTicking; }
        public boolean requiresCorrectToolForDrops() { return owner.properties.requiresCorrectToolForDrops; }
        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }
        public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(asState()); }
        public SoundType getSoundType() { return owner.soundType; }
        public RenderShape getRenderShape() { return owner.getRenderShape(asState()); }
        public PushReaction getPistonPushReaction() { return owner.getPistonPushReaction(asState()); }
        public FluidState getFluidState() { return owner.getFluidState(asState()); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(asState(), level, pos, ctx); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getCollisionShape(asState(), level, pos, ctx); }
        /**
         * Tests only the shape's bounding box: a shape made of two opposite corner posts spanning
         * 0 to 1 on each axis counts as full here, though vanilla compares the whole shape with a
         * full cube and says no.
         */
        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return covers(getCollisionShape(level, pos), null); }
        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return owner.properties.isRedstoneConductor.test(asState(), level, pos); }
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction dir) { return isFaceSturdy(level, pos, dir, SupportType.FULL); }
        /**
         * The SupportType is ignored, so CENTER and RIGID give the same answer as FULL, and the
         * face test again uses bounds only; vanilla applies each type's own rule to the block's
         * support shape.
         */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction dir, SupportType type) {
            return covers(getCollisionShape(level, pos), dir);
        }
        /** Whether the shape's bounds fill the whole block (dir null) or touch and span that face. */
        private static boolean covers(VoxelShape shape, Direction dir) {
            if (shape.isEmpty()) return false;
            AABB b = shape.bounds();
            double e = 1.0E-6;
            boolean x = b.minX <= e && b.maxX >= 1 - e, y = b.minY <= e && b.maxY >= 1 - e, z = b.minZ <= e && b.maxZ >= 1 - e;
            if (dir == null) return x && y && z;
            return switch (dir) {
                case DOWN -> b.minY <= e && x && z;
                case UP -> b.maxY >= 1 - e && x && z;
                case NORTH -> b.minZ <= e && x && y;
                case SOUTH -> b.maxZ >= 1 - e && x && y;
                case WEST -> b.minX <= e && y && z;
                case EAST -> b.maxX >= 1 - e && y && z;
            };
        }

        public boolean isSignalSource() { return owner.isSignalSource(asState()); }
        public int getSignal(BlockGetter level, BlockPos pos, Direction dir) { return owner.getSignal(asState(), level, pos, dir); }
        public int getDirectSignal(BlockGetter level, BlockPos pos, Direction dir) { return owner.getDirectSignal(asState(), level, pos, dir); }
        public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(asState()); }
        public int getAnalogOutputSignal(Level level, BlockPos pos) { return owner.getAnalogOutputSignal(asState(), level, pos); }

        public BlockState rotate(Rotation r) { return owner.rotate(asState(), r); }
        public BlockState mirror(Mirror m) { return owner.mirror(asState(), m); }
        public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(asState(), level, pos); }
        public BlockState updateShape(Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return owner.updateShape(asState(), dir, neighbor, level, pos, neighborPos);
        }
        public void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags) { updateNeighbourShapes(level, pos, flags, 512); }
        /**
         * Visits directions in Direction.values() order; vanilla uses its fixed update order west,
         * east, north, south, down, up, so neighbours may react in a different order.
         */
        public void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags, int recursion) {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                level.neighborShapeChanged(d.getOpposite(), asState(), n, pos, flags, recursion);
            }
        }
        public void onPlace(Level level, BlockPos pos, BlockState old, boolean moving) { owner.onPlace(asState(), level, pos, old, moving); }
        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moving) { owner.onRemove(asState(), level, pos, newState, moving); }
        public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
            owner.neighborChanged(asState(), level, pos, from, fromPos, moving);
        }
        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(asState(), level, pos, random); }
        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(asState(), level, pos, random); }
        public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(asState(), level, pos, entity); }
        public boolean triggerEvent(Level level, BlockPos pos, int id, int param) { return owner.triggerEvent(asState(), level, pos, id, param); }
        public void attack(Level level, BlockPos pos, Player player) { owner.attack(asState(), level, pos, player); }
        public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }
        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }
        public List<ItemStack> getDrops(LootParams.Builder params) { return owner.getDrops(asState(), params); }
        public MenuProvider getMenuProvider(Level level, BlockPos pos) { return owner.getMenuProvider(asState(), level, pos); }
        public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropXp) { owner.spawnAfterBreak(asState(), level, pos, tool, dropXp); }
    }
}
