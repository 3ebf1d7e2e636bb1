/*
 * Holds eleven fixed GroupItem buckets numbered 1 to 11 plus a shared groups list, and resets them
 * all to empty in both loadData and destroy, so each load starts clean. The listener comes through
 * setListener and is dropped on destroy, while the host processor given to the constructor
 * supplies the context.
 */
package backup.loaddata;

import android.content.Context;

import com.oplus.foundation.model.GroupItem;

import java.util.ArrayList;

import plugin.process.AbsPluginProcessor;

public class GroupListPresenter implements LoadDataEngine {

    /**
     * Taken from the host at construction, so the processor passed in must not be null.
     */
    public Context context;
    public LoadDataListener view;
    public AbsPluginProcessor host;
    /**
     * Final, so the same list and group objects survive every reset; anyone holding a reference
     * sees the cleared contents, not new objects.
     */
    public final ArrayList<GroupItem> groups = new ArrayList<>();
    public final GroupItem group1 = new GroupItem(String.valueOf(1), true);
    public final GroupItem group2 = new GroupItem(String.valueOf(2), true);
    public final GroupItem group3 = new GroupItem(String.valueOf(3), true);
    public final GroupItem group4 = new GroupItem(String.valueOf(4), true);
    public final GroupItem group5 = new GroupItem(String.valueOf(5), true);
    public final GroupItem group6 = new GroupItem(String.valueOf(6), true);
    public final GroupItem group7 = new GroupItem(String.valueOf(7), true);
    public final GroupItem group8 = new GroupItem(String.valueOf(8));
    public final GroupItem group11 = new GroupItem(String.valueOf(11));
    public final GroupItem group9 = new GroupItem(String.valueOf(9));
    public final GroupItem group10 = new GroupItem(String.valueOf(10));

    // The groups by what they hold (the phone clone's data list reads them under these names).
    public final GroupItem contactGroup = group1;
    public final GroupItem messageGroup = group2;
    public final GroupItem callRecordGroup = group3;
    public final GroupItem pictureGroup = group4;
    public final GroupItem videoGroup = group5;
    public final GroupItem musicGroup = group6;
    public final GroupItem documentGroup = group7;
    public final GroupItem moduleGroup = group8;
    public final GroupItem appGroup = group9;
    public final GroupItem appDataGroup = group10;
    public final GroupItem specialAppGroup = group11;
    
    public GroupListPresenter(AbsPluginProcessor absPluginProcessor) {
        this.context = absPluginProcessor.getContext();
        this.host = absPluginProcessor;
    }

    /**
     * Empties the groups list and, for each of the eleven groups, its dataItems, and sets its
     * sortIndex to 0; a new group field is reset only if it is added here too.
     */
    public final void clearGroups() {
        groups.clear();
        group1.dataItems.clear();
        group1.sortIndex = 0;
        group2.dataItems.clear();
        group2.sortIndex = 0;
        group3.dataItems.clear();
        group3.sortIndex = 0;
        group4.dataItems.clear();
        group4.sortIndex = 0;
        group5.dataItems.clear();
        group5.sortIndex = 0;
        group6.dataItems.clear();
        group6.sortIndex = 0;
        group7.dataItems.clear();
        group7.sortIndex = 0;
        group8.dataItems.clear();
        group8.sortIndex = 0;
        group9.dataItems.clear();
        group9.sortIndex = 0;
        group10.dataItems.clear();
        group10.sortIndex = 0;
        group11.dataItems.clear();
        group11.sortIndex = 0;
    }

    @Override
    public void loadData() {
        clearGroups();
        // Groups are cleared first, then the host clears its plugin info; this method itself loads
        // no data.
        host.clearAllPluginInfo();
    }

    @Override
    public void destroy() {
        clearGroups();
        // With the listener dropped, nothing is reported to the old view after destroy.
        view=null;
    }

    @Override
    public void setListener(LoadDataListener loadDataListener) {
        view=loadDataListener;
    }
}
