package com.ixridor.sdk.pub;

/**
 * When a banner starts loading.
 */
public enum BannerLoadingBehaviour {
    INSTANT
}
