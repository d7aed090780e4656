/*
 * Wraps a third-party ad view, created by reflection, in the inner container hierarchy so that
 * mediated ads use the same loader and state listeners as the others. The constructor instantiates
 * the class supplied by the AdformMediationCreation through its Context constructor, lets the
 * creation object configure it and attach mediationResponse, and adds it as a child; the object
 * must therefore be a View. Lifecycle calls are forwarded by looking up public no-argument
 * destroy, pause and resume methods. The first load completion is reported to the loader listener,
 * and open and close events go to the state listener.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.view.View;

import com.ixridor.sdk.interfaces.AdformMediationCreation;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.interfaces.InnerStateListener;
import com.ixridor.sdk.interfaces.MediationResponse;
import com.ixridor.sdk.network.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediationContainer extends BaseInnerContainer {

    private InnerLoaderListener innerLoaderListener;
    private InnerStateListener innerStateListener;
    private AdformMediationCreation mediationCreation;
    /**
     * The mediated object is fixed at construction and is the target of every reflective lifecycle
     * call.
     */
    private final Object mediatedObject;
    /**
     * Makes onLoadComplete report only the first completion; later reloads of the mediated ad are
     * not passed on.
     */
    private boolean firstLoad = true;

    /**
     * Any reflection failure while building the mediated object propagates to the caller as a
     * checked exception.
     */
    public MediationContainer(Context context, AdformMediationCreation mediationCreation) throws IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        super(context);
        this.mediationCreation = mediationCreation;
        Class mediationClass = mediationCreation.getMediationClass();
        Constructor ctor = mediationClass.getConstructor(Context.class);
        mediatedObject = ctor.newInstance(getContext());

        // Here have to be operations for creating ads unit
        mediationCreation.prepareMediationId(mediatedObject, "ca-app-pub-0000000000000000/0000000000");
        mediationCreation.prepareMediationNetwork(mediatedObject, mediationResponse);
        addView((View) mediatedObject);
    }

    @Override
    protected void initView() {
    }

    @Override
    public void destroy() {
        super.destroy();
        removeAllViews();
        try {
            // getMethod finds only public methods; if the mediated class has no destroy method or
            // the call throws, the exception is caught and nothing more happens.
            Method method = mediatedObject.getClass().getMethod("destroy");
            method.invoke(mediatedObject);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
    }

    public void load() {
        mediationCreation.load(mediatedObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pause and resume use the same reflective lookup, so a class without these methods is
            // left alone.
            Method method = mediatedObject.getClass().getMethod("pause");
            method.invoke(mediatedObject);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Method method = mediatedObject.getClass().getMethod("resume");
            method.invoke(mediatedObject);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
    }

    public void setInnerLoaderListener(InnerLoaderListener innerLoaderListener) {
        this.innerLoaderListener = innerLoaderListener;
    }

    public void setInnerStateListener(InnerStateListener innerStateListener) {
        this.innerStateListener = innerStateListener;
    }

    @Override
    public void updateParams(int... updateConstants) {
        // params are not changed in mediation, only readiness is reported
        if (innerLoaderListener != null) {
            // Readiness is reported on every call, whatever update constants are passed, including
            // none.
            innerLoaderListener.onReady(this);
        }
    }

    private final MediationResponse mediationResponse = new MediationResponse() {

        @Override
        public void onLoadFailed(String message) {
            // Load failures are only logged; neither listener is notified.
            Log.debugError("Error loading mediation:" + message);
        }

        @Override
        public void onLoadComplete() {
            if (firstLoad) {
                firstLoad = false;
                // innerLoaderListener must be set before the first completion arrives, since it is
                // called without a null check.
                innerLoaderListener.onLoadComplete(MediationContainer.this);
            }
        }

        @Override
        public void onOpen() {
            // Open and close from the network are passed to innerStateListener, which must be set
            // before such events arrive.
            innerStateListener.onOpen();
        }

        @Override
        public void onClose() {
            innerStateListener.onClose();
        }
    };

}
