/*
 * A parcelable, cloneable group of DataItems with an id, a title, display flags, an item count and
 * a sort index. A new group starts with a synchronized list. clone copies the entries into a plain
 * ArrayList, and unparcelling installs the list read from the parcel, so only a freshly
 * constructed group holds the synchronized wrapper. writeToParcel and CREATOR must keep the same
 * field order.
 */
package com.oplus.foundation.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupItem implements Parcelable, Cloneable {
    public String id;
    public String title;
    public boolean expanded = true;
    public boolean checked;
    public boolean hidden = false;
    /**
     * Each single call on this wrapper is synchronized, but iterating over it still needs a lock
     * on the list.
     */
    public List<DataItem> dataItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * itemCount is stored apart from dataItems, and nothing in this class keeps it equal to the
     * list size.
     */
    public int itemCount = 0;
    public int sortIndex = 0;

    public GroupItem(String id) {
        this(id, false);
    }

    public GroupItem(String id, boolean checked) {
        this.id = id;
        this.checked = checked;
    }

    @Override
    @NonNull
    public GroupItem clone() {
        GroupItem item = new GroupItem(id);
        item.title = title;
        item.expanded = expanded;
        item.checked = checked;
        item.hidden = hidden;
        // The new list holds the same DataItem objects. Edits to an item show in both groups,
        // while adding or removing items in one list leaves the other untouched.
        List<DataItem> itemList = new ArrayList<>();
        itemList.addAll(dataItems);
        item.dataItems = itemList;
        item.itemCount = itemCount;
        item.sortIndex = sortIndex;
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "GroupItem - id: " + id + ", title: " + title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        // writeList records each element's type along with its data, which is why the reader needs
        // a class loader to rebuild the DataItems.
        dest.writeList(dataItems);
        dest.writeInt(itemCount);
        dest.writeInt(sortIndex);
    }

    public static final Parcelable.Creator<GroupItem> CREATOR = new Parcelable.Creator<GroupItem>() {
        @Override
        public GroupItem[] newArray(int size) {
            return new GroupItem[size];
        }

        @Override
        public GroupItem createFromParcel(Parcel source) {
            // GroupItem's class loader is used to resolve DataItem when the list is read back.
            ClassLoader cl = GroupItem.class.getClassLoader();
            String id = source.readString();
            String title = source.readString();
            boolean expanded = source.readByte() != 0;
            boolean checked = source.readByte() != 0;
            boolean hidden = source.readByte() != 0;
            ArrayList<DataItem> dataItems = source.readArrayList(cl);
            int itemCount = source.readInt();
            int sortIndex = source.readInt();

            GroupItem groupItem = new GroupItem(id);
            groupItem.title = title;
            groupItem.expanded = expanded;
            groupItem.checked = checked;
            groupItem.hidden = hidden;
            // The list read from the parcel replaces the synchronized list made by the
            // constructor.
            groupItem.dataItems = dataItems;
            groupItem.itemCount = itemCount;
            groupItem.sortIndex = sortIndex;
            return groupItem;
        }
    };
}
