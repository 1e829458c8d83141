// Stand-in for the support library's RecyclerView (com.android.support:recyclerview-v7, not served by Maven Central):
// a vertical scrolling list that builds one row a position from its adapter, with no recycling.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {

    private final LinearLayout mRows;
    private Adapter mAdapter;
    private boolean mRowsChanged;

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Rows are always laid out vertically here */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.mView = null;
        mAdapter = adapter;
        if (adapter != null) adapter.mView = this;
        rowsChanged();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /** The rows are built at the next layout, as RecyclerView binds them */
    private void rowsChanged() {
        mRowsChanged = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRowsChanged) {
            mRowsChanged = false;
            buildRows();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("unchecked")
    private void buildRows() {
        mRows.removeAllViews();
        if (mAdapter == null) return;
        for (int position = 0; position < mAdapter.getItemCount(); position++) {
            ViewHolder holder = mAdapter.onCreateViewHolder(mRows, mAdapter.getItemViewType(position));
            holder.mPosition = position;
            mAdapter.onBindViewHolder(holder, position);
            mRows.addView(holder.itemView);
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {

        private RecyclerView mView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Rebuilds the rows of the list this adapter is set on */
        public final void notifyDataSetChanged() {
            if (mView != null) mView.rowsChanged();
        }
    }

    public static abstract class ViewHolder {

        public final View itemView;
        private int mPosition = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position this holder was last bound to */
        public final int getPosition() {
            return mPosition;
        }
    }

    public static abstract class LayoutManager {
    }
}
