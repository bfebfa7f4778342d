/*
 * Single-method callback with no arguments; each implementer decides what the change means.
 */
package com.dravano.lohas.interfaces;

/**
 * 首页各页面通知宿主（HomeActivity）刷新页面，例如登录状态改变之后。
 */
public interface ContentChange {
    void change();
}
