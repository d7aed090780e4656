/*
 * A network response that carries the ad's banner type alongside the result or error held by
 * NetworkResponse.
 */
package com.ixridor.sdk.network.network;

import com.ixridor.sdk.network.entities.AdformEnum;

/**
 * Adform banner response
 */
public class ContractResponse<T> extends NetworkResponse<T> {

    /**
     * Stays null when the object is built through a constructor without a type, until
     * setBannerType is called.
     */
    protected AdformEnum.BannerType bannerType;

    public ContractResponse(T result) {
        super(result);
    }

    public ContractResponse(T result, AdformEnum.BannerType type) {
        super(result);
        this.bannerType = type;
    }

    public ContractResponse(NetworkError error) {
        super(error);
    }

    public ContractResponse(NetworkError error, AdformEnum.BannerType type) {
        super(error);
        this.bannerType = type;
    }

    public AdformEnum.BannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(AdformEnum.BannerType bannerType) {
        this.bannerType = bannerType;
    }
}
