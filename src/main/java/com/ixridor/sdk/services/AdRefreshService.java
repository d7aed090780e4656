/*
 * Keeps one ad placement refreshed through a repeating request cycle: onStartService sends a
 * FullContractNetworkTask with no delay, and each response or error schedules the next one through
 * scheduleNextGetInfo, using the refresh interval the server returned. Request bodies and URL
 * parameters come from the ContractParameterListener, which must be set for responses to be
 * processed. Ad entities go to observers through triggerObservers and errors through notifyError;
 * VAST wrappers are first resolved by a VastWrapperController, whose callbacks resume the cycle.
 * Pause stores the time left on the timer and resume reschedules from it, while a video failure
 * can switch to a fallback tag unless the current request already is the fallback.
 */
package com.ixridor.sdk.services;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.controllers.AbsLoaderController;
import com.ixridor.sdk.controllers.VastWrapperController;
import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.BannerSizeEntity;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.tasks.ContractNetworkTask;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.tasks.FullContractNetworkTask;

import java.io.Serializable;

public class AdRefreshService extends ObservableService implements Serializable, VastWrapperController.VastWrapperServiceListener {


    public static final boolean DEBUG = false;
    /**
     * Minimum wait, in milliseconds, before the first request after a resume.
     */
    public static final int DEFAULT_DELAY = 1000;

    /**
     * The stop of the timer.
     */
    protected long timerStop;
    /**
     * The offset of the pause.
     */
    protected long timerPauseOffset = 0;
    /**
     * The contract refresh interval.
     */
    protected long contractRefreshInterval = -1;
    /**
     * The contract impression url.
     */
    protected String contractImpressionUrl;
    /**
     * Taken from the last ad entity that carried one; resetParams leaves it untouched, so the
     * previous size survives a response without an ad entity.
     */
    protected BannerSizeEntity bannerSize;

    /**
     * Transient, so these are null after deserialization; getRequest recreates both listeners when
     * they are null.
     */
    transient ErrorListener errorListener;
    transient SuccessListener successListener;
    /**
     * Also transient, but nothing here rebuilds it: after deserialization, responses are dropped
     * until setContractParameterListener is called again.
     */
    protected transient ContractParameterListener contractParameterListener;
    protected transient AbsLoaderController.ParamListener paramListener;
    /**
     * Rebuilt in onSuccess when a VAST response arrives; pause and stop forward to it only when it
     * is present.
     */
    protected transient VastWrapperController mVastWrapperController;


    protected transient VideoFallbackListener videoFallbackListener;

    /**
     * Instantiates a new contract refresh service.
     */
    public AdRefreshService() {
        // A deserialized instance skips this constructor, which is why getRequest and onSuccess
        // re-create these objects on demand.
        successListener = createSuccessListener();
        errorListener = createErrorListener();
        mVastWrapperController = createVastWrapperController();
    }

    protected void resetParams() {
        // -1 marks that no interval was received, which scheduleNextGetInfo turns into a 30-second
        // default.
        contractRefreshInterval = -1;
        contractImpressionUrl = null;
    }

    protected void scheduleNextGetInfo() {
        // The interval is in seconds: 60 gives a 60000 delay, 0 from the server freezes the cycle,
        // and -1 becomes 30. Any value below -1 becomes 0, which sends the next request at once
        // only while requestSequenceNumber is still 0 and freezes the service otherwise.
        long refreshInterval = contractRefreshInterval <= -1 ? 0 : contractRefreshInterval;
        if (contractRefreshInterval == 0) {
            freezeService();
            return;
        } else if (contractRefreshInterval == -1) {
            refreshInterval = 30;
        }
        if (refreshInterval == 0 && requestSequenceNumber > 0) {
            freezeService();
            return;
        }
        // timerStop keeps the deadline so that onPauseService can work out how much time is left.
        timerStop = getCurrent() + refreshInterval * 1000;
        long delay = timerStop - getCurrent();
        scheduleRequest(getRequest(), delay);
    }

    void retryRequest(NetworkError networkError, AdformEnum.BannerType bannerType) {
        // A video failure switches to the fallback tag when one is configured (id not -1) and the
        // current request is not already the fallback; the retry goes out immediately and the
        // error never reaches observers.
        if (bannerType == AdformEnum.BannerType.VIDEO && paramListener != null) {
            if (paramListener.getFallbackMasterTagId() != -1 && !paramListener.isThisFallback()) {
                onVideoFallback();
                scheduleRequest(getRequest(), 0);
                return;
            }
        }
        // Otherwise the error, if any, reaches observers and the next request follows the normal
        // schedule; both callers reset params first, so this is normally the 30-second default.
        if (networkError != null) {
            notifyError(networkError);
        }
        scheduleNextGetInfo();
    }

    /**
     * Gets status
     *
     * @return the status
     */
    @Override
    public ObservableService.Status getStatus() {
        return super.getStatus();
    }

    /**
     * Gets current request count.
     *
     * @return the load count
     */
    public int getLoadCount() {
        return requestSequenceNumber;
    }

    /**
     * Gets the request url properties (url?params).
     *
     * @return the url properties
     */
    String getUrlProperties() {
        // Returns null when there is no listener, when it has no builder, or when the builder
        // rejects its values with IllegalArgumentException.
        if (contractParameterListener == null) {
            return null;
        }
        try {
            if (contractParameterListener.getUrlProperties() == null) {
                return null;
            }
            return contractParameterListener.getUrlProperties().build();
        } catch (IllegalArgumentException e) {
            Log.e(e.getMessage());
            return null;
        }
    }

    /**
     * Gets request.
     *
     * @return the request
     */
    protected FullContractNetworkTask getRequest() {
        // Each call makes a fresh task that shares the same two listener instances; they are
        // rebuilt first if the transient fields were lost.
        if (successListener == null) {
            successListener = createSuccessListener();
        }
        if (errorListener == null) {
            errorListener = createErrorListener();
        }
        FullContractNetworkTask task = new FullContractNetworkTask(getUrlProperties());
        task.setSuccessListener(successListener);
        task.setErrorListener(errorListener);
        return task;
    }

    @Override
    protected void onFreezeService() {

    }

    @Override
    protected void onPauseService() {
        // Stores the time still left on the timer; the value is negative if the request was
        // already overdue, and onResumeService raises it to DEFAULT_DELAY.
        timerPauseOffset = timerStop - getCurrent();
        if (mVastWrapperController != null) {
            mVastWrapperController.onPauseService();
        }
    }

    @Override
    protected void onResumeService() {
        // Resume waits what was left at pause, but at least DEFAULT_DELAY ms. For example, 300 ms
        // left or an overdue timer both give 1000 ms. The time spent paused does not count.
        long delay = timerPauseOffset;
        if (delay <= DEFAULT_DELAY) {
            delay = DEFAULT_DELAY;
        }
        timerStop = getCurrent() + delay;
        scheduleRequest(getRequest(), delay);
    }

    @Override
    protected void onStartService() {
        scheduleRequest(getRequest(), 0);
    }

    @Override
    protected void onStopService() {
        // Clears the interval and impression URL so that a later start does not reuse the values
        // from the last response.
        resetParams();
        if (mVastWrapperController != null) {
            mVastWrapperController.onStopService();
        }
    }


    @Override
    protected FullContractNetworkTask doBeforeExecution(FullContractNetworkTask task) {
        try {
            // Without a parameter listener, or when building the JSON properties fails, null is
            // returned instead of the task.
            if (contractParameterListener != null) {
                RequestPropertyBuilder2 properties = contractParameterListener.getRequestProperties();
                String jsonProperties = properties.build();
                Log.debugWarning("Request params: " + jsonProperties);
                // The flag travels with the task, so onSuccess marks custom data as sent only
                // after a successful response.
                task.setCustomDataSet(properties.hasCustomData());
                task.setJsonEntity(jsonProperties);
                return task;
            } else {
                return null;
            }
        } catch (IllegalArgumentException e) {
            Log.e(e.getMessage());
            return null;
        }
    }

    /**
     * Sets the contract parameter listener.
     *
     * @param contractParameterListener the contract parameter listener
     */
    public void setContractParameterListener(ContractParameterListener contractParameterListener) {
        this.contractParameterListener = contractParameterListener;
    }

    /**
     * Sets param listener.
     *
     * @param paramListener the param listener
     */
    public void setParamListener(AbsLoaderController.ParamListener paramListener) {
        this.paramListener = paramListener;
    }

    /**
     * Gets the contract impression url.
     *
     * @return the contractImpressionUrl
     */
    public String getContractImpressionUrl() {
        return contractImpressionUrl;
    }


    public void setVideoFallbackListener(VideoFallbackListener videoFallbackListener) {
        this.videoFallbackListener = videoFallbackListener;
    }

    void onVideoFallback() {
        if (videoFallbackListener != null) {
            videoFallbackListener.onVideoFallback();
        }
    }


    @Override
    public void onVastWrapperResponse(VASTRoot vast) {
        // A resolved wrapper is delivered, and the cycle continues just as it does for a direct
        // response.
        triggerObservers(vast);
        scheduleNextGetInfo();
    }

    @Override
    public void onVastWrapperError(NetworkError error) {
        // Errors are passed to observers only; no next request is scheduled from here.
        notifyError(error);
    }

    private SuccessListener createSuccessListener() {
        return new SuccessListener() {

            @Override
            public void onSuccess(NetworkTask request, NetworkResponse generalResponse) {


                ContractResponse response = (ContractResponse) generalResponse;
                AdformEnum.BannerType bannerType = response.getBannerType();
                // Values from the previous response are cleared first, so an entity without an ad
                // entity leaves the interval at -1 and the 30-second default applies.
                resetParams();

                // Without a parameter listener the response is dropped and no further request is
                // scheduled.
                if (contractParameterListener == null) {
                    return;
                }
                final ContractNetworkTask task = (ContractNetworkTask) request;
                if (task.isCustomDataSet()) {
                    AdformSDK.setCustomDataAsSent();
                }

                if (response.getEntity() != null) {
                    if (response.getEntity() instanceof AdServingEntity) {
                        AdServingEntity entity = (AdServingEntity) response.getEntity();
                        if (entity.getAdEntity() != null) {
                            contractRefreshInterval = entity.getAdEntity().getRefreshInterval();
                            bannerSize = entity.getAdEntity().getBannerSizeEntity();
                        }
                        contractImpressionUrl = AdServingEntity.getImpressionUrl(entity);
                    } else if (response.getEntity() instanceof VASTRoot) {
                        VASTRoot vast = (VASTRoot) response.getEntity();
                        if (mVastWrapperController == null) {
                            mVastWrapperController = createVastWrapperController();
                        }
                        // A wrapper returns here; the controller later calls onVastWrapperResponse
                        // or onVastWrapperError, and only the response path schedules another
                        // request.
                        if (mVastWrapperController.isVastWrapper(vast)) {
                            mVastWrapperController.loadWrapper(vast, true);
                            return;
                        }
                    }
                    // Any non-null entity reaches observers, including VAST documents that are not
                    // wrappers and entities that match neither branch.
                    triggerObservers(response.getEntity());
                    scheduleNextGetInfo();
                } else {
                    // An empty response counts as a failure with no error object, so only the
                    // video fallback or the normal schedule applies.
                    retryRequest(null, bannerType);
                }
            }
        };
    }

    private ErrorListener createErrorListener() {
        return new ErrorListener() {

            @Override
            public void onError(NetworkTask request, NetworkError error) {
                // The error path passes no banner type, so network errors never trigger the video
                // fallback.
                resetParams();
                if (contractParameterListener == null) {
                    return;
                }
                retryRequest(error, null);
            }
        };
    }

    private VastWrapperController createVastWrapperController() {
        VastWrapperController result = new VastWrapperController();
        // The service registers itself to receive the wrapper's response and error callbacks.
        result.setListener(this);
        return result;
    }

    private void notifyError(NetworkError error) {
        // Observers receive the NetworkError itself, so they must tell it apart by type from the
        // entities passed to triggerObservers.
        setChanged();
        notifyObservers(error);
    }

    public interface VideoFallbackListener {
        void onVideoFallback();
    }

}
