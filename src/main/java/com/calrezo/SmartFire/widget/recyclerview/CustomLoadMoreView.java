package com.calrezo.SmartFire.widget.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calrezo.SmartFire.R;

import cn.iwgang.familiarrecyclerview.IFamiliarLoadMore;

/**
 * The footer under a FamiliarRefreshRecyclerView: "load more", "loading" or, once told there is
 * no more data, "no more data". While there is no more data it reports itself as loading, so the
 * list asks for no further page.
 */
public class CustomLoadMoreView extends TextView implements IFamiliarLoadMore {

    private boolean loading;
    private boolean noMoreData;

    public CustomLoadMoreView(Context context) {
        super(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        showNormal();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void showNormal() {
        loading = false;
        setText(noMoreData ? R.string.txt_no_more_data : R.string.txt_load_more);
    }

    @Override
    public void showLoading() {
        loading = true;
        setText(R.string.loading);
    }

    @Override
    public boolean isLoading() {
        return loading || noMoreData;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (!loading) {
            showNormal();
        }
    }
}
