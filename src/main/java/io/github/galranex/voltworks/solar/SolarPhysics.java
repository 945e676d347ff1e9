package io.github.galranex.voltworks.solar;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stateless solar physics shared by every panel: the environment terms (air mass, cloud cover,
 * cell and ambient temperature), the ray-march visibility trace, and {@link #ivCurve}, the
 * approximate single-diode I–V curve used by {@link SolarPanelDevice}.
 */
public final class SolarPhysics {

    public static final double SOLAR_CONSTANT = 1361;

    // ---- Rated reference point of a 48-cell module at W_REF and T_REF ----
    public static final double CELLS = 48;
    public static final double VOC = 26.4;              // open-circuit voltage (V)
    public static final double ISC = 3.3;               // short-circuit current (A)
    public static final double VMP = 21.12;             // max-power-point voltage (V)
    public static final double IMP = 3.036;             // max-power-point current (A)
    public static final double IDEALITY = 1.5;          // diode ideality factor
    public static final double BETA_VOC = -0.0035;      // Voc tempco (per °C, negative)
    public static final double ALPHA_ISC = 0.0005;      // Isc tempco (per °C)
    public static final double W_REF = 1000;            // reference irradiance (STC, W/m²)
    public static final double T_REF = 25;              // reference temperature (°C)
    public static final double RS = 0.05;               // effective series resistance (Ω)
    /** Nominal operating cell temperature (°C). */
    public static final double NOCT = 45;

    /** Sky-diffuse irradiance as a fraction of the direct clear-sky irradiance, applied when the panel sees the sky. */
    public static final double DIFFUSE_FRAC = 0.12;
    /** Ground-reflected irradiance as a fraction of the direct clear-sky irradiance, weighted by how far the panel faces downward. */
    public static final double ALBEDO_FRAC = 0.08;

    private static final double K_BOLTZMANN = 1.380649e-23;
    private static final double Q_CHARGE = 1.602176634e-19;

    private SolarPhysics() {}

    /**
     * Relative optical air mass m = 1/(sin h + 0.50572·(h + 6.07995°)^(−1.6364)) (Kasten–Young,
     * floored at 1), with h the sun's elevation. {@link Double#POSITIVE_INFINITY} when the sun is
     * at or below the horizon.
     */
    public static double airMass(Level level) {
        // The cosine of the sun angle is the sine of the elevation, matching the sun vector's y in
        // SolarPanelDevice.
        double s = Math.max(0, Math.cos(level.getSunAngle(0)));
        if (s <= 0) return Double.POSITIVE_INFINITY;
        double elevDeg = Math.toDegrees(Math.asin(s));
        // An overhead sun gives ≈0.9997, which is floored to 1. At 30° elevation m ≈ 1.99.
        return Math.max(1, 1 / (s + 0.50572 * Math.pow(elevDeg + 6.07995, -1.6364)));
    }

    /**
     * Cloud cover 0..1 — the dimming factor on direct, diffuse and reflected light alike.
     * Rain gives 0.85, thunderstorms 0.925.
     */
    public static float cloudCover(Level level) {
        // Thundering without rain counts as clear.
        if (level.isRaining() && level.isThundering()) return 0.925f;
        return level.isRaining() ? 0.85f : 0f;
    }

    /** Cell temperature from the back-of-panel NOCT relation: {@code T_cell = T_ambient + (NOCT − 20)·(irradiance / 800)}. */
    public static double cellTemp(double irradiance, double ambient) {
        // 25 = NOCT − 20. At 800 W/m² and 20 °C ambient the cell reaches exactly NOCT, 45 °C.
        return ambient + 25.0 * (irradiance / 800.0);
    }

    /** Ambient air temperature (°C) for the panel's cell: the biome's base temperature mapped to a temperate range. Cached by the caller. */
    public static double ambientTemp(Level level, BlockPos pos) {
        float b = level.getBiome(pos).value().getBaseTemperature();
        // Base temperature 0.8 maps to 22 °C, and each 0.1 step adds 2.5 °C. A base of 2.0 would
        // give 52 °C, clamped to 50.
        return Mth.clamp(22.0 + (b - 0.8) * 25.0, -20, 50);
    }

    // ---- Visibility ray-march (shared by every panel) ----

    /** Block tags grading how much light passes through a block: full, three quarters, half or a quarter. */
    public static final TagKey<Block> FULL = tag("solar_full_light");
    public static final TagKey<Block> THREE_QUARTERS = tag("solar_three_quarters_light");
    public static final TagKey<Block> HALF = tag("solar_half_light");
    public static final TagKey<Block> QUARTER = tag("solar_quarter_light");

    private static TagKey<Block> tag(String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("voltworks", path));
    }

    /** Whether the ray is stopped by this block: full collision blocks and water always, other blocks when the ray clips their outline shape. */
    private static boolean blocksRay(Level level, BlockPos p, BlockState s, Vec3 a, Vec3 b) {
        if (s.isAir()) return false;
        // Returning true only means the block is considered. Its tag still decides how much light
        // passes, so tagged full cubes can transmit.
        if (s.isCollisionShapeFullBlock(level, p) || s.getBlock() == Blocks.WATER) return true;
        VoxelShape shape = s.getShape(level, p);
        // The clip tests the whole start–end segment against the shape placed at p.
        return !shape.isEmpty() && shape.clip(a, b, p) != null;
    }

    /** Fraction of light a blocking block lets through according to its tag, or -1 if it has none. */
    private static float transmission(BlockState s) {
        // Tags are checked from the dimmest up, so a block in several tags gets the smallest
        // fraction.
        if (s.is(QUARTER)) return 0.25f;
        if (s.is(HALF)) return 0.5f;
        if (s.is(THREE_QUARTERS)) return 0.75f;
        if (s.is(FULL)) return 1f;
        return -1f;
    }

    /** March the straight ray start→end block by block (stopping at the build height) and return the product of the transmissions of the blocks it hits, or 0 on an untagged block or another panel. {@code self} is skipped. */
    public static float trace(Level level, Vec3 start, Vec3 end, BlockPos self) {
        Vec3 dir = end.subtract(start);
        double length = dir.length();
        // A zero-length ray counts as fully lit.
        if (length < 1e-6) return 1f;
        Vec3 n = dir.normalize();

        int x = Mth.floor(start.x), y = Mth.floor(start.y), z = Mth.floor(start.z);
        int ex = Mth.floor(end.x), ey = Mth.floor(end.y),ez = Mth.floor(end.z);
        int sx = n.x >= 0 ? 1 : -1, sy = n.y >= 0 ? 1 : -1, sz = n.z >= 0 ? 1 : -1;
        // These are the distances along the ray between successive boundaries on each axis.
        // MAX_VALUE keeps an axis the ray never crosses from being stepped.
        double dx = n.x == 0 ? Double.MAX_VALUE : Math.abs(1 / n.x);
        double dy = n.y == 0 ? Double.MAX_VALUE : Math.abs(1 / n.y);
        double dz = n.z == 0 ? Double.MAX_VALUE : Math.abs(1 / n.z);
        // This is the distance along the ray from start to the first boundary on each axis.
        double tx = n.x == 0 ? Double.MAX_VALUE : ((sx > 0 ? Math.ceil(start.x) - start.x : start.x - Math.floor(start.x)) / Math.abs(n.x));
        double ty = n.y == 0 ? Double.MAX_VALUE : ((sy > 0 ? Math.ceil(start.y) - start.y : start.y - Math.floor(start.y)) / Math.abs(n.y));
        double tz = n.z == 0 ? Double.MAX_VALUE : ((sz > 0 ? Math.ceil(start.z) - start.z : start.z - Math.floor(start.z)) / Math.abs(n.z));

        float light = 1f;
        int maxY = level.getMaxBuildHeight();
        // At most three cells per block of length, as a backstop should the end cell never be hit
        // exactly. Nothing above the build height can shade.
        for (int i = 0; i < length * 3 && y < maxY; i++) {
            BlockPos p = new BlockPos(x, y, z);
            // Unloaded cells count as clear, and the panel's own cell never shades itself.
            if (!p.equals(self) && level.isLoaded(p)) {
                BlockState s = level.getBlockState(p);
                if (blocksRay(level, p, s, start, end)) {
                    // Another panel always shades completely, whatever its tags.
                    if (s.getBlock() instanceof SolarPanelBlock) return 0f;
                    float t = transmission(s);
                    if (t < 0f) return 0f;
                    // Transmissions multiply, so light through two half blocks is 0.25.
                    light *= t;
                }
            }
            // This is checked after the cell is processed, so the end cell itself can shade.
            if (x == ex && y == ey && z == ez) break;
            // Step along whichever axis reaches its next boundary first.
            if (tx < ty && tx < tz) { x += sx; tx += dx; }
            else if (ty < tz) { y += sy; ty += dy; }
            else { z += sz; tz += dz; }
        }
        return light;
    }

    /** Sun visibility for a panel: a 160-block ray from the block's centre toward the sun. */
    public static float sunVisibility(Level level, BlockPos pos) {
        double a = level.getSunAngle(0);
        Vec3 c = pos.getCenter();
        // Traces 160 blocks along the same sun vector computeIrradiance uses.
        return trace(level, c, c.add(new Vec3(-Math.sin(a), Math.cos(a), 0).scale(160)), pos);
    }

    /** Roof-cover check: the sky is visible directly, or the straight up-ray from the block's centre to just above the top motion-blocking block lets some light through. */
    public static boolean skyVisible(Level level, BlockPos pos) {
        // Open sky skips the trace.
        if (level.canSeeSky(pos)) return true;
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        // The ray ends one block above the heightmap top so the topmost blocking block is
        // included. Any light getting through counts as visible.
        return trace(level, pos.getCenter(), pos.getCenter().add(0, top - pos.getY() + 1, 0), pos) > 0f;
    }

    /** Norton {@code {I, G}} of a single module; see {@link #ivCurve(double, double, double, int, int)}. */
    public static double[] ivCurve(double irradiance, double cellTempC, double v0) {
        return ivCurve(irradiance, cellTempC, v0, 1, 1);
    }

    /**
     * Linearises the approximate single-diode curve
     * {@code I = Isc·(1 − c1·(exp(V/(c2·Voc)) − 1))} at terminal voltage {@code v0} (clamped to
     * [0, 1.05·Voc]) for irradiance in W/m² and cell temperature in °C, with {@code series}
     * modules in series and {@code parallel} strings in parallel: voltages scale by
     * {@code series}, currents by {@code parallel}. Returns the Norton equivalent
     * {@code {I + G·V, G}}; at negligible irradiance, {@code {0, 0.02}}.
     */
    public static double[] ivCurve(double irradiance, double cellTempC, double v0, int series, int parallel) {
        double td = cellTempC - T_REF;
        double gRatio = Math.max(0, irradiance) / W_REF;
        double floor = 1e-6;
        // Below a millionth of reference irradiance there is no current and 0.02 S, which preTick
        // turns into 0 V behind 50.05 Ω.
        if (gRatio <= floor) return new double[]{0, 0.02};
        double isc = gRatio * (ISC + 0.00165 * td) * parallel;           // 0.00165 = ISC·ALPHA_ISC
        double logG = Math.log(Math.max(gRatio, floor));
        // Module thermal voltage is 48 cells × 1.5 × kT/q. At 25 °C that is 72 × 0.02569 ≈ 1.85 V.
        double nvt = CELLS * IDEALITY * (K_BOLTZMANN * (cellTempC + 273.15) / Q_CHARGE);
        // Halving irradiance lowers Voc by 1.85·ln 2 ≈ 1.28 V, to about 25.1 V at 25 °C.
        double voc = (VOC + -0.0924 * td + nvt * logG) * series;         // -0.0924 = VOC·BETA_VOC
        double imp = gRatio * (IMP + 0.001518 * td) * parallel;          // 0.001518 = IMP·ALPHA_ISC
        double vmp = (VMP + -0.07392 * td + nvt * logG) * series;        // -0.07392 = VMP·BETA_VOC
        // Extreme cell temperatures can push Voc or Isc to zero or below, and the module then
        // returns the dark result.
        if (voc <= 0 || isc <= 0) return new double[]{0, 0.02};

        // Fit c2 so the curve passes through the MPP (Vmp, Imp); c1 so it passes
        // through (0, Isc). Then G = Isc·c1/(c2·Voc)·exp(v/(c2·Voc)) — strictly positive.
        double ratioI = Math.min(0.999, imp / isc);
        double c2 = ((vmp / voc - 1) / Math.log(1 - ratioI));
        double c1 = (1 - ratioI) * Math.exp(-vmp / (c2 * voc));

        // A non-finite voltage starts from 0 V, and the 1.05·Voc cap keeps the exponential
        // bounded.
        double v = Double.isFinite(v0) ? Math.max(0, Math.min(v0, voc * 1.05)) : 0;
        double ex = Math.exp(v / (c2 * voc));
        double i = isc * (1 - c1 * (ex - 1));
        // Floor the conductance by the average slope Isc/Voc so it never nears zero.
        double g2 = Math.max(Math.max(floor, isc * c1 / (c2 * voc) * ex), isc / voc);
        // The Norton current is chosen so that I − G·v reproduces the curve current i at v.
        return new double[]{i + g2 * v, g2};
    }
}
