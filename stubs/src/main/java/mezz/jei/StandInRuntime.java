// Stand-in for JEI's runtime (host stand-in, stand-in only): finds @JeiPlugin classes on the class path and calls their register methods.
package mezz.jei;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Stand-in only: {@code StandInRuntime.start()} scans, registers and keeps what the plugins registered. */
public final class StandInRuntime implements IRecipeCategoryRegistration, IRecipeRegistration,
        IRecipeCatalystRegistration, IGuiHandlerRegistration {
    private static StandInRuntime instance;

    public final List<IModPlugin> plugins = new ArrayList<>();
    public final List<IRecipeCategory<?>> categories = new ArrayList<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();
    public final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();

    public static StandInRuntime get() {
        return instance;
    }

    /** Finds every @JeiPlugin class, constructs it and calls its register methods (once). */
    public static synchronized StandInRuntime start() {
        if (instance != null) return instance;
        StandInRuntime rt = new StandInRuntime();
        for (String name : new java.util.LinkedHashSet<>(findPluginClasses())) {
            Class<?> c;
            try {
                c = Class.forName(name, false, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                continue;  // a file seen under the wrong class path root (nested entries)
            }
            try {
                if (c.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(c))
                    rt.plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new IllegalStateException("JEI plugin " + name + " failed to load", e);
            }
        }
        // JEI calls more plugin hooks than these, such as item subtypes, ingredients and transfer
        // handlers. This stub calls only these four, each across all plugins before the next.
        for (IModPlugin p : rt.plugins) p.registerCategories(rt);
        for (IModPlugin p : rt.plugins) p.registerRecipes(rt);
        for (IModPlugin p : rt.plugins) p.registerRecipeCatalysts(rt);
        for (IModPlugin p : rt.plugins) p.registerGuiHandlers(rt);
        instance = rt;
        return rt;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... cats) {
        categories.addAll(List.of(cats));
    }

    @Override
    public <T> void addRecipes(RecipeType<T> type, List<T> list) {
        recipes.computeIfAbsent(type, k -> new ArrayList<>()).addAll(list);
    }

    @Override
    public void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... types) {
        for (RecipeType<?> t : types) catalysts.computeIfAbsent(t, k -> new ArrayList<>()).add(catalyst);
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<? extends T> guiClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(guiClass, handler);
    }

    /** Drags {@code stack} onto {@code screen} and drops it on the first target; false if there was none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean dropGhostItem(Screen screen, ItemStack stack) {
        for (var e : ghostHandlers.entrySet()) {
            if (!e.getKey().isInstance(screen)) continue;
            IGhostIngredientHandler h = e.getValue();
            ITypedIngredient<ItemStack> typed = new ITypedIngredient<>() {
                @Override
                public IIngredientType<ItemStack> getType() { return VanillaTypes.ITEM_STACK; }

                @Override
                public ItemStack getIngredient() { return stack; }
            };
            List<IGhostIngredientHandler.Target<ItemStack>> targets = h.getTargetsTyped(screen, typed, true);
            // In JEI the stack drops on the target under the cursor. Here the first target the
            // handler returns takes it.
            if (!targets.isEmpty()) targets.getFirst().accept(stack);
            h.onComplete();
            return !targets.isEmpty();
        }
        return false;
    }

    /**
     * JEI gets its plugin classes from the mod loader. This stub instead scans raw class bytes on
     * the class path for the annotation's descriptor and skips jars in the local Maven repository.
     */
    private static List<String> findPluginClasses() {
        byte[] marker = "Lmezz/jei/api/JeiPlugin;".getBytes(StandardCharsets.UTF_8);
        List<String> out = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path p = Path.of(entry);
            try {
                if (Files.isDirectory(p)) {
                    try (Stream<Path> s = Files.walk(p)) {
                        for (Path f : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".class"))::iterator)
                            if (contains(Files.readAllBytes(f), marker))
                                out.add(className(p.relativize(f).toString().replace(java.io.File.separatorChar, '/')));
                    }
                } else if (Files.isRegularFile(p) && entry.endsWith(".jar") && !entry.replace('\\', '/').contains("/.m2/repository/")) {
                    try (JarFile jar = new JarFile(p.toFile())) {
                        Enumeration<JarEntry> en = jar.entries();
                        while (en.hasMoreElements()) {
                            JarEntry je = en.nextElement();
                            if (!je.getName().endsWith(".class")) continue;
                            try (InputStream in = jar.getInputStream(je)) {
                                if (contains(in.readAllBytes(), marker)) out.add(className(je.getName()));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // unreadable class path entries hold no plugins
            }
        }
        return out;
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('/', '.');
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= data.length; i++) {
            for (int j = 0; j < marker.length; j++) if (data[i + j] != marker[j]) continue outer;
            return true;
        }
        return false;
    }
}
