/*
 * Callback interface with two no-argument outcomes, plus onDenied, which receives a list of
 * Integer indexes.
 */
package com.dravano.lohas.interfaces;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void hasPermission();

    void onDenied(List<Integer> deniedIndexes);
}
