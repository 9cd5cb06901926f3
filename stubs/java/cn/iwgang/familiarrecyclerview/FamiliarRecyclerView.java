// Stand-in for FamiliarRecyclerView (cn.iwgang:familiarrecyclerview), which no registry serves: an androidx
// RecyclerView that lays out a vertical list unless the layout names another layoutManager, and tells an
// OnItemClickListener which adapter position was clicked.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This stub has no header, footer or empty views and no long-click listener, all of which the
 * library's FamiliarRecyclerView offers; only item clicks are reported here.
 */
public class FamiliarRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public FamiliarRecyclerView(Context context) {
        this(context, null);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                listenForClick(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            listenForClick(getChildAt(i));
        }
    }

    private void listenForClick(View item) {
        if (onItemClickListener != null) {
            item.setOnClickListener(v -> {
                int position = getChildAdapterPosition(v);
                if (onItemClickListener != null && position != NO_POSITION) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
    }
}
