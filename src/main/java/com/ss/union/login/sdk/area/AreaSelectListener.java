/*
 * Receives the area picked in the selector, or null when the selector is cancelled.
 */
package com.ss.union.login.sdk.area;

import com.ss.union.login.sdk.model.AreaInfo;

public interface AreaSelectListener{
    void onAreaSelected(AreaInfo area);
}
