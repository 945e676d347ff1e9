package io.github.galranex.voltworks.cord;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import io.github.galranex.voltworks.cord.SocketBlock.Plug;
import io.github.galranex.voltworks.reel.CableReelBlockEntity;
import io.github.galranex.voltworks.wallwire.WallCell;
import io.github.galranex.voltworks.wallwire.WallRoute;
import io.github.galranex.voltworks.wallwire.WallSpace;
import io.github.galranex.voltworks.wallwire.WallWireData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Keeps each socket's plug state in line with the cord attached to it.
 */
public final class SocketPlugs {
  private SocketPlugs() {
  }

  /** Sockets whose cord just left, to re-check later (see {@link #removed}/
   * {@link #tick}). */
  private static final Map<ServerLevel, Set<BlockPos>> PENDING = new WeakHashMap<>();

  /** Ticks between sweeps over all socket cord nodes. */
  private static final int SWEEP_TICKS = 100;

  /** Turns the socket's plug towards the world point {@code towards}. */
  public static void plugTowards(ServerLevel sl, BlockPos socket, Vec3 towards) {
    BlockState st = sl.getBlockState(socket);
    if (!(st.getBlock() instanceof SocketBlock)) return;
    // The centre and axis go through WallSpace.toWorld, like towards, so all three share one
    // space.
    Plug side = side(WallSpace.toWorld(sl, Vec3.atCenterOf(socket)), axisWorld(sl, socket, st), towards);
    if (st.getValue(SocketBlock.PLUG) != side) sl.setBlock(socket, st.setValue(SocketBlock.PLUG, side), Block.UPDATE_ALL);
  }

  /** The socket's plug axis in world space. */
  private static Vec3 axisWorld(ServerLevel sl, BlockPos socket, BlockState st) {
    Vector3f axis = SocketBlock.plugAxis(st);
    Vec3 centre = Vec3.atCenterOf(socket);
    // Mapping two points and subtracting cancels the translation and leaves a direction.
    return WallSpace.toWorld(sl, centre.add(axis.x, axis.y, axis.z))
      .subtract(WallSpace.toWorld(sl, centre));
  }

  /** Which plug side faces {@code towards}, given the socket {@code centre} and plug axis. */
  public static Plug side(Vec3 centre, Vec3 axis, Vec3 towards) {
    // Zero counts as A, which covers a perpendicular target or one at the centre.
    return axis.dot(towards.subtract(centre)) >= 0 ? Plug.A : Plug.B;
  }

  /**
   * Turns the plugs of both socket ends of a cord along its route, or at each other when
   * there is no route.
   */
  public static void plugCord(ServerLevel sl, InWorldNode nodeA, InWorldNode nodeB, @Nullable List<WallCell> cellsFromA) {
    Vec3 pa = WallSpace.toWorld(sl, Vec3.atCenterOf(nodeA.sourcePos()));
    Vec3 pb = WallSpace.toWorld(sl, Vec3.atCenterOf(nodeB.sourcePos()));
    // With no route, each end faces the other. With a route, A faces the first cell and B the
    // last.
    Vec3 ta = pb;
    Vec3 tb = pa;
    if (cellsFromA != null && !cellsFromA.isEmpty()) {
      ta = WallSpace.toWorld(sl, cellsFromA.getFirst().point());
      tb = WallSpace.toWorld(sl, cellsFromA.getLast().point());
    }
    // Strip nodes are not sockets to turn.
    if (!StripGeometry.isStripNode(nodeA.id()))plugTowards(sl, nodeA.sourcePos(), ta);
    if (!StripGeometry.isStripNode(nodeB.id()))plugTowards(sl, nodeB.sourcePos(), tb);
  }

  /**
   * Remembers sockets whose cord node lost a connection, to check them on the next tick.
   */
  public static void removed(ServerLevel sl, InWorldNodeConnection connection) {
    // Only cord nodes 2 and 3 are queued. Positions are stored immutable because the connection's
    // may be mutable.
    for (InWorldNode n : new InWorldNode[]{connection.node1(), connection.node2()})
      if (n.id() == SocketBlock.CORD_POSITIVE || n.id() == SocketBlock.CORD_NEGATIVE)
        PENDING.computeIfAbsent(sl, k -> new LinkedHashSet<>()).add(n.sourcePos().immutable());
  }

  public static void tick(ServerLevel sl) {
    // LooseCords runs first, then the queued checks, then a sweep every SWEEP_TICKS (100).
    // Removing the set means removals made during the checks start a fresh set.
    LooseCords.tick(sl);
    Set<BlockPos> pending = PENDING.remove(sl);
    if (pending != null) for (BlockPos p : pending) check(sl, p);
    if (sl.getGameTime() % SWEEP_TICKS == 0) sweep(sl);
  }

  /** Unplug the socket if nothing actually serves it anymore. */
  private static void check(ServerLevel sl, BlockPos p) {
    if (!sl.isLoaded(p)) return;
    BlockState st = sl.getBlockState(p);
    if (!(st.getBlock() instanceof SocketBlock)) return;
    if (st.getValue(SocketBlock.PLUG) == Plug.NONE) return;
    InfrastructureSavedData sd = InfrastructureSavedData.load(sl);
    // Unplugs only when neither cord node has a connection and LooseCords does not hold the plug.
    if (cordConnections(sd, p).isEmpty() && !LooseCords.keepsPlug(sl, p))
      sl.setBlock(p, st.setValue(SocketBlock.PLUG, Plug.NONE), Block.UPDATE_ALL);
  }

  /**
   * Checks every loaded plugged socket, and plugs every loaded unplugged socket that has a
   * cord, turned towards the nearer end of its route.
   */
  private static void sweep(ServerLevel sl) {
    InfrastructureSavedData sd = InfrastructureSavedData.load(sl);
    List<InWorldNode> nodes = new ArrayList<>();
    for (InWorldNode n : sd.getNodes())
      if (n.id() == SocketBlock.CORD_POSITIVE) nodes.add(n);
    for (InWorldNode n : nodes) {
      BlockPos p = n.sourcePos();
      if (!sl.isLoaded(p)) continue;
      BlockState st = sl.getBlockState(p);
      if (!(st.getBlock() instanceof SocketBlock)) continue;
      if (st.getValue(SocketBlock.PLUG) != Plug.NONE) {
        check(sl, p);
        continue;
      }
      InWorldNodeConnection cord = socketCord(sl, sd, p);
      if (cord == null) continue;
      InWorldNode self = self(cord, p);
      InWorldNode other = cord.node1().equals(self) ? cord.node2() : cord.node1();
      WallRoute route = WallWireData.get(sl).get(cord);
      Vec3 towards;
      // With no route, the plug aims at the far socket's centre. Otherwise it aims at the nearer
      // route end, and a tie prefers the first cell.
      if (route == null || route.cells.isEmpty()) {
        towards = WallSpace.toWorld(sl, Vec3.atCenterOf(other.sourcePos()));
      } else {
        WallCell first = route.cells.getFirst();
        WallCell last = route.cells.getLast();
        Vec3 centre = Vec3.atCenterOf(p);
        towards = WallSpace.toWorld(sl,
          (first.point().distanceToSqr(centre) <= last.point().distanceToSqr(centre) ? first : last).point());
      }
      plugTowards(sl, p, towards);
    }
  }

  private static List<InWorldNodeConnection> cordConnections(InfrastructureSavedData sd, BlockPos p) {
    List<InWorldNodeConnection> out = new ArrayList<>();
    out.addAll(sd.getConnections(new InWorldNode(SocketBlock.CORD_POSITIVE, p)));
    out.addAll(sd.getConnections(new InWorldNode(SocketBlock.CORD_NEGATIVE, p)));
    return out;
  }

  private static InWorldNode self(InWorldNodeConnection c, BlockPos p) {
    // node1 is chosen only when it is this socket's cord node. Otherwise node2 is chosen.
    return c.node1().sourcePos().equals(p)
      && (c.node1().id() == SocketBlock.CORD_POSITIVE || c.node1().id() == SocketBlock.CORD_NEGATIVE)
      ? c.node1()
      : c.node2();
  }

  @Nullable
  public static InWorldNodeConnection socketCord(ServerLevel sl, InfrastructureSavedData sd, BlockPos p) {
    // A socket with a reel plugged in reports no cord, so the sweep leaves it unplugged.
    if (CableReelBlockEntity.pluggedInto(sl, p) != null) return null;
    for (InWorldNodeConnection c : cordConnections(sd, p)) {
      WireData wire = sd.getConnectionData(c);
      if (wire != null && CordPair.isCord(wire.wireType()))
        return CordPair.isReturn(c) ? CordPair.sibling(c) : c;
    }
    return null;
  }
}
