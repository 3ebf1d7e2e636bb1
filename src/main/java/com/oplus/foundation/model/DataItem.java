/*
 * A parcelable record for one entry in a list, with identity fields, sizes and times, type, flags,
 * order, state, extras and checked/enabled flags. Equality is decided by hash code, and the hash
 * is built only from id, title and package name, so the other fields never affect equality.
 * TITLE_COMPARATOR orders items by the sort initial of their titles. writeToParcel and
 * CREATOR.createFromParcel form one wire format and must list the fields in the same order.
 */
package com.oplus.foundation.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.Locale;

import app.backup.util2.CharSortHelper;

import app.log.Logger;

public class DataItem implements Parcelable {
    public String id;
    public String packageName;
    public String path;
    public String title;
    public String summary;
    public String description;
    public long createdTime;
    public long modifiedTime;
    public long size;
    public long duration;
    public int type;
    public int flags;
    public int order;
    public int state;
    public Bundle extras;
    public boolean checked;
    public boolean enabled;

    /**
     * Compares the string form of the sort initial that CharSortHelper gives for each title,
     * lowercased with the English locale so the order does not depend on the device locale.
     */
    public static final Comparator<DataItem> TITLE_COMPARATOR = new Comparator<DataItem>() {
        @Override
        public int compare(DataItem item1, DataItem item2) {
            String title1 = String.valueOf(CharSortHelper.getSortInitial(item1.title));
            String title2 = String.valueOf(CharSortHelper.getSortInitial(item2.title));
            if (title1 != null && title2 != null) {
                return title1.toLowerCase(Locale.ENGLISH)
                        .compareTo(title2.toLowerCase(Locale.ENGLISH));
            }
            return 0;
        }
    };

    /**
     * The no-arg constructor sets state 0 and enabled false. The id constructor leaves both at the
     * same Java defaults, so the two constructors start items alike apart from id.
     */
    public DataItem() {
        state = 0;
        enabled = false;
    }

    public DataItem(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DataItem) {
            return o.hashCode() == hashCode();
        }
        return false;
    }

    @Override
    public String toString() {
        // Only the fields named here go into the text; sizes, times, flags and extras are left
        // out.
        return Logger.formatMessage("id: " + id + ", " +
                "packageName: " + packageName + ", " +
                "title: " + title + ", " +
                "state: " + state + ", path: " + path + ", isChecked = " + checked);
    }

    @Override
    public int hashCode() {
        // The three values are joined before hashing, and a null joins as "null". For example, id
        // "1", title "a" and packageName "b" hash the string "1ab".
        return (id+title+packageName).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format. createFromParcel reads the same fields in the
        // same sequence, so adding, removing or reordering a field means changing both together.
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(this.flags);
        dest.writeInt(order);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeLong(size);
        dest.writeLong(duration);
        // checked is written as a byte, while enabled at the end is written as an int, and the
        // reader mirrors each width.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(path);
        dest.writeString(packageName);
        dest.writeString(description);
        dest.writeBundle(extras);
        dest.writeInt(state);
        dest.writeInt(enabled ? 1 : 0);
    }

    public static final Parcelable.Creator<DataItem> CREATOR =
            new Parcelable.Creator<DataItem>() {
        @Override
        public DataItem[] newArray(int size) {
            return new DataItem[size];
        }

        @Override
        public DataItem createFromParcel(Parcel source) {
            String id = source.readString();
            int type = source.readInt();
            int flags = source.readInt();
            int order = source.readInt();
            long createdTime = source.readLong();
            long modifiedTime = source.readLong();
            long size = source.readLong();
            long duration = source.readLong();
            boolean checked = source.readByte() != 0;
            String title = source.readString();
            String summary = source.readString();
            String path = source.readString();
            String packageName = source.readString();
            String description = source.readString();
            // extras is read back with the Bundle class's own loader.
            ClassLoader clsLoader = Bundle.class.getClassLoader();
            Bundle extras = source.readBundle(clsLoader);
            int state = source.readInt();
            boolean enabled = source.readInt() != 0;
            // All values are read first and then assigned, so the constructor's state and enabled
            // defaults are overwritten by the parcelled values.
            DataItem item = new DataItem();
            item.id = id;
            item.type = type;
            item.flags = flags;
            item.order = order;
            item.createdTime = createdTime;
            item.modifiedTime = modifiedTime;
            item.size = size;
            item.duration = duration;
            item.checked = checked;
            item.title = title;
            item.summary = summary;
            item.path = path;
            item.packageName = packageName;
            item.description = description;
            item.extras = extras;
            item.state = state;
            item.enabled = enabled;
            return item;
        }
    };
}
