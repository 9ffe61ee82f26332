/*
 * Stand-in for youth Banner's OnBannerClickListener (com.youth.banner, not served): the tapped
 * page, counted from 1.
 */
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
