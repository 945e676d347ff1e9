// Stand-in for Minecraft's LevelAccessor (host stand-in, written from the mod's calls).
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion);
    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }
    boolean removeBlock(BlockPos pos, boolean moving);
    boolean destroyBlock(BlockPos pos, boolean drop, Entity entity, int recursion);
    default boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
    default boolean destroyBlock(BlockPos pos, boolean drop, Entity entity) { return destroyBlock(pos, drop, entity, 512); }
    boolean addFreshEntity(Entity entity);
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter);
    default List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }
    <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter);
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) { return getEntitiesOfClass(cls, box, e -> true); }
    List<? extends Player> players();
    void scheduleTick(BlockPos pos, Block block, int delay);
    void scheduleTick(BlockPos pos, Fluid fluid, int delay);
    RandomSource getRandom();
    MinecraftServer getServer();
    long dayTime();
    void blockUpdated(BlockPos pos, Block block);
    void neighborShapeChanged(Direction dir, BlockState neighborState, BlockPos pos, BlockPos neighborPos, int flags, int recursion);
    /**
     * Both playSound defaults do nothing; in the game they forward to the coordinate overload at
     * the block centre.
     */
    default void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    default void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source) {}
    /**
     * levelEvent and gameEvent do nothing here; in the game they are passed on to be sent or
     * heard.
     */
    default void levelEvent(Player player, int type, BlockPos pos, int data) {}
    default void levelEvent(int type, BlockPos pos, int data) {}
    default void gameEvent(Entity entity, GameEvent event, BlockPos pos) {}
}
