package app.clone.filter;

import java.util.HashSet;
import java.util.Set;

/**
 * Apps whose data is always packed into tar files when sent, whatever the peer's version says.
 */
public class TarAppFilter {
    public static final Set<String> tarApps = new HashSet<>();

    public static boolean isTarApp(String packageName) {
        return packageName != null && tarApps.contains(packageName);
    }
}
