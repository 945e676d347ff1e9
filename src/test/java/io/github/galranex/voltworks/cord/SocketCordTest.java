/*
 * Plays sockets, loose cords and power strips on the server level in x 8000..8199, with each test
 * in its own z band. The helpers place and wire batteries and sockets, hang cords by sending the
 * air-mode payload, and read voltages from the electrical simulation's last results. Player
 * actions go through `Play` and the player's interact calls. Results are checked through
 * block-state plug values, chat message keys, lying cable-end entities and saved infrastructure
 * wires.
 */
package io.github.galranex.voltworks.cord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.george_vi.electroenergetics.CEEItems;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.ElectricalSimulation;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.cord.SocketBlock.Plug;
import io.github.galranex.voltworks.reel.CableEndEntity;
import io.github.galranex.voltworks.registry.VoltworksBlocks;
import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.wallwire.PlaceWallWirePayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Sockets, loose cords, power strips and their housekeeping, played in x 8000..8199. */
class SocketCordTest {

    /** A battery wired to both contacts of a socket placed beside it. */
    private static void powered(BlockPos bat, BlockPos socket) {
        // Battery nodes 0 and 1 are wired to socket nodes 0 and 1, so the socket's contacts carry
        // the battery's voltage.
        Play.place(VoltworksItems.BATTERY_ITEM.get(), bat);
        Play.place(VoltworksItems.SOCKET_ITEM.get(), socket);
        Play.wire(new InWorldNode(0, bat), new InWorldNode(0, socket));
        Play.wire(new InWorldNode(1, bat), new InWorldNode(1, socket));
    }

    private static void sockets(BlockPos... at) {
        for (BlockPos p : at) Play.place(VoltworksItems.SOCKET_ITEM.get(), p);
    }

    /** Hangs a cord between two sockets, as the client's air mode sends it, and empties the hand. */
    private static void hang(BlockPos a, BlockPos b) {
        Play.hold(VoltworksItems.COPPER_CORD.get());
        // The payload joins node 2 of both sockets with an empty route list. The copper cord is
        // held first because the placement is made with the item in hand.
        PacketDistributor.sendToServer(new PlaceWallWirePayload(new InWorldNode(2, a), new InWorldNode(2, b), List.of()));
        Play.hold(ItemStack.EMPTY);
    }

    /** Voltage across the node pair {@code id}, {@code id + 1} after two ticks. */
    private static double volts(BlockPos pos, int id) {
        // Two ticks let the simulation take in the last change; the absolute value ignores
        // polarity.
        Play.ticks(2);
        return Math.abs(ElectricalSimulation.lastResults(Play.level())
                .getMeanDifference(new InWorldNode(id, pos), new InWorldNode(id + 1, pos)));
    }

    private static Plug plug(BlockPos s) { return Play.level().getBlockState(s).getValue(SocketBlock.PLUG); }

    private static boolean said(String key) {
        // Matches received messages by translation key. Nothing here clears the list, so a key
        // received earlier in the session also counts.
        return Play.host().player.receivedMessages.stream()
                .anyMatch(c -> c instanceof MutableComponent m && key.equals(m.getKey()));
    }

    private static <T extends Entity> List<T> near(Class<T> cls, BlockPos at) {
        // Searches a box inflated by 12 blocks around `at`.
        return Play.level().getEntitiesOfClass(cls, new AABB(at).inflate(12), e -> true);
    }

    private static boolean holdsCordEnd() {
        // A cord end in hand is a reel plug marked as a loose cord.
        ItemStack held = Play.host().player.getMainHandItem();
        return held.is(VoltworksItems.REEL_PLUG.get()) && LooseCords.isLooseCord(held);
    }

    /**
     * A cord hung from a powered socket carries power to the second socket; right-clicking that
     * socket unplugs the end into the hand and cuts the power.
     */
    @Test
    void socketWiredToBatteryIsUnpluggedByRightClick() {
        BlockPos bat = new BlockPos(8000, 64, 0), s1 = new BlockPos(8002, 64, 0), s2 = new BlockPos(8005, 64, 0);
        Play.player(new BlockPos(8003, 64, 2));
        powered(bat, s1);
        sockets(s2);
        // A placed socket faces down.
        assertEquals(Direction.DOWN, Play.level().getBlockState(s1).getValue(SocketBlock.FACING));
        // The cord nodes 2 and 3 of the powered socket carry more than 200 V.
        assertTrue(volts(s1, 2) > 200, "the socket links its contacts to its cord nodes");
        hang(s1, s2);
        assertNotEquals(Plug.NONE, plug(s2));
        assertTrue(volts(s2, 0) > 200);

        // Right-clicking the plugged socket frees its end, and the voltage across its contacts
        // drops below 1.
        Play.use(s2, Direction.UP);
        assertEquals(Plug.NONE, plug(s2));
        assertTrue(said("voltworks.cord.end_unplugged") && holdsCordEnd());
        assertTrue(volts(s2, 0) < 1);
    }

    /**
     * The player carries the end from s1; a busy outlet refuses it, and s3 accepts it.
     */
    @Test
    void looseCordIsCarriedPluggedLaidPickedUpSlipsAndIsCut() {
        BlockPos bat = new BlockPos(8000, 64, 20), s1 = new BlockPos(8002, 64, 20), s2 = new BlockPos(8006, 64, 20),
                s3 = new BlockPos(8002, 64, 23), b1 = new BlockPos(8004, 64, 23), b2 = new BlockPos(8006, 64, 23);
        ServerPlayer p = Play.player(new BlockPos(8003, 64, 22));
        powered(bat, s1);
        sockets(s2, s3, b1, b2);
        // The b1–b2 cord makes b1 busy; unplugging s2 puts the end of the s1 cord in hand.
        hang(s1, s2);
        hang(b1, b2);
        Play.use(s2, Direction.UP);
        assertTrue(holdsCordEnd());

        Play.use(b1, Direction.UP);
        assertTrue(said("voltworks.cord.outlet_busy") && holdsCordEnd(), "a busy outlet is refused");
        // After plugging into s3, the saved data must hold cord-type wires from s1 to s3 on both
        // nodes 2 and 3.
        Play.use(s3, Direction.UP);
        InfrastructureSavedData sd = InfrastructureSavedData.load(Play.level());
        for (int id : new int[] {2, 3})
            assertTrue(CordPair.isCord(sd.getConnectionData(new InWorldNodeConnection(new InWorldNode(id, s1), new InWorldNode(id, s3))).wireType()));
        assertTrue(said("voltworks.cord.plugged") && p.getMainHandItem().isEmpty());
        assertTrue(volts(s3, 0) > 200, "power reaches the second socket");

        // The end is taken back out of s3, then a sneak-use lays it down as one `CableEndEntity`.
        Play.use(s3, Direction.UP);
        p.setShiftKeyDown(true);
        p.useItem(InteractionHand.MAIN_HAND);
        p.setShiftKeyDown(false);
        List<CableEndEntity> lying = near(CableEndEntity.class, s1);
        assertTrue(lying.size() == 1 && p.getMainHandItem().isEmpty(), "sneak-use lays the end down");
        p.interactWithEntity(lying.getFirst(), Vec3.ZERO, InteractionHand.MAIN_HAND);
        assertTrue(holdsCordEnd() && near(CableEndEntity.class, s1).isEmpty(), "the lying end is picked up");

        // Moving to x 8030, about 28 blocks from s1, makes the held end slip within ten ticks and
        // lie down.
        p.setPos(8030, 64, 20);
        Play.ticks(10);
        assertTrue(said("voltworks.cord.slipped") && p.getMainHandItem().isEmpty());
        lying = near(CableEndEntity.class, s1);
        assertEquals(1, lying.size());
        // Using wire cutters on the lying end removes it and leaves s1 unplugged.
        Play.hold(CEEItems.WIRE_CUTTERS.asStack());
        p.interactWithEntity(lying.getFirst(), Vec3.ZERO, InteractionHand.MAIN_HAND);
        Play.ticks(1);
        assertTrue(said("voltworks.cord.cut") && near(CableEndEntity.class, s1).isEmpty());
        assertEquals(Plug.NONE, plug(s1));
    }

    /**
     * A power strip plugs into a powered socket, powers every outlet, takes a cord end, can be
     * carried and set down, and comes off with a sneak-use. Breaking its socket leaves it
     * unattached and drops its tail.
     */
    @Test
    void powerStripPlugsInCarriesPowerIsCarriedAndDetachesWithItsSocket() {
        BlockPos bat = new BlockPos(8000, 64, 40), s = new BlockPos(8002, 64, 40);
        ServerPlayer p = Play.player(new BlockPos(8003, 64, 42));
        powered(bat, s);
        Play.hold(VoltworksItems.POWER_STRIP_ITEM.get());
        Play.use(s, Direction.UP);
        PowerStripEntity strip = near(PowerStripEntity.class, s).getFirst();
        assertEquals(s, strip.socket());
        assertTrue(said("voltworks.power_strip.plugged_in") && p.getMainHandItem().isEmpty());
        // Every outlet pair `outlet`, `outlet + 1` must carry more than 200 V.
        for (int outlet : StripGeometry.OUTLETS)
            assertTrue(volts(s, outlet) > 200, "outlet " + outlet);
        BlockPos s2 = new BlockPos(8002, 64, 44), s3 = new BlockPos(8005, 64, 44);
        sockets(s2, s3);
        hang(s2, s3);
        // Unplugging s3 leaves the s2 cord's end in hand, and clicking the strip at local (0, 0.1,
        // 1) plugs it in.
        Play.use(s3, Direction.UP);
        p.interactWithEntity(strip, new Vec3(0, 0.1, 1), InteractionHand.MAIN_HAND);
        assertTrue(said("voltworks.cord.plugged") && p.getMainHandItem().isEmpty(), "the held end goes into the strip");

        // With an empty hand, the same click picks up the strip, which then stays within 2 blocks
        // of the carrier's eyes after a move.
        p.interactWithEntity(strip, new Vec3(0, 0.1, 1), InteractionHand.MAIN_HAND);
        assertTrue(strip.carriedBy(p) && said("voltworks.power_strip.carried"));
        p.setPos(8004, 64, 45);
        Play.ticks(2);
        assertTrue(strip.position().distanceTo(p.getEyePosition()) < 2, "it follows the carrier");
        p.interactWithEntity(strip, new Vec3(0, 0.1, 1), InteractionHand.MAIN_HAND);
        assertTrue(!strip.carriedBy(p));
        // A sneak click removes the strip, gives back exactly one strip item, and unplugs the
        // socket.
        p.setShiftKeyDown(true);
        p.interactWithEntity(strip, new Vec3(0, 0.1, 1), InteractionHand.MAIN_HAND);
        p.setShiftKeyDown(false);
        assertTrue(strip.isRemoved() && p.getInventory().countItem(VoltworksItems.POWER_STRIP_ITEM.get()) == 1);
        assertEquals(Plug.NONE, plug(s));

        Play.hold(VoltworksItems.POWER_STRIP_ITEM.get());
        Play.use(s, Direction.UP);
        strip = near(PowerStripEntity.class, s).getFirst();
        Play.hold(ItemStack.EMPTY);
        // The ends already lying nearby are counted first, so the check is for exactly one more.
        int lying = near(CableEndEntity.class, s).size();
        p.destroyBlock(s);
        Play.ticks(1);
        assertNull(strip.socket());
        assertEquals(lying + 1, near(CableEndEntity.class, s).size(), "the strip's tail drops at the socket");
    }

    /**
     * Lying down happens within 20 ticks, one second at the usual 20 ticks per second.
     */
    @Test
    void cordsWhoseOutletOrHolderIsGoneAreLaidWithinASecond() {
        BlockPos a = new BlockPos(8000, 64, 60), b = new BlockPos(8004, 64, 60), c = new BlockPos(8004, 64, 63);
        ServerPlayer p = Play.player(new BlockPos(8002, 64, 62));
        ServerLevel level = Play.level();
        sockets(a, b, c);
        hang(a, b);
        // The end from b is in hand, and the socket holding the other end is then removed.
        Play.use(b, Direction.UP);
        level.removeBlock(a, false);
        Play.ticks(20);
        assertEquals(1, near(CableEndEntity.class, a).size(), "the end in the vanished outlet lies down");
        // Emptying the inventory takes away the held end; both lying ends are within 12 blocks of
        // a, since b is 4 away.
        p.getInventory().clearContent();
        Play.ticks(20);
        assertEquals(2, near(CableEndEntity.class, a).size(), "the end of the emptied hand lies down");

        // Removing one socket of a fresh cord unplugs the other socket after a single tick.
        hang(b, c);
        level.removeBlock(b, false);
        Play.ticks(1);
        assertEquals(Plug.NONE, plug(c), "the socket left without a cord is unplugged");

        BlockPos old = new BlockPos(8010, 64, 70);
        // The strip block is set directly and a chunk load is posted for its chunk (block x and z
        // shifted right by 4), so the load handler replaces the block with a strip entity.
        level.setBlock(old, VoltworksBlocks.POWER_STRIP.get().defaultBlockState(), 3);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, level.getChunk(old.getX() >> 4, old.getZ() >> 4), false));
        Play.ticks(1);
        assertTrue(level.getBlockState(old).isAir() && near(PowerStripEntity.class, old).size() == 1,
                "a loaded power strip block becomes an entity");
    }
}
