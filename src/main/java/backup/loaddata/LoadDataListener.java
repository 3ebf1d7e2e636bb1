/*
 * Callbacks for a data load: start and finish, group lists loaded, updated or changed, and status
 * changes.
 */
package backup.loaddata;

import com.oplus.foundation.model.GroupItem;

import melsaren.statistics.LoadError;

import java.util.ArrayList;

public interface LoadDataListener {
    void onLoadFinished();

    void onLoadStart();

    void onGroupsLoaded(ArrayList<GroupItem> groups);

    void onGroupsUpdated(ArrayList<GroupItem> groups);

    void onGroupsChanged(ArrayList<GroupItem> groups);

    void onStatusChanged(LoadError status);

}
