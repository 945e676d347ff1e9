/*
 * Acts out the wall-wire features end to end through Play's client and host: V toggles the
 * placement mode, right-clicks lay a route from node to node over floor blocks, and the test then
 * reads WallWireData, the host's connection graph, the electrical results, chat message keys and
 * the packets captured in PacketDistributor.SENT. Later tests dye and cut a wire, break a support
 * block, hit each refusal, run /wallwiretest, replay join and logout syncing, and carry wires on a
 * solar panel bearing contraption. Each test builds on its own z row at x = R, and the client mode
 * is static state that carries from test to test, hence the reset after each one.
 */
package io.github.galranex.voltworks.wallwire;

import static org.junit.jupiter.api.Assertions.*;

import com.george_vi.electroenergetics.CEEItems;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionHandler;
import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.ElectricalSimulation;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.VoltworksClientConfig;
import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.redstone.RedstoneLinks;
import io.github.galranex.voltworks.redstone.RedstoneWiresPayload;
import io.github.galranex.voltworks.redstone.client.ClientRedstoneWires;
import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.wallwire.client.ClientWallRoutes;
import io.github.galranex.voltworks.wallwire.client.WallWireClient;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 8 of 9's wall-wire jobs, acted out by the player through the client in the host stand-in. */
class WallWireJobsTest {
    /**
     * Base x of every build site; the tests use z 0, 20, 40 and so on, so sites 20 blocks apart do
     * not meet.
     */
    static final int R = 9000;

    /**
     * WallWireClient.mode is static, so without this reset the mode one test leaves would carry
     * into the next.
     */
    @AfterEach
    void airMode() { mode(WallWireClient.Mode.AIR); }

    /** Presses V with a spool in hand until the placement mode is {@code m}. */
    static void mode(WallWireClient.Mode m) {
        // Returns early because a press toggles the mode; pressing while already in m would leave
        // m. Only one press is made, so this relies on a single toggle reaching m.
        if (WallWireClient.mode == m) return;
        // Copies the held stack so it can be put back after the spool is held for the key press.
        ItemStack held = Play.host().player.getMainHandItem().copy();
        Play.hold(CEEItems.WIRE_SPOOL.asStack());
        // A tick before and after the press lets the client first see the spool in hand and then
        // handle the key.
        Play.ticks(1);
        WallWireClient.toggleKey.press();
        WallWireClient.toggleKey.release();
        Play.ticks(1);
        Play.hold(held);
    }

    /** Aims at {@code point} on {@code face} of {@code pos} and right-clicks, as the client routes it. */
    static void click(BlockPos pos, Vec3 point, Direction face) {
        Play.ticks(5);
        // Overwrites the client's hit result, so the click lands on the given face and point
        // instead of wherever the player looks.
        Minecraft.getInstance().hitResult = new BlockHitResult(point, face, pos, false);
        Minecraft.getInstance().clickUse();
    }

    /**
     * Centre of the top face; for block (9001, 63, 0) that is (9001.5, 64, 0.5).
     */
    static Vec3 top(BlockPos pos) { return new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5); }

    /**
     * The point the host reports for node n, used as the click point so the click lands on that
     * node.
     */
    static Vec3 node(InWorldNode n) { return InfrastructureSavedData.load(Play.level()).getNodePositionOrCenter(n); }

    /**
     * Casts to MutableComponent to read the translation key; any other component type throws
     * ClassCastException.
     */
    static String key(Component c) { return ((MutableComponent) c).getKey(); }

    /** Two batteries {@code a} and {@code a+4x} on a stone floor, the player beside them. */
    static BlockPos[] batteries(BlockPos a) {
        Play.player(a.offset(0, 0, 2));
        // Clears the chat so assertions on the last message only see this test's messages.
        Minecraft.getInstance().player.receivedMessages.clear();
        // Stone at y-1 under a through a+4 is the floor the route lies on; the support-block test
        // breaks the piece at a+2.
        for (int x = 0; x <= 4; x++) Play.level().setBlockAndUpdate(a.offset(x, -1, 0), Blocks.STONE.defaultBlockState());
        BlockPos b = a.offset(4, 0, 0);
        Play.place(VoltworksItems.BATTERY_ITEM.get(), a);
        Play.place(VoltworksItems.BATTERY_ITEM.get(), b);
        return new BlockPos[]{a, b};
    }

    /** In wall mode: node 1 of {@code a}, the floor one and three blocks on, node 0 of {@code b}. */
    static void lay(ItemLike spool, BlockPos a, BlockPos b) {
        mode(WallWireClient.Mode.WALL);
        Play.hold(spool);
        click(a, node(new InWorldNode(1, a)), Direction.UP);
        click(a.offset(1, -1, 0), top(a.offset(1, -1, 0)), Direction.UP);
        click(a.offset(3, -1, 0), top(a.offset(3, -1, 0)), Direction.UP);
        click(b, node(new InWorldNode(0, b)), Direction.UP);
    }

    static InWorldNodeConnection conn(BlockPos a, BlockPos b) {
        // Matches the ends lay clicks: node 1 of a first, node 0 of b second.
        return new InWorldNodeConnection(new InWorldNode(1, a), new InWorldNode(0, b));
    }

    static List<ItemEntity> drops(BlockPos near) {
        // Every item entity within 6 blocks of near's block, which covers the whole four-block
        // route.
        return Play.level().getEntitiesOfClass(ItemEntity.class, new AABB(near).inflate(6), e -> true);
    }

    @Test
    void layAWallWireAndPowerFlowsThroughIt() {
        BlockPos[] p = batteries(new BlockPos(R, 64, 0));
        ServerLevel level = Play.level();
        // Cleared so the anyMatch below only sees packets sent while laying this route.
        PacketDistributor.SENT.clear();
        lay(CEEItems.WIRE_SPOOL.get(), p[0], p[1]);
        assertTrue(VoltworksClientConfig.wallMode(), "V switched to wall mode, kept in the client config");
        assertTrue(PacketDistributor.SENT.stream().anyMatch(s -> s instanceof PlaceWallWirePayload), "route sent");
        WallRoute route = WallWireData.get(level).get(conn(p[0], p[1]));
        assertNotNull(route);
        // The route was stored and also joined in the host graph; the last chat message carries
        // the placed key.
        assertEquals("voltworks.wall_wire.placed", key(Play.host().player.receivedMessages.getLast()));
        assertTrue(InfrastructureSavedData.load(level).isConnected(new InWorldNode(1, p[0]), new InWorldNode(0, p[1])));
        assertTrue(Play.host().player.getMainHandItem().is(CEEItems.EMPTY_SPOOL.get()), "spool used");
        assertNotNull(ClientWallRoutes.get(route.connection), "client got the route");
        // Two ticks let the simulation run on the new connection before its results are read.
        Play.ticks(2);
        // the two cells are now in series: twice one cell's voltage across the far ends
        var r = ElectricalSimulation.lastResults(level);
        // Voltage across one battery, between its nodes 0 and 1.
        double one = r.getMeanDifference(new InWorldNode(0, p[0]), new InWorldNode(1, p[0]));
        assertTrue(one > 100);
        // From node 0 of the first battery to node 1 of the second, the wire puts the cells in
        // series; for example, one = 120 expects 240 ± 6.
        assertEquals(2 * one, r.getMeanDifference(new InWorldNode(0, p[0]), new InWorldNode(1, p[1])), one * 0.05);
    }

    @Test
    void airModeWithACordHangsAStraightWire() {
        BlockPos a = new BlockPos(R, 64, 20), b = a.offset(3, 0, 0);
        Play.player(a.offset(0, 0, 2));
        Play.place(VoltworksItems.SOCKET_ITEM.get(), a);
        Play.place(VoltworksItems.SOCKET_ITEM.get(), b);
        mode(WallWireClient.Mode.AIR);
        Play.hold(VoltworksItems.COPPER_CORD.get());
        click(a, a.getCenter(), Direction.UP);
        click(b, b.getCenter(), Direction.UP);
        InfrastructureSavedData sd = InfrastructureSavedData.load(Play.level());
        // The cord joins both nodes 2 and both nodes 3 of the sockets, giving two conductors.
        assertTrue(sd.isConnected(new InWorldNode(2, a), new InWorldNode(2, b)));
        assertTrue(sd.isConnected(new InWorldNode(3, a), new InWorldNode(3, b)));
        // An air-mode wire gets no wall route entry.
        assertNull(WallWireData.get(Play.level()).get(new InWorldNodeConnection(new InWorldNode(2, a), new InWorldNode(2, b))));
    }

    @Test
    void dyeThenCutAWallWire() {
        BlockPos[] p = batteries(new BlockPos(R, 64, 40));
        lay(CEEItems.HEAVILY_INSULATED_WIRE_SPOOL.get(), p[0], p[1]);
        InWorldNodeConnection c = conn(p[0], p[1]);
        // A point just above the middle floor block at x R+2, where the laid route runs along the
        // floor top at y 64.
        Vec3 mid = new Vec3(R + 2.5, 64.02, 40.5);
        Play.hold(Items.RED_DYE);
        Play.host().player.lookAt(mid);
        Play.ticks(1);
        // useTargeted finds the wall wire under the crosshair set by lookAt and applies the held
        // dye to it.
        assertTrue(WireInteractionHandler.useTargeted(InteractionHand.MAIN_HAND), "wall wire picked");
        assertEquals(DyeColor.RED, WallWireData.get(Play.level()).get(c).color);
        Play.ticks(1);
        // One more tick carries the new colour to the client's copy of the route.
        assertEquals(DyeColor.RED, ClientWallRoutes.get(c).route().color, "colour synced");
        // The single red dye is used up.
        assertTrue(Play.host().player.getMainHandItem().isEmpty(), "dye used");

        Play.hold(CEEItems.WIRE_CUTTERS.get());
        Play.ticks(1);
        assertTrue(WireInteractionHandler.useTargeted(InteractionHand.MAIN_HAND));
        Play.ticks(1);
        assertFalse(InfrastructureSavedData.load(Play.level()).isConnected(c.node1(), c.node2()));
        assertNull(WallWireData.get(Play.level()).get(c));
        List<ItemEntity> items = drops(p[0]);
        assertEquals(4, items.size());
        // Each drop lies between the two batteries and below y 65, which shows the items fall
        // along the route and not at the player.
        for (ItemEntity e : items) assertTrue(e.getX() > R + 0.9 && e.getX() < R + 4.1 && e.getY() < 65, "dropped along the route");
        // Discarded so the items do not stay in the level that all the tests share.
        items.forEach(ItemEntity::discard);
    }

    @Test
    void removingASupportBlockDropsTheWire() {
        BlockPos[] p = batteries(new BlockPos(R, 64, 60));
        lay(CEEItems.WIRE_SPOOL.get(), p[0], p[1]);
        InWorldNodeConnection c = conn(p[0], p[1]);
        assertNotNull(WallWireData.get(Play.level()).get(c));
        // Breaks the floor block under the middle of the route.
        Play.host().player.destroyBlock(new BlockPos(R + 2, 63, 60));
        Play.ticks(2);
        assertFalse(InfrastructureSavedData.load(Play.level()).isConnected(c.node1(), c.node2()));
        assertNull(WallWireData.get(Play.level()).get(c));
        List<ItemEntity> items = drops(p[0]);
        // Only plain wire items are counted, since drops() also returns any other item entities
        // nearby.
        assertEquals(4, items.stream().filter(e -> e.getItem().is(CEEItems.WIRE.get())).count());
        items.forEach(ItemEntity::discard);
    }

    @Test
    void refusedRoutes() throws Exception {
        BlockPos[] p = batteries(new BlockPos(R, 64, 80));
        var msgs = Minecraft.getInstance().player.receivedMessages;
        mode(WallWireClient.Mode.WALL);
        Play.hold(CEEItems.WIRE_SPOOL.get());
        click(p[0], node(new InWorldNode(1, p[0])), Direction.UP);
        // the east face of a floor block backed by the next one cannot hold a wire
        click(p[0].offset(1, -1, 0), new Vec3(R + 2, 63.5, 80.5), Direction.EAST);
        assertEquals("voltworks.wall_wire.bad_face", key(msgs.getLast()));
        // The start node was already picked, so clicking it again ends the route where it began.
        click(p[0], node(new InWorldNode(1, p[0])), Direction.UP);   // a route cannot end where it starts
        assertEquals("voltworks.wall_wire.invalid", key(msgs.getLast()));
        // The limit is a private static config value, so it is read by reflection and lowered to 4
        // blocks; this same route is reported as 4.76 stored blocks in the command test.
        var f = VoltworksConfig.class.getDeclaredField("WALL_WIRE_MAX_LENGTH");
        f.setAccessible(true);
        var max = (ModConfigSpec.DoubleValue) f.get(null);
        max.set(4.0);
        try {
            click(p[0].offset(1, -1, 0), top(p[0].offset(1, -1, 0)), Direction.UP);
            click(p[0].offset(3, -1, 0), top(p[0].offset(3, -1, 0)), Direction.UP);
            click(p[1], node(new InWorldNode(0, p[1])), Direction.UP);
            assertEquals("voltworks.wall_wire.too_long", key(msgs.getLast()));
        } finally {
            max.set(64.0);
        }
        // Sneak-clicking the start node three times ends with the cancelled message and no route
        // stored.
        Play.host().player.setShiftKeyDown(true);
        for (int i = 0; i < 3; i++) click(p[0], node(new InWorldNode(1, p[0])), Direction.UP);
        Play.host().player.setShiftKeyDown(false);
        assertEquals("voltworks.wall_wire.cancelled", key(msgs.getLast()));
        assertNull(WallWireData.get(Play.level()).get(conn(p[0], p[1])));
    }

    @Test
    void theTestCommandReportsEveryRoute() {
        BlockPos[] p = batteries(new BlockPos(R, 64, 100));
        lay(CEEItems.WIRE_SPOOL.get(), p[0], p[1]);
        var host = Play.host();
        host.player.receivedMessages.clear();
        // A source at permission level 2 whose entity is the host player, so the command's replies
        // land in that player's received messages.
        var source = new CommandSourceStack(CommandSource.NULL, host.player.position(), Vec2.ZERO, host.level, 2,
                "Player", host.player.getDisplayName(), host.server, host.player);
        // The command's return value is the number of routes.
        int n = host.server.getCommands().performPrefixedCommand(source, "/wallwiretest");
        List<String> lines = host.player.receivedMessages.stream().map(Component::getString).toList();
        assertEquals(WallWireData.get(host.level).all().size(), n);
        double total = WallWireData.get(host.level).all().stream().mapToDouble(WallRoute::surfaceLength).sum();
        // Locale.ROOT keeps '.' as the decimal point, matching the format string the summary line
        // is built with.
        assertTrue(lines.getLast().startsWith(String.format(java.util.Locale.ROOT, "Wall wires: %d routes, %.2f blocks", n, total)));
        // The exact line for this test's route is only required while there are at most 10 routes.
        assertTrue(lines.contains("9000, 64, 100 -> 9004, 64, 100: 2.00 blocks (stored 4.76), 33 cells, box 3.6x1.1x0.0, spans clear")
                || n > 10, "each route is listed with its lengths, cells, bounds and spans");
        assertTrue(lines.getLast().endsWith("frozen: " + FrozenDevices.get(host.level).groupCount() + " groups, "
                + FrozenDevices.get(host.level).deviceCount() + " devices"));
    }

    @Test
    void aJoiningPlayerGetsEveryRouteAndTheClientForgetsThemOnLogout() {
        BlockPos[] p = batteries(new BlockPos(R, 64, 120));
        lay(CEEItems.WIRE_SPOOL.get(), p[0], p[1]);
        InWorldNodeConnection c = conn(p[0], p[1]);
        var host = Play.host();
        PacketDistributor.SENT.clear();
        // Adding and then removing a new player triggers the join sync; its payloads are captured
        // in SENT.
        ServerPlayer other = new ServerPlayer(host.server, host.level, "Joiner");
        host.level.addPlayer(other);
        host.level.removePlayer(other);
        WallRoutesPayload all = (WallRoutesPayload) PacketDistributor.SENT.stream().filter(s -> s instanceof WallRoutesPayload).findFirst().orElseThrow();
        // The join payload has reset set and carries every route, including this one.
        assertTrue(all.reset());
        assertTrue(all.added().stream().anyMatch(r -> r.connection.equals(c)));
        RedstoneWiresPayload cables = (RedstoneWiresPayload) PacketDistributor.SENT.stream().filter(s -> s instanceof RedstoneWiresPayload).findFirst().orElseThrow();
        assertTrue(cables.reset());
        assertEquals(RedstoneLinks.get(host.level).all().size(), cables.added().size());

        // Posting the logout event empties both client caches, and posting the login event fills
        // the route cache again.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.getInstance().player));
        assertTrue(ClientWallRoutes.all().isEmpty());
        assertTrue(ClientRedstoneWires.all().isEmpty());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        assertNotNull(ClientWallRoutes.get(c), "back on login");
    }

    /** Vertices one frame draws with the player at {@code at}. */
    static int frame(Vec3 at) {
        Play.host().player.setPos(at.x, at.y, at.z);
        Play.ticks(1);
        var drawn = Minecraft.getInstance().renderBuffers().bufferSource().drawn;
        int before = drawn.values().stream().mapToInt(Integer::intValue).sum();
        Minecraft.getInstance().renderLevel();
        return drawn.values().stream().mapToInt(Integer::intValue).sum() - before;
    }

    @Test
    void wiresRideAContraptionAndComeBack() {
        // The bearing sits under two side-by-side panels p1 and p2, and a battery stands four
        // blocks east of p1.
        BlockPos bearing = new BlockPos(R, 64, 140), p1 = bearing.above(), p2 = p1.east(), bat = p1.offset(4, 0, 0);
        ServerLevel level = Play.level();
        Play.player(bearing.offset(0, 3, 1));
        Play.place(VoltworksItems.SOLAR_PANEL_BEARING_ITEM.get(), bearing);
        Play.place(VoltworksItems.SOLAR_PANEL_ITEM.get(), p1);
        Play.place(VoltworksItems.SOLAR_PANEL_ITEM.get(), p2);
        Play.place(VoltworksItems.BATTERY_ITEM.get(), bat);
        // Stone at bearing+2 and bearing+3 gives the second wire a floor to run on toward the
        // battery.
        for (int x = 2; x <= 3; x++) level.setBlockAndUpdate(bearing.offset(x, 0, 0), Blocks.STONE.defaultBlockState());
        InWorldNode a = new InWorldNode(0, p1), b = new InWorldNode(0, p2), d = new InWorldNode(0, bat);
        mode(WallWireClient.Mode.WALL);
        // Two spools in one stack, one for each wire.
        Play.hold(new ItemStack(CEEItems.WIRE_SPOOL.get(), 2));
        // one wire across the two carried panels (clicked off their nodes), one from a panel to a battery
        click(p1, node(a), Direction.UP);
        click(p1, new Vec3(R + 0.97, 65.625, 140.97), Direction.UP);
        click(p2, new Vec3(R + 1.03, 65.625, 140.97), Direction.UP);
        // Clicking b's node twice finishes the first wire and then starts the second wire at the
        // same node.
        click(p2, node(b), Direction.UP);
        click(p2, node(b), Direction.UP);
        click(bearing.offset(2, 0, 0), new Vec3(R + 2.1, 65, 140.5), Direction.UP);
        click(bearing.offset(3, 0, 0), new Vec3(R + 3.9, 65, 140.5), Direction.UP);
        click(bat, node(d), Direction.UP);
        WallWireData walls = WallWireData.get(level);
        WallRoute inside = walls.get(new InWorldNodeConnection(a, b)), out = walls.get(new InWorldNodeConnection(b, d));
        assertNotNull(inside);
        assertNotNull(out);
        FrozenDevices frozen = FrozenDevices.get(level);
        int groups = frozen.groupCount();
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);

        Play.hold(ItemStack.EMPTY);
        // Using the bearing lifts the panels into a contraption, so p1 becomes air.
        Play.use(bearing, Direction.UP);
        Play.ticks(2);
        assertTrue(level.getBlockState(p1).isAir());
        // Both wires leave the host graph. The outside wire's route is also dropped, while the
        // device frozen with the panels stays in the simulation.
        assertFalse(sd.isConnected(a, b) || sd.isConnected(b, d));
        assertNull(walls.get(out.connection));
        assertEquals(groups + 1, frozen.groupCount());
        assertTrue(frozen.isFrozen(p1) && frozen.isFrozen(p2));
        assertNotNull(DevicesSavedData.load(level).getDevice(p1), "the frozen device lives on");
        assertTrue(ElectricalSimulation.lastResults(level).getVoltages(a).length > 0, "its wire is still solved");

        // a client with no other wire around still draws the one riding the contraption
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.getInstance().player));
        // With the client caches emptied by the logout, the only wire to draw is the one riding
        // the contraption; near the bearing the frame draws more than one 199 blocks away.
        int near = frame(Vec3.atCenterOf(bearing.offset(0, 3, 1))), far = frame(new Vec3(R + 199, 64, 0));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Play.host().player));
        // Puts the player back at the site after the frames moved them away.
        Play.player(bearing.offset(0, 3, 1));
        assertTrue(near > far, near + " vs " + far);

        // A second use sets the panels back down, and both wires come back with exactly the cells
        // they had before.
        Play.use(bearing, Direction.UP);
        Play.ticks(2);
        assertFalse(level.getBlockState(p1).isAir());
        assertTrue(sd.isConnected(a, b) && sd.isConnected(b, d));
        assertEquals(out.cells, walls.get(out.connection).cells);
        assertEquals(inside.cells, walls.get(inside.connection).cells);
        assertEquals(groups, frozen.groupCount());
    }
}
