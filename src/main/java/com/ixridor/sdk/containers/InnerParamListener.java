package com.ixridor.sdk.containers;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Parameters an inner container asks its holder for.
 */
public interface InnerParamListener {
    void onVisibilityReport(boolean isVisible);

    AdformEnum.PlacementType getPlacementType();

    Dimen getMaxSize();

    Dimen getFullScreenSize();

    AdformEnum.State getState();
}
