// Stand-in for Minecraft's ClientLevel (host stand-in, written from the mod's calls): a client-side Level that mirrors one server level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Client level. Stand-in: built by Minecraft.start over the server level; each client tick {@link #syncFromServer}
 * drains {@code ServerLevel.takeChangedPositions()} and copies those block states and block entity update tags,
 * then mirrors the server's entities by id (position, rotation, synched data).
 */
public class ClientLevel extends Level {
    private static final int CLIENT_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    private final ServerLevel server;
    private LocalPlayer localPlayer;

    public ClientLevel(ServerLevel server) {
        super(true, server.dimension());
        this.server = server;
    }

    /** Stand-in only: the server level mirrored. */
    public ServerLevel serverLevel() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** A chunk first seen on the client starts as a copy of the server's chunk. */
    @Override
    protected void onChunkCreated(LevelChunk chunk) {
        LevelChunk from = server.getChunk(chunk.getPos().x, chunk.getPos().z);
        LevelChunkSection[] src = from.getSections();
        LevelChunkSection[] dst = chunk.getSections();
        for (int i = 0; i < src.length && i < dst.length; i++) {
            if (src[i].hasOnlyAir()) continue;
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++)
                    for (int x = 0; x < 16; x++) dst[i].setBlockState(x, y, z, src[i].getBlockState(x, y, z));
        }
        for (BlockEntity be : server.blockEntities()) {
            BlockPos p = be.getBlockPos();
            if (p.getX() >> 4 == chunk.getPos().x && p.getZ() >> 4 == chunk.getPos().z) pendingBlockEntities.add(p);
        }
    }

    private final List<BlockPos> pendingBlockEntities = new ArrayList<>();
    private final Set<BlockEntity> known = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** Stand-in only: copies what changed on the server since the last call. */
    public void syncFromServer(LocalPlayer player) {
        this.localPlayer = player;
        setGameTime(server.getGameTime());
        setDayTime(server.getDayTime());
        setRainLevel(server.getRainLevel(1.0f));
        setThunderLevel(server.isThundering() ? 1.0f : 0.0f);
        for (BlockPos pos : server.takeChangedPositions()) copyBlock(pos);
        while (!pendingBlockEntities.isEmpty()) copyBlockEntity(pendingBlockEntities.removeLast());
        syncEntities();
    }

    private void copyBlock(BlockPos pos) {
        BlockState state = server.getBlockState(pos);
        if (getBlockState(pos) != state) setBlock(pos, state, CLIENT_FLAGS);
        copyBlockEntity(pos);
    }

    private void copyBlockEntity(BlockPos pos) {
        BlockEntity sbe = server.getBlockEntity(pos);
        if (sbe == null) return;
        BlockState state = getBlockState(pos);
        BlockEntity cbe = getBlockEntity(pos);
        if (cbe == null || cbe.getType() != sbe.getType() || !known.contains(cbe)) {
            if (cbe == null || cbe.getType() != sbe.getType()) {
                if (!(state.getBlock() instanceof EntityBlock eb)) return;
                cbe = eb.newBlockEntity(pos, state);
                if (cbe == null) return;
                setBlockEntity(cbe);
            }
            // first sight (as on chunk load): the full update tag
            known.add(cbe);
            cbe.handleUpdateTag(sbe.getUpdateTag(registryAccess()), registryAccess());
        } else if (sbe.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket pkt) {
            // later changes (as on a block update): the block entity's data packet, if it sends one
            cbe.onDataPacket(null, pkt, registryAccess());
        }
    }

    private void syncEntities() {
        Set<Integer> seen = new HashSet<>();
        for (Entity se : server.getAllEntities()) {
            if (se instanceof Player) continue;
            seen.add(se.getId());
            Entity ce = super.getEntity(se.getId());
            if (ce == null || ce.getType() != se.getType()) {
                if (ce != null) ce.discard();
                ce = se.getType().create(this);
                if (ce == null) continue;
                ce.load(se.saveWithoutId(new CompoundTag()));
                ce.setId(se.getId());
                addFreshEntity(ce);
            }
            ce.setPos(se.getX(), se.getY(), se.getZ());
            ce.setYRot(se.getYRot());
            ce.setXRot(se.getXRot());
            ce.setDeltaMovement(se.getDeltaMovement());
            ce.getEntityData().assignValues(se.getEntityData().getNonDefaultValues());
        }
        for (Entity ce : getAllEntities())
            if (!seen.contains(ce.getId())) ce.discard();
    }

    /** Stand-in only: one client tick of block entity tickers and entities. */
    public void tickClient() {
        tickBlockEntities();
        tickEntities();
    }

    /** The client schedules no block or fluid ticks. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {}

    @Override
    public void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {}

    @Override
    public Entity getEntity(int id) {
        if (localPlayer != null && localPlayer.getId() == id) return localPlayer;
        return super.getEntity(id);
    }

    public List<? extends Player> players() {
        return localPlayer == null ? List.of() : List.of(localPlayer);
    }
}
