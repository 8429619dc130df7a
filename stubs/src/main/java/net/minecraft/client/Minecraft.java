package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft 1.21.1's Minecraft: the client, holding the options, the level and its
 * player, the open screen, the renderers and the resources. It ticks and renders when its caller
 * asks (the stand-in client's loop).
 */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
    private final PackRepository resourcePackRepository = new PackRepository();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final List<Pack> modResources = new ArrayList<>();
    private Overlay overlay;
    private Entity cameraEntity;
    private InputType lastInputType = InputType.NONE;
    /**
     * The timer here is a fixed value replaced by each render call, unlike Minecraft's, which
     * measures real time between frames.
     */
    private DeltaTracker timer = new DeltaTracker.DefaultValue(1.0F);

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
        gameRenderer = new GameRenderer(this);
        levelRenderer = new LevelRenderer(this, entityRenderDispatcher, renderBuffers);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() { return window; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public TextureManager getTextureManager() { return textureManager; }
    public PackRepository getResourcePackRepository() { return resourcePackRepository; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public ReloadableResourceManager reloadableResourceManager() { return resourceManager; }
    public Overlay getOverlay() { return overlay; }
    public void setOverlay(Overlay overlay) { this.overlay = overlay; }
    public InputType getLastInputType() { return lastInputType; }
    public void setLastInputType(InputType type) { lastInputType = type; }
    public DeltaTracker getTimer() { return timer; }
    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }
    public void setCameraEntity(Entity entity) { cameraEntity = entity; }

    /** The mods' own resources, under every selected pack. */
    public void addModResources(Pack pack) {
        modResources.add(pack);
    }

    /** Reloads every listener over the mods' resources and the selected packs on top of them. */
    public void reloadResourcePacks() {
        List<Pack> packs = new ArrayList<>(modResources);
        packs.addAll(resourcePackRepository.getSelectedPacks());
        resourceManager.createReload(packs);
    }

    /**
     * A null screen is kept even with no level in this stub, unlike Minecraft, which opens the
     * title screen when there is no level.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null && this.screen != screen) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: the screen, the camera and the level's entities, between NeoForge's tick events. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (level != null) {
            gameRenderer.tick();
            levelRenderer.tick();
            level.tickEntities();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame at a partial tick: NeoForge's frame event, the mouse's turn, then the level and the screen. */
    public void render(float partialTick) {
        timer = new DeltaTracker.DefaultValue(partialTick);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(timer));
        mouseHandler.handleAccumulatedMovement();
        gameRenderer.render(timer, true);
    }
}
