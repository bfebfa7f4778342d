/*
 * Callback that returns an int page index.
 */
package com.dravano.lohas.interfaces;

/**
 * 提供当前页的下标。
 */
public interface PageIndex {
    int getIndex();
}
