// Stands in for the app-platform SDK's compat start-up (w7.CompatInitializer): the vendor OS
// hooks it installs do not exist on this phone, so there is nothing to start.
package w7;

public final class CompatInitializer {
    private CompatInitializer() {
    }

    public static void init() {
    }
}
