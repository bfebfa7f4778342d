/*
 * Callback that takes an int page index to switch to.
 */
package com.dravano.lohas.interfaces;

/**
 * 让子页面切换宿主 ViewPager 的当前页。
 */
public interface VPSet {
    void setVPIndex(int index);
}
