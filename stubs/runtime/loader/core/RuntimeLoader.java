/*
 * Stand-in for the game engine's runtime loader (the engine itself is not shipped): load() marks
 * the runtime as loaded, once, so a run can see that the game screen's start reached it.
 */
package runtime.loader.core;

public class RuntimeLoader {
    private static RuntimeLoader instance;
    private boolean loaded = false;

    public static RuntimeLoader getInstance() {
        if (instance == null)
            instance = new RuntimeLoader();

        return instance;
    }

    public void load() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
