// Stand-in for the vendor UI library's COUILinearLayoutManager (androidx.recyclerview.widget),
// which no registry serves: the plain LinearLayoutManager.
package androidx.recyclerview.widget;

import android.content.Context;

public class COUILinearLayoutManager extends LinearLayoutManager {
    public COUILinearLayoutManager(Context context) {
        super(context);
    }
}
