/*
 * Static notify helpers that take a LoadDataListener together with either a LoadError status or a
 * list of groups.
 */
package backup.loaddata;

import melsaren.statistics.LoadError;

import java.util.ArrayList;

public final class DataEngineHelper {

    public static void notifyStatus(LoadDataListener mListeners, LoadError status) {

    }

    public static void notifyGroupsLoaded(LoadDataListener listener, ArrayList groups) {

    }

    public static void notifyGroupsUpdated(LoadDataListener listener, ArrayList groups) {

    }
}
