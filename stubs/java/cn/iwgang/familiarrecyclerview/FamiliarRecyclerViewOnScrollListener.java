// Stand-in for FamiliarRecyclerViewOnScrollListener (cn.iwgang:familiarrecyclerview), which no registry serves:
// when a scroll comes to rest at the start of the list it calls onScrolledToTop, at its end onScrolledToBottom.
package cn.iwgang.familiarrecyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FamiliarRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.LayoutManager layoutManager;
    private int lastDelta;

    /** {@code layoutManager} tells the direction of the list; the RecyclerView's own is used when it is null. */
    public FamiliarRecyclerViewOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onScrolledToTop();

    public abstract void onScrolledToBottom();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dx != 0 || dy != 0) {
            lastDelta = vertical(recyclerView) ? dy : dx;
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || lastDelta == 0) {
            return;
        }
        boolean vertical = vertical(recyclerView);
        boolean towardsEnd = lastDelta > 0;
        lastDelta = 0;
        int direction = towardsEnd ? 1 : -1;
        boolean canGoOn = vertical ? recyclerView.canScrollVertically(direction) : recyclerView.canScrollHorizontally(direction);
        if (!canGoOn) {
            if (towardsEnd) {
                onScrolledToBottom();
            } else {
                onScrolledToTop();
            }
        }
    }

    private boolean vertical(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = layoutManager != null ? layoutManager : recyclerView.getLayoutManager();
        return manager == null || manager.canScrollVertically();
    }
}
