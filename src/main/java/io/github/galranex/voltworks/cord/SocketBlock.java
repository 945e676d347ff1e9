/*
 * Defines a socket block that mounts on any face and can carry a plug pointing one of two ways.
 * Its nodes and collision box are defined once in a floor-frame pixel layout. `place` turns that
 * layout into block-local coordinates for each state, using the same rotation as the block model,
 * and the results are cached per state. Using the block either cuts the cord or unplugs it through
 * LooseCords, on the server only. Strip node positions come from StripLinks when a level is
 * available.
 */
package io.github.galranex.voltworks.cord;

import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.base.SimpleElectricalDeviceBlock;

import io.github.galranex.voltworks.registry.VoltworksDevices;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SocketBlock extends SimpleElectricalDeviceBlock<SocketDevice> {
  public static final DirectionProperty FACING = BlockStateProperties.FACING;
  /**
   * Quarter-turn index. For floor and ceiling it selects an angle from FLOOR_Y, and for walls it
   * selects one from WALL_X.
   */
  public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 3);
  public static final EnumProperty<Plug> PLUG = EnumProperty.create("plug", Plug.class);

  // Node ids: the two outlet contacts and the two cord ends.
  public static final int POSITIVE = 0;
  public static final int NEGATIVE = 1;
  public static final int CORD_POSITIVE = 2;
  public static final int CORD_NEGATIVE = 3;

  /** Where the cord leaves the plug, in floor-frame pixels; x is mirrored for plug B. */
  private static final double[] PLUG_BACK = {12.0, 4.0, 8.0};

  /** Node positions in floor-frame pixels, indexed by node id. */
  private static final double[][] FLOOR_NODES = {
    {8.0, 1.0, 3.5}, {8.0, 1.0, 12.5}, {8.0, 3.5, 8.0}, {8.0, 3.5, 8.0}
  };

  /** Collision box in floor-frame pixels: min corner, then max corner. */
  private static final double[] FLOOR_BOX = {4.0, 0.0, 4.0, 12.0, 3.0, 12.0};

  /**
   * Angles in degrees, indexed by ROTATION. For example, a floor socket with rotation 0 gets a Y
   * angle of -90, and a wall socket with rotation 3 gets an X angle of 0.
   */
  private static final int[] FLOOR_Y = {-90, 0, 90, 180};
  private static final int[] WALL_X = {-90, 180, 90, 0};

  /**
   * Filled lazily, with one entry per block state, so each state's geometry is computed only once.
   * Concurrent, since the client and the integrated server both read them.
   */
  private static final Map<BlockState, Vec3[]> NODE_CACHE = new ConcurrentHashMap<>();
  /**
   * Holds one box per state. It is filled by getShape in the same lazy way as NODE_CACHE.
   */
  private static final Map<BlockState, VoxelShape> SHAPE_CACHE = new ConcurrentHashMap<>();

  public SocketBlock(BlockBehaviour.Properties properties) {
    super(properties);
    registerDefaultState(defaultBlockState()
      .setValue(FACING, Direction.DOWN)
      .setValue(ROTATION, 0)
      .setValue(PLUG, Plug.NONE)
    );
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    builder.add(FACING, ROTATION, PLUG);
  }

  // Maps a floor-frame pixel point to block-local coordinates for this state.
  private static Vec3 place(BlockState state, double px, double py, double pz) {
    Direction facing = state.getValue(FACING);
    boolean wall = facing.getAxis().isHorizontal();
    // On walls, the height above the surface becomes x and the layout's x becomes height. For
    // example, the floor point (8, 1, 3.5) becomes (15, 8, 3.5) before the rotation is applied.
    double x = wall ? 16 - py : px;
    double y = wall ? px : py;
    double z = pz;
    // Converts the point to block units centred on the block, so the rotation turns it about the
    // block centre.
    Vector3f v = new Vector3f((float) (x / 16 - 0.5), (float) (y / 16 - 0.5), (float) (z / 16 - 0.5));
    blockstateRotation(state).transform(v);
    // Rounding snaps float error to the 1/1024 grid. For example, 0.99999 from the rotation
    // becomes exactly 1.0.
    return new Vec3(
      round(v.x + 0.5),
      round(v.y + 0.5),
      round(v.z + 0.5)
    );
  }

  // Rotation of the blockstate's model, from its x and y angles.
  private static Quaternionf blockstateRotation(BlockState state) {
    Direction facing = state.getValue(FACING);
    int rot = state.getValue(ROTATION);
    boolean wall = facing.getAxis().isHorizontal();
    // A DOWN facing is a floor mount and keeps X at 0. UP is a ceiling mount and is flipped 180
    // degrees.
    int rx = wall ? WALL_X[rot] : facing == Direction.UP ? 180 : 0;
    int ry = wall
      ? switch (facing) {
        case SOUTH -> 90;
        case WEST -> 180;
        case NORTH -> -90;
        default -> 0;
      }
      : FLOOR_Y[rot];
    // Both angles are negated and applied as Y, then X, in the order rotateYXZ defines.
    return new Quaternionf()
      .rotateYXZ((float) Math.toRadians(-ry), (float) Math.toRadians(-rx), 0f);
  }

  /** The full model rotation that reproduces this block's state */
  public static Quaternionf modelRotation(BlockState state) {
    Quaternionf q = blockstateRotation(state);
    // Walls add a quarter turn about Z, and plug B adds a half turn about Y. Because of this, plug
    // B's model is plug A's turned around.
    if (state.getValue(FACING).getAxis().isHorizontal()) q.rotateZ((float) (Math.PI / 2));
    if (state.getValue(PLUG) == Plug.B) q.rotateY((float) Math.PI);
    return q;
  }

  /** The plug's axis: the model's +x turned by the rotation for plug A. */
  public static Vector3f plugAxis(BlockState state) {
    // The plug is forced to A, so the axis stays the same whichever way the plug currently points.
    return modelRotation(state.setValue(PLUG, Plug.A)).transform(new Vector3f(1, 0, 0));
  }

  static double round(double v) {
    // For example, 0.3 gives 307.2 × 1024, which rounds to 307, so the result is 0.2998046875.
    return Math.round(v * 1024.0) / 1024.0;
  }

  private static Vec3[] nodes(BlockState state) {
    // Places all four floor nodes. When a plug is present, both cord nodes are moved to the back
    // of the plug. Its x is 12 for A and 4 for B.
    return NODE_CACHE.computeIfAbsent(state, s -> {
      Vec3[] out = new Vec3[FLOOR_NODES.length];
      for (int i = 0; i < out.length; i++) out[i] = place(s, FLOOR_NODES[i][0], FLOOR_NODES[i][1], FLOOR_NODES[i][2]);
      Plug plug = s.getValue(PLUG);
      if (plug != Plug.NONE) {
        double bx = plug == Plug.A ? PLUG_BACK[0] : 16.0 - PLUG_BACK[0];
        // Both cord nodes share a single point.
        out[CORD_POSITIVE] = out[CORD_NEGATIVE] = place(s, bx, PLUG_BACK[1], PLUG_BACK[2]);
      }
      return out;
    });
  }

  @Override
  public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
    return SHAPE_CACHE.computeIfAbsent(state, s -> {
      Vec3 lo = place(s, FLOOR_BOX[0], FLOOR_BOX[1], FLOOR_BOX[2]);
      Vec3 hi = place(s, FLOOR_BOX[3], FLOOR_BOX[4], FLOOR_BOX[5]);
      // The rotation can swap which corner is lower, so each axis is re-sorted. Block.box takes
      // pixels, so the values are multiplied by 16.
      return Block.box(
        Math.min(lo.x, hi.x) * 16, Math.min(lo.y, hi.y) * 16, Math.min(lo.z, hi.z) * 16,
        Math.max(lo.x, hi.x) * 16, Math.max(lo.y, hi.y) * 16, Math.max(lo.z, hi.z) * 16
      );
    });
  }

  @Override
  public BlockState getStateForPlacement(BlockPlaceContext context) {
    // Clicking a block's top face gives a facing of DOWN, which is a floor mount. Floor and
    // ceiling take the player's horizontal direction (0–3) as their rotation, while walls always
    // use 3.
    Direction facing = context.getClickedFace().getOpposite();
    int rotation = facing.getAxis().isVertical() ? context.getHorizontalDirection().get2DDataValue() : 3;
    return defaultBlockState()
      .setValue(FACING, facing)
      .setValue(ROTATION, rotation);
  }

  @Override
  public BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
    // The clicked face is ignored, and the rotation steps 0, 1, 2, 3, then back to 0.
    return originalState.cycle(ROTATION);
  }

  @Override
  protected BlockState rotate(BlockState state, Rotation rotation) {
    // Only FACING changes here. ROTATION is kept, and the same applies to mirror.
    return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
  }

  @Override
  protected BlockState mirror(BlockState state, Mirror mirror) {
    return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
  }

  // Unplugs or cuts the cord of a plugged socket.
  @Override
  protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
    boolean cutters = LooseCords.isCutters(player.getMainHandItem());
    // Passes when nothing is plugged in. It also passes when the player is not holding cutters and
    // their held item rules out unplugging.
    if (state.getValue(PLUG) == Plug.NONE || !cutters && !canUnplugWith(player)) return InteractionResult.PASS;
    // Only the server changes anything. The client just reports SUCCESS.
    if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
      LooseCords cords = LooseCords.get(sl);
      // Cut with cutters, otherwise unplug
      if (cutters
        ? cords.cutAt(sl, pos, CORD_POSITIVE, sp)
        : cords.useOutlet(sl, pos, CORD_POSITIVE, sp)
      ) return InteractionResult.SUCCESS;
      // Reached only when the LooseCords call returns false. The plug state is then cleared here
      // directly.
      sl.setBlock(pos, state.setValue(PLUG, Plug.NONE), Block.UPDATE_ALL);
    }
    return InteractionResult.SUCCESS;
  }

  @Override
  public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
    // LooseCords is notified before the superclass handles the break.
    if (level instanceof ServerLevel sl) LooseCords.get(sl).blockBroken(sl, pos);
    return super.playerWillDestroy(level, pos, state, player);
  }

  private static boolean canUnplugWith(Player player) {
    ItemStack held = player.getMainHandItem();
    // An empty hand can always unplug. Sneaking or holding a block item blocks it, as does holding
    // any item from the three listed namespaces.
    if (held.isEmpty()) return true;
    if (player.isShiftKeyDown() || held.getItem() instanceof BlockItem) return false;
    String ns = BuiltInRegistries.ITEM.getKey(held.getItem()).getNamespace();
    return !ns.equals("electroenergetics") && !ns.equals("create") && !ns.equals("voltworks");
  }

  @Override
  public Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state) {
    Map<Integer, Vec3> result = new HashMap<>();
    // One entry for each id from 0 up to StripGeometry.NODES - 1.
    for (int i = 0; i < StripGeometry.NODES; i++) result.put(i, getNodePosition(level, pos, state, i));
    return result;
  }

  @Override
  public Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
    Vec3[] n = nodes(state);
    // For strip nodes, the cord point is used when there is no level or no placement. Otherwise
    // the StripLinks world position is used, made block-local by subtracting the block corner.
    if (StripGeometry.isStripNode(id))
      if (level == null) return n[CORD_POSITIVE];
      else {
        StripLinks.Placement p = StripLinks.get(level, pos);
        return p == null ? n[CORD_POSITIVE] : p.node(id).subtract(Vec3.atLowerCornerOf(pos));
      }
    // Any other id outside the four cached nodes falls back to the POSITIVE contact.
    return id >= 0 && id < n.length ? n[id] : n[POSITIVE];
  }

  // Only the two outlet contacts can be wired directly.
  @Override
  public boolean isNodeAccessible(Level level, BlockPos pos, BlockState state, int id) {
    return id == POSITIVE || id == NEGATIVE;
  }

  @Override
  public MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
    if (StripGeometry.isInput(id)) return Component.translatable("voltworks.node.power_strip_cord");
    // Capping the id at CORD_POSITIVE gives keys socket_0 and socket_1 for the contacts. Both cord
    // ends share socket_2.
    return Component.translatable("voltworks.node.socket_" + Math.min(id, CORD_POSITIVE));
  }

  @Override
  public SimulatedDeviceType<SocketDevice> getDevice() {
    return VoltworksDevices.SOCKET_DEVICE.get();
  }

  /** Which way the plug points; NONE when nothing is plugged in. */
  public enum Plug implements StringRepresentable {
    /**
     * Each value is stored under its lowercase name: none, a, b.
     */
    NONE, A, B;

    @Override
    public String getSerializedName() {
      return name().toLowerCase(Locale.ROOT);
    }
  }
}
