/*
 * Walks a cord reel and a cable reel through loading, pulling to a target, winding back and
 * breaking. A battery feeds the cord reel on nodes 0 and 1. Cord loads it to 64 blocks, a
 * bare-handed use gives a reel plug, and using the plug on the socket makes a node-2 connection as
 * long as the pulled length. A sneaking use winds it back; the cable reel is then loaded with a
 * wire spool and plugged into the battery. said scans every message the host player has received,
 * so a key once seen stays seen for the rest of the test.
 */
package io.github.galranex.voltworks.reel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.george_vi.electroenergetics.CEEItems;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.ElectricalSimulation;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.cord.SocketBlock;
import io.github.galranex.voltworks.registry.VoltworksItems;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The cable reel, played in x 8000..8199 around z 100. */
class CableReelTest {

    private static boolean said(String key) {
        return Play.host().player.receivedMessages.stream()
                .anyMatch(c -> c instanceof MutableComponent m && key.equals(m.getKey()));
    }

    @Test
    void cordReelLoadsPullsToASocketWindsBackAndDropsItsWire() {
        // The socket sits 4 east and 2 south of the cord reel, about 4.47 blocks away.
        BlockPos bat = new BlockPos(8000, 64, 100), reel = new BlockPos(8002, 64, 100),
                cable = new BlockPos(8002, 64, 104), socket = new BlockPos(8006, 64, 102);
        ServerPlayer p = Play.player(new BlockPos(8004, 64, 102));
        ServerLevel level = Play.level();
        Play.place(VoltworksItems.BATTERY_ITEM.get(), bat);
        Play.place(VoltworksItems.CORD_REEL_ITEM.get(), reel);
        Play.place(VoltworksItems.CABLE_REEL_ITEM.get(), cable);
        Play.place(VoltworksItems.SOCKET_ITEM.get(), socket);
        Play.wire(new InWorldNode(0, bat), new InWorldNode(0, reel));
        Play.wire(new InWorldNode(1, bat), new InWorldNode(1, reel));
        CableReelBlockEntity be = (CableReelBlockEntity) level.getBlockEntity(reel);

        Play.hold(CEEItems.WIRE_SPOOL.asStack());
        Play.use(reel, Direction.NORTH);
        // A wire spool used on the cord reel is refused and nothing is stored.
        assertTrue(said("voltworks.cable_reel.cord_only") && be.stored() == 0, "a cord reel refuses cable");
        Play.hold(new ItemStack(VoltworksItems.COPPER_CORD.get(), 5));
        Play.use(cable, Direction.NORTH);
        assertTrue(said("voltworks.cable_reel.wrong_wire"), "a cable reel refuses cord");
        // Four of the five cords go in, 16 blocks each, reaching 64; the fifth stays in hand.
        for (int i = 0; i < 5; i++) Play.use(reel, Direction.NORTH);
        assertEquals(64.0, be.stored(), 1e-9);
        assertTrue(said("voltworks.cable_reel.full") && p.getMainHandItem().getCount() == 1, "the fifth spool does not fit");
        // FILL 4 at a full store, as ReelMath.fillLevel(64, 64) gives.
        assertEquals(4, level.getBlockState(reel).getValue(CableReelBlock.FILL));

        Play.hold(ItemStack.EMPTY);
        Play.use(reel, Direction.NORTH);
        assertTrue(p.getMainHandItem().is(VoltworksItems.REEL_PLUG.get()));
        Play.use(socket, Direction.UP);
        // About 4.47 blocks to the socket puts the pulled length between 4 and 5.
        assertTrue(be.pulled() > 4 && be.pulled() < 5, "pulled " + be.pulled());
        // Pulling moves length out of the store, so stored plus pulled stays 64.
        assertEquals(64.0, be.stored() + be.pulled(), 1e-6);
        // The span is recorded as a node-2 to node-2 connection whose length equals the pulled
        // amount.
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        assertEquals(be.pulled(), sd.getConnectionData(new InWorldNodeConnection(
                new InWorldNode(2, reel), new InWorldNode(2, socket))).length, 1e-4);
        assertTrue(level.getBlockState(socket).getValue(SocketBlock.PLUG) != SocketBlock.Plug.NONE);
        Play.ticks(2);
        // More than 200 between the socket's nodes 0 and 1 after two ticks shows the battery's
        // voltage arrives through the cord.
        assertTrue(Math.abs(ElectricalSimulation.lastResults(level).getMeanDifference(
                new InWorldNode(0, socket), new InWorldNode(1, socket))) > 200, "power reaches the socket");

        p.setShiftKeyDown(true);
        // Sneak-use winds the cord back: all 64 return to the store and the socket's plug goes
        // away.
        Play.use(reel, Direction.NORTH);
        p.setShiftKeyDown(false);
        assertTrue(be.stored() == 64.0 && be.pulled() == 0 && said("voltworks.cable_reel.retracted"));
        assertEquals(SocketBlock.Plug.NONE, level.getBlockState(socket).getValue(SocketBlock.PLUG));

        // Spool in, empty hand out, then a use on the battery: one of battery nodes 0 and 1 must
        // gain a connection ending at the cable reel.
        Play.hold(CEEItems.WIRE_SPOOL.asStack());
        Play.use(cable, Direction.NORTH);
        Play.hold(ItemStack.EMPTY);
        Play.use(cable, Direction.NORTH);
        Play.use(bat, Direction.UP);
        assertTrue(Stream.of(0, 1).flatMap(i -> sd.getConnections(new InWorldNode(i, bat)).stream())
                .anyMatch(c -> c.node1().sourcePos().equals(cable) || c.node2().sourcePos().equals(cable)),
                "a cable reel plugs into a device's node");

        // Breaking the cord reel drops its stored length as two-core wire, the 16 that
        // ReelMath.itemsFor(64, 16, 4) gives.
        p.destroyBlock(reel);
        int wires = level.getEntitiesOfClass(ItemEntity.class, new AABB(reel).inflate(1), e -> true).stream()
                .filter(e -> e.getItem().is(VoltworksItems.TWO_CORE_WIRE.get()))
                .mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(16, wires, "64 blocks at 4 wires a 16-block spool");
    }
}
