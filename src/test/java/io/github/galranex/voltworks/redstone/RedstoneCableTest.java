/*
 * Lays redstone cables through the client's use action and tests the link rules in RedstoneLinks
 * directly. click sets the client's hit result to a point on a block's top face and calls clickUse
 * after five ticks. Each cable is laid by one click on the source face and two on the destination,
 * and a PlaceRedstoneWirePayload must be among the sent packets. lastServerMessage reads the
 * translation key of the host player's newest message, which is how results and refusals are
 * checked. The first test powers the far end from a lever and counts drops after breaking it; the
 * second walks the rule keys.
 */
package io.github.galranex.voltworks.redstone;

import static org.junit.jupiter.api.Assertions.*;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.wallwire.WallCell;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Redstone cables laid by the player through the client, and the link rules they rest on. */
class RedstoneCableTest {
    /**
     * Base x for both tests; each uses its own z row.
     */
    static final int R = 9000;

    static void click(BlockPos pos, Vec3 point) {
        // Five ticks pass before every click, so the server has handled the previous one.
        Play.ticks(5);
        Minecraft.getInstance().hitResult = new BlockHitResult(point, Direction.UP, pos, false);
        Minecraft.getInstance().clickUse();
    }

    static String lastServerMessage() {
        // getLast throws on an empty message list, and the cast fails for other component types,
        // so call this only after the server has sent a keyed message.
        return ((MutableComponent) Play.host().player.receivedMessages.getLast()).getKey();
    }

    /**
     * A cell on the UP face of pos at px; the other two arguments stay 15 and 8 for every cell
     * here.
     */
    static WallCell top(BlockPos pos, int px) { return new WallCell(pos, Direction.UP, px, 15, 8); }

    @Test
    void aLeverPowersTheFarEndThroughACable() {
        BlockPos src = new BlockPos(R, 64, 160), dst = src.offset(3, 0, 0), lever = src.above();
        ServerLevel level = Play.level();
        Play.player(src.offset(0, 0, 2));
        // A row of stone gives solid top faces to click from src to dst.
        for (int x = 0; x <= 3; x++) level.setBlockAndUpdate(src.offset(x, 0, 0), Blocks.STONE.defaultBlockState());
        Play.place(Items.LEVER, lever);
        // Two cables in hand, so laying one link must leave exactly one.
        Play.hold(new ItemStack(VoltworksItems.REDSTONE_CABLE.get(), 2));
        // Clearing SENT first means the payload check sees only packets from these clicks.
        PacketDistributor.SENT.clear();
        click(src, new Vec3(R + 0.2, 65, 160.5));
        click(dst, new Vec3(R + 3.5, 65, 160.5));
        click(dst, new Vec3(R + 3.5, 65, 160.5));
        assertTrue(PacketDistributor.SENT.stream().anyMatch(s -> s instanceof PlaceRedstoneWirePayload));
        assertEquals("voltworks.redstone_cable.linked", lastServerMessage());
        assertTrue(RedstoneLinks.get(level).isOutput(dst, Direction.UP));
        assertEquals(1, Play.host().player.getMainHandItem().getCount(), "one cable used");
        // Before the lever is thrown the link alone gives dst no signal.
        assertFalse(level.hasNeighborSignal(dst));

        Play.hold(ItemStack.EMPTY);
        Play.use(lever, Direction.UP);
        Play.ticks(2);
        assertEquals(15, level.getSignal(dst.above(), Direction.UP), "the far end is powered");
        assertTrue(level.hasNeighborSignal(dst));

        // a cable from the powered face is refused: that face already ends one
        Play.hold(VoltworksItems.REDSTONE_CABLE.get());
        // Starting a second cable on dst's top face, which already ends one, must fail with
        // face_busy.
        click(dst, new Vec3(R + 3.2, 65, 160.5));
        click(src.offset(1, 0, 0), new Vec3(R + 1.5, 65, 160.5));
        click(src.offset(1, 0, 0), new Vec3(R + 1.5, 65, 160.5));
        assertEquals("voltworks.redstone_cable.face_busy", lastServerMessage());

        // Breaking dst takes its link away, so src stops being a source, and four cable-wire items
        // drop within five blocks.
        Play.host().player.destroyBlock(dst);
        Play.ticks(2);
        assertFalse(RedstoneLinks.get(level).isSource(src, Direction.UP));
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(src).inflate(5),
                e -> e.getItem().is(VoltworksItems.REDSTONE_CABLE_WIRE.get()));
        assertEquals(4, drops.size());
        // Discarding the drops keeps them out of later item counts.
        drops.forEach(ItemEntity::discard);
    }

    @Test
    void linkRules() {
        BlockPos a = new BlockPos(R, 64, 180), b = a.offset(2, 0, 0), c = a.offset(4, 0, 0);
        ServerPlayer player = Play.player(a.offset(0, 0, 2));
        ServerLevel level = Play.level();
        RedstoneLinks links = RedstoneLinks.get(level);
        // One point gives need_point, two cells on one block give same_block, a valid a-b link
        // returns null, and repeating it gives exists.
        assertEquals("need_point", links.add(List.of(top(a, 8)), 0));
        assertEquals("same_block", links.add(List.of(top(a, 2), top(a, 8)), 0.4));
        assertNull(links.add(List.of(top(a, 8), top(b, 8)), 2));
        assertEquals("exists", links.add(List.of(top(a, 3), top(b, 3)), 2));
        // b already ends the a-b cable, so b cannot start one.
        assertEquals("face_busy", links.add(List.of(top(b, 8), top(c, 8)), 2), "an output cannot become a source");
        assertEquals("face_busy", links.add(List.of(top(c, 8), top(a, 8)), 4), "a source cannot become an output");
        // c to b is accepted: b stays an output and now has two cables feeding it.
        assertNull(links.add(List.of(top(c, 8), top(b, 4)), 2), "two cables may feed one face");
        // sneaking with the cable on that face takes both up
        player.setShiftKeyDown(true);
        // Stone under each point gives the sneaking use on b a block to hit.
        for (BlockPos p : List.of(a, b, c)) level.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
        Play.hold(VoltworksItems.REDSTONE_CABLE.get());
        Play.use(b, Direction.UP);
        player.setShiftKeyDown(false);
        assertEquals("voltworks.redstone_cable.removed", lastServerMessage());
        assertFalse(links.isOutput(b, Direction.UP));
        // Taking both cables up drops eight item entities near b.
        assertEquals(8, level.getEntitiesOfClass(ItemEntity.class, new AABB(b).inflate(4), e -> true).size());
        level.getEntitiesOfClass(ItemEntity.class, new AABB(b).inflate(4), e -> true).forEach(ItemEntity::discard);
    }
}
