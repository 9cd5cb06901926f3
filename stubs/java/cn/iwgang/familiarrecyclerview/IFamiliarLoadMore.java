// Stand-in for IFamiliarLoadMore (cn.iwgang:familiarrecyclerview), which no registry serves: the load-more view that
// FamiliarRefreshRecyclerView shows under its list; it is told when loading starts and when it is done.
package cn.iwgang.familiarrecyclerview;

import android.view.View;

public interface IFamiliarLoadMore {

    /** The view shown under the list. */
    View getView();

    /** Loading is done (or not started). */
    void showNormal();

    /** The next page is being loaded. */
    void showLoading();

    /** True while a page is loading, or while the view wants no further page. */
    boolean isLoading();
}
