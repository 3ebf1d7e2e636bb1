package launch;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Android starts each run in a new process, where the app's start-up initializer sets up
 * WorkManager once; Robolectric keeps the JVM's statics, so before each start the WorkManager of
 * the previous one (and the start-up initializer that remembers it) is dropped.
 */
public class FreshWorkManager implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            java.lang.reflect.Field shared = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            shared.setAccessible(true);
            shared.set(null, null);
            WorkManagerImpl.setDelegate(null);
            java.lang.reflect.Field initializer = AppInitializer.class.getDeclaredField("sInstance");
            initializer.setAccessible(true);
            initializer.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
