/*
 * Calls getData once a RecyclerView comes to rest with one of its final items fully shown, for
 * linear and staggered-grid layouts. The listener keeps no state, so getData can run again every
 * time scrolling stops at the bottom.
 */
package com.telterix.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

/**
 * 滑动到列表底部时调用 getData() 加载更多
 */

public abstract class LoadMoreScrollListener extends
        RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Checking only on IDLE means a check happens when the list stops, not on every scroll
        // frame.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager gridLayoutManager = ((StaggeredGridLayoutManager) layoutManager);
                // 获取最后一个可见view的位置
                int columnCount = gridLayoutManager.getColumnCountForAccessibility(null, null);
                // findLastVisibleItemPositions writes one position per span, so the array is sized
                // from the column count.
                int[] into = new int[columnCount];
                gridLayoutManager.findLastVisibleItemPositions(into);
                for (int i = 0; i < into.length; i++) {
                    // A span qualifies when its last visible position is among the final
                    // columnCount items: with 20 items and 2 columns, that is position 18 or 19.
                    if (into[i] != RecyclerView.NO_POSITION && into[i] >= gridLayoutManager.getItemCount() - columnCount) {
                        View last = gridLayoutManager.findViewByPosition(into[i]);
                        // A partly shown item's bottom exceeds the list height, so this waits
                        // until it is fully visible; break limits getData to one call per stop.
                        if (last.getBottom() <= recyclerView.getHeight()) { // 到底部了
                            Log.d("cwr", "到底部了");
                            getData();
                            break;
                        }
                    }
                }
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastVisibleItem;
                // 获取最后一个可见view的位置
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Only the final adapter item qualifies, and only once its bottom edge is inside
                // the list's height. An empty list shows no item.
                if (lastVisibleItem != RecyclerView.NO_POSITION && lastVisibleItem + 1 == linearLayoutManager.getItemCount()) {
                    if (linearLayoutManager.findViewByPosition(lastVisibleItem).getBottom() <= recyclerView.getHeight()) { // 到底部了
                        Log.i("cwr", "onScrollStateChanged: 到底部了");
                        getData();
                    }
                }
            }

        }
        super.onScrollStateChanged(recyclerView, newState);
    }


    public abstract void getData();
}
