// Stand-in for Minecraft's ServerPlayer, with helpers that act as a player's clicks (host stand-in, written from the mod's calls).
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;
    /** Stand-in: called after the server opened a menu for a player (the client side opens its screen from it). */
    public static Consumer<ServerPlayer> menuOpenListener = p -> {};
    /** Stand-in record of the last opened menu: its title and the extra data the server wrote. */
    public Component lastMenuTitle;
    public byte[] lastMenuData = new byte[0];

    /** Stand-in constructor: a player named {@code name} in that level (call {@code level.addPlayer(player)} to join). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    @Override public boolean isCreative() { return gameMode.isCreative(); }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    public boolean setGameMode(GameType t) { return gameMode.changeGameModeForPlayer(t); }

    @Override public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        if (extraData != null) extraData.accept(buf);
        lastMenuData = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), lastMenuData);
        lastMenuTitle = provider.getDisplayName();
        containerMenu = menu;
        menuOpenListener.accept(this);
        return OptionalInt.of(containerCounter);
    }

    // ---- stand-in helpers: a player's actions, routed as the game routes them ----
    /**
     * Right-click the given face of a block (hit at the face centre) with the item in that hand, as a client does:
     * the player looks at the point, the block/item use runs, and if nothing took the click, Item.use runs.
     */
    public InteractionResult useItemOn(BlockPos pos, Direction face, InteractionHand hand) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return useItemOn(new BlockHitResult(hit, face, pos, false), hand);
    }
    public InteractionResult useItemOn(BlockHitResult hit, InteractionHand hand) {
        lookAt(hit.getLocation());
        InteractionResult r = gameMode.useItemOn(this, level(), getItemInHand(hand), hand, hit);
        return r.consumesAction() || r == InteractionResult.FAIL ? r : useItem(hand);
    }
    /** Turns the player to look at a point. */
    public void lookAt(Vec3 target) {
        Vec3 d = target.subtract(getEyePosition());
        setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }
    /** Right-click in the air with the item in that hand (Item.use). */
    public InteractionResult useItem(InteractionHand hand) { return gameMode.useItem(this, level(), getItemInHand(hand), hand); }
    /** Right-click an entity at a point relative to its position: interactAt, then interact / the item on it. */
    public InteractionResult interactWithEntity(Entity e, Vec3 localHit, InteractionHand hand) {
        lookAt(e.position().add(localHit));
        InteractionResult r = e.interactAt(this, localHit, hand);
        return r.consumesAction() ? r : interactOn(e, hand);
    }
    /** Break a block as this player. */
    public boolean destroyBlock(BlockPos pos) { return gameMode.destroyBlock(pos); }
}
