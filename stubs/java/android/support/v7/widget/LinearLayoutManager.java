// Stand-in for the support library's LinearLayoutManager (com.android.support:recyclerview-v7, not served by Maven
// Central): the stand-in RecyclerView always lays its rows out vertically.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    /** Rows go down: the one orientation there is */
    public void setOrientation(int orientation) {
    }
}
