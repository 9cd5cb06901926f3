// Stand-in for FamiliarRefreshRecyclerView (cn.iwgang:familiarrecyclerview), which no registry serves: a
// FamiliarRecyclerView with a load-more view under it. When the list is scrolled to its end while load-more is
// enabled and nothing is loading (nor does the load-more view say it is), the view shows loading and
// OnLoadMoreListener.onLoadMore runs; loadMoreComplete() ends it. Pull-to-refresh is not built: the app only
// switches it off.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class FamiliarRefreshRecyclerView extends LinearLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final FamiliarRecyclerView recyclerView;
    private IFamiliarLoadMore loadMoreView;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;

    public FamiliarRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public FamiliarRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        recyclerView = new FamiliarRecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        recyclerView.addOnScrollListener(new FamiliarRecyclerViewOnScrollListener(recyclerView.getLayoutManager()) {
            @Override
            public void onScrolledToTop() {
            }

            @Override
            public void onScrolledToBottom() {
                if (loadMoreEnabled && !loading && (loadMoreView == null || !loadMoreView.isLoading())
                        && onLoadMoreListener != null) {
                    loading = true;
                    if (loadMoreView != null) {
                        loadMoreView.showLoading();
                    }
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnItemClickListener(FamiliarRecyclerView.OnItemClickListener listener) {
        recyclerView.setOnItemClickListener(listener);
    }

    public void setLoadMoreView(IFamiliarLoadMore loadMoreView) {
        if (this.loadMoreView != null) {
            removeView(this.loadMoreView.getView());
        }
        this.loadMoreView = loadMoreView;
        addView(loadMoreView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        loadMoreView.showNormal();
    }

    /** Kept for the callers, who switch it off: there is no pull-to-refresh here. */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void loadMoreComplete() {
        loading = false;
        if (loadMoreView != null) {
            loadMoreView.showNormal();
        }
    }
}
