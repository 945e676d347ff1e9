// Stand-in for Minecraft's client (host stand-in, written from the mod's calls): an in-process client mirroring the server level.
package net.minecraft.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Stand-in client. Stand-in-only entry points: {@link #start}, {@link #disconnect}, {@link #openMenuScreen}, {@link #handleInventoryMouseClick},
 * {@link #clickUse}, {@link #scroll}, {@link #renderGui}, {@link #renderScreen}, {@link #renderLevel}, {@link #serverPlayer()}.
 */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public HitResult hitResult;
    public final Options options;
    public final Gui gui = new Gui();
    public final Font font = new Font();

    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final SoundManager soundManager = new SoundManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final Map<ResourceLocation, TextureAtlas> atlases = new ConcurrentHashMap<>();
    private final Camera camera = new Camera();
    private final DeltaTracker timer = DeltaTracker.ONE;
    private ServerPlayer serverPlayer;
    private AbstractContainerMenu serverMenu;
    private int ticks;

    private Minecraft() {
        this.options = new Options();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Stand-in only: creates the client, its level mirroring {@code serverLevel}, and the local player for {@code serverPlayer}. */
    public static Minecraft start(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        Minecraft mc = new Minecraft();
        instance = mc;
        mc.serverPlayer = serverPlayer;
        mc.level = new ClientLevel(serverLevel);
        mc.player = new LocalPlayer(mc.level, serverPlayer);
        mc.level.syncFromServer(mc.player);
        mc.player.syncFromServer();
        mc.camera.setup(mc.player, 1.0f);
        mc.hitResult = mc.pick();
        ServerPlayer.menuOpenListener = p -> {
            if (p == mc.serverPlayer)
                openMenuScreen(p.containerMenu, p.containerMenu.getType(), p.containerMenu.containerId, p.lastMenuTitle, p.lastMenuData);
        };
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
        mezz.jei.StandInRuntime.start();  // the recipe viewer starts when the client joins a world
        return mc;
    }

    /** Stand-in only: the client leaves the world (LoggingOut is posted; level, player and screen are dropped). */
    public void disconnect() {
        if (screen != null) setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        level = null;
        player = null;
        hitResult = null;
        serverMenu = null;
    }

    /** Stand-in only: the server-side player this client mirrors. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** One client tick: ClientTickEvent.Pre, mirror sync, screen tick, client block entities and entities, ClientTickEvent.Post. */
    public void tick() {
        ticks++;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (level != null && player != null) {
            level.syncFromServer(player);
            player.syncFromServer();
            if (serverMenu != null && serverPlayer.containerMenu != serverMenu) {
                serverMenu = null;
                if (screen instanceof AbstractContainerScreen<?>) setScreen(null);
            }
            syncMenu();
            camera.setup(player, 1.0f);
            hitResult = pick();
        }
        if (screen != null) screen.tick();
        if (level != null) level.tickClient();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** What the crosshair is on: the nearest block outline or entity box along the player's view, within reach. */
    private HitResult pick() {
        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 end = eye.add(player.getViewVector(1.0f).scale(player.blockInteractionRange()));
        HitResult best = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double bestDist = best.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : best.getLocation().distanceToSqr(eye);
        for (Entity e : level.getEntities(player, new AABB(eye, end).inflate(1.0), x -> true)) {
            var hit = e.getBoundingBox().clip(eye, end);
            if (hit.isPresent() && hit.get().distanceToSqr(eye) < bestDist) {
                bestDist = hit.get().distanceToSqr(eye);
                best = new EntityHitResult(e, hit.get());
            }
        }
        return best;
    }

    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * Stand-in only, called by the server player when it opens a menu: builds the client menu through the menu type's
     * factory with the extra data and opens the screen registered for that type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openMenuScreen(AbstractContainerMenu serverMenu, MenuType<?> type, int id, Component title, byte[] extraData) {
        Minecraft mc = instance;
        if (mc == null || mc.player == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
                Unpooled.wrappedBuffer(extraData == null ? new byte[0] : extraData), mc.level.registryAccess());
        AbstractContainerMenu menu = type.create(id, mc.player.getInventory(), buf);
        MenuScreens.ScreenConstructor ctor = MenuScreens.getConstructor((MenuType) type);
        mc.serverMenu = serverMenu;
        mc.player.containerMenu = menu;
        if (ctor == null) return;  // a menu type with no registered screen opens nothing on the client
        mc.setScreen((Screen) ctor.create(menu, mc.player.getInventory(), title));
    }

    /** Stand-in only: a slot click in an open container screen, run on the server menu and copied back. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type) {
        if (serverMenu == null || serverMenu.containerId != containerId) return;
        serverMenu.clicked(slotId, button, type, serverPlayer);
        serverMenu.broadcastChanges();
        syncMenu();
    }

    private void syncMenu() {
        if (serverMenu == null || player == null) return;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu == serverMenu || menu.containerId != serverMenu.containerId) return;
        int n = Math.min(menu.slots.size(), serverMenu.slots.size());
        for (int i = 0; i < n; i++) {
            var s = serverMenu.slots.get(i).getItem();
            if (!net.minecraft.world.item.ItemStack.matches(s, menu.slots.get(i).getItem()))
                menu.slots.get(i).set(s.copy());
        }
        menu.setCarried(serverMenu.getCarried().copy());
    }

    /**
     * Stand-in only: a right click. Posts InputEvent.InteractionKeyMappingTriggered; unless a listener cancels it, the
     * block's client-side use runs, then the server player uses the held item on the hit block (or in the air), as the
     * game routes it. Returns true if cancelled.
     */
    public boolean clickUse() {
        InputEvent.InteractionKeyMappingTriggered e =
                new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, InteractionHand.MAIN_HAND);
        NeoForge.EVENT_BUS.post(e);
        if (e.isCanceled()) return true;
        ServerLevel sl = serverPlayer.serverLevel();
        var stack = serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);
        if (hitResult instanceof net.minecraft.world.phys.BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
            // The block's client-side use runs first (it may open a screen), then the server's, as the game sends it.
            var clientState = level.getBlockState(bhr.getBlockPos());
            if (clientState.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, bhr)
                    == net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION)
                clientState.useWithoutItem(level, player, bhr);
            if (serverPlayer.gameMode.useItemOn(serverPlayer, sl, stack, InteractionHand.MAIN_HAND, bhr).consumesAction())
                return false;
        }
        serverPlayer.gameMode.useItem(serverPlayer, sl, stack, InteractionHand.MAIN_HAND);
        return false;
    }

    /** Stand-in only: a mouse wheel step; goes to the open screen unless an InputEvent.MouseScrollingEvent listener cancels it. */
    public boolean scroll(double deltaY) {
        double mx = window.getGuiScaledWidth() / 2.0, my = window.getGuiScaledHeight() / 2.0;
        InputEvent.MouseScrollingEvent e = new InputEvent.MouseScrollingEvent(0, deltaY, false, false, false, mx, my);
        NeoForge.EVENT_BUS.post(e);
        if (e.isCanceled()) return true;
        return screen != null && screen.mouseScrolled(mx, my, 0, deltaY);
    }

    /** Stand-in only: renders the registered GUI layers into a recording GuiGraphics. */
    public GuiGraphics renderGui() {
        GuiGraphics g = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        gui.render(g, timer);
        return g;
    }

    /** Stand-in only: renders the open screen (if any) into a recording GuiGraphics. */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (screen != null) screen.render(g, mouseX, mouseY, timer.getGameTimeDeltaPartialTick(true));
        return g;
    }

    /**
     * Stand-in only: posts RenderLevelStageEvent for every stage and runs the registered block entity and entity
     * renderers; returns the buffer source (vertex counts per render type).
     */
    public MultiBufferSource.BufferSource renderLevel() {
        if (level == null) return renderBuffers.bufferSource();
        camera.setup(player, 1.0f);
        LevelRenderer lr = new LevelRenderer();
        Frustum frustum = new Frustum();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, lr, new PoseStack(), new Matrix4f(), ticks,
                    timer, camera, frustum));
        renderRenderers(new PoseStack(), frustum);
        renderBuffers.bufferSource().endBatch();
        return renderBuffers.bufferSource();
    }

    private final Map<Object, Object> renderers = new java.util.HashMap<>();

    /** Runs the registered block entity and entity renderers for what the client level holds. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderRenderers(PoseStack pose, Frustum frustum) {
        var buffer = renderBuffers.bufferSource();
        Vec3 cam = camera.getPosition();
        for (var be : level.blockEntities()) {
            var provider = EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS.get(be.getType());
            if (provider == null) continue;
            var r = (BlockEntityRenderer) renderers.computeIfAbsent(provider,
                    p -> ((BlockEntityRendererProvider<?>) p).create(new BlockEntityRendererProvider.Context()));
            pose.pushPose();
            pose.translate(be.getBlockPos().getX() - cam.x, be.getBlockPos().getY() - cam.y, be.getBlockPos().getZ() - cam.z);
            r.render(be, timer.getGameTimeDeltaPartialTick(true), pose, buffer, 0xF000F0, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, 1.0f, pose, buffer, 0xF000F0));
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, 1.0f, pose, buffer, 0xF000F0));
        for (Entity e : level.entitiesForRendering()) {
            var provider = EntityRenderersEvent.RegisterRenderers.ENTITY_RENDERERS.get(e.getType());
            if (provider == null) continue;
            var r = (EntityRenderer) renderers.computeIfAbsent(provider,
                    p -> ((EntityRendererProvider<?>) p).create(new EntityRendererProvider.Context()));
            if (!r.shouldRender(e, frustum, cam.x, cam.y, cam.z)) continue;
            pose.pushPose();
            pose.translate(e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z);
            r.render(e, e.getYRot(), timer.getGameTimeDeltaPartialTick(true), pose, buffer, 0xF000F0);
            pose.popPose();
        }
    }

    public DeltaTracker getTimer() { return timer; }
    public Window getWindow() { return window; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public SoundManager getSoundManager() { return soundManager; }
    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }
    public boolean isPaused() { return false; }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return atlases.computeIfAbsent(atlas, TextureAtlas::new)::getSprite;
    }
}
