// Stand-in for JEI's IIngredientType (host stand-in, written from the mod's calls).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
