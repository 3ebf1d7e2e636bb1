package com.oplus.backuprestore;

/**
 * Ids of the bindable variables of the app's layouts (the numbers the binding classes compare in
 * setVariable).
 */
public class BR {
    public static final int _all = 0;

    public static final int editMode = 1;

    public static final int item = 2;

    public static final int itemData = 3;

    public static final int needPlayAnimationList = 4;

    public static final int title = 5;
}
