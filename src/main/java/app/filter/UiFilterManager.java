package app.filter;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

/**
 * Keeps the UI filter of each progress screen type, so a screen made again (rotation, process
 * kept alive) gets the filter that is still receiving the running task's events.
 */
public final class UiFilterManager {

    private static final SparseArray<BaseFilter> FILTERS = new SparseArray<>();
    private static final SparseBooleanArray ENABLED = new SparseBooleanArray();

    private UiFilterManager() {
    }

    /** Returns the filter kept for the type, or keeps and returns the given one. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends BaseFilter> T cacheFilter(int type, T filter) {
        BaseFilter cached = FILTERS.get(type);
        if (cached != null && cached.getClass() == filter.getClass()) {
            return (T) cached;
        }
        FILTERS.put(type, filter);
        return filter;
    }

    public static BaseFilter register(int type, BaseFilter filter) {
        return cacheFilter(type, filter);
    }

    public static BaseFilter wrapFilter(int type, BaseFilter filter) {
        return cacheFilter(type, filter);
    }

    public static synchronized void clearFilter() {
        FILTERS.clear();
        ENABLED.clear();
    }

    public static synchronized void setFilterEnabled(int type, boolean enabled) {
        ENABLED.put(type, enabled);
    }

    /** True when the type's filter is no longer in the chain, i.e. its task has ended. */
    public static synchronized boolean needCancel(int type, FilterChain chain) {
        BaseFilter filter = FILTERS.get(type);
        return filter == null || chain == null || !chain.hasFilter(filter.getKey());
    }
}
