/*
 * Stand-in for bigkoo ConvenientBanner's OnItemClickListener (not served by any registry): the one
 * member the app calls. com.telterix.views.ConvenientBanner calls it when a page is tapped.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
