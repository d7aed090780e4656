/*
 * Builds a mediated ad object by reflection from the class supplied by AdformMediationCreation and
 * relays its callbacks. The constructor creates the object, sets its ad unit id, then registers
 * mediationResponse, which forwards load results to mediationLoadListener and open and close
 * events to innerStateListener. show, destroy, onPause and onResume call public no-argument
 * methods named show, destroy, pause and resume on the object, also by reflection.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.interfaces.AdformMediationCreation;
import com.ixridor.sdk.interfaces.InnerStateListener;
import com.ixridor.sdk.interfaces.MediationLoadListener;
import com.ixridor.sdk.interfaces.MediationResponse;

import java.lang.reflect.InvocationTargetException;

public class InterstitialMediationLoader {

    /**
     * The same instance is passed to load and handed back in onLoadComplete.
     */
    private final Object mediatedObject;
    private AdformMediationCreation mediationCreation;
    private MediationLoadListener mediationLoadListener;
    private InnerStateListener innerStateListener;

    private final MediationResponse mediationResponse = new MediationResponse() {
        @Override
        public void onClose() {
            // innerStateListener is not null-checked, so setInnerStateListener must be called
            // before the object can report opening or closing.
            innerStateListener.onClose();
        }

        @Override
        public void onOpen() {
            innerStateListener.onOpen();
        }

        @Override
        public void onLoadComplete() {
            if (mediationLoadListener!=null){
                mediationLoadListener.onLoadComplete(mediatedObject);
            }
        }

        @Override
        public void onLoadFailed(String description) {
            if (mediationLoadListener!=null){
                mediationLoadListener.onLoadFailed(description);
            }
        }
    };

    public InterstitialMediationLoader(Context context, AdformMediationCreation mediationCreation) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this.mediationCreation = mediationCreation;
        // Needs a public constructor taking exactly one Context; reflection errors propagate to
        // the caller.
        mediatedObject = mediationCreation.getMediationClass().getConstructor(Context.class).newInstance(context);
        mediationCreation.prepareMediationId(mediatedObject,"/0000000000/YOUR_AD_UNIT_ID");
        mediationCreation.prepareMediationNetwork(mediatedObject, mediationResponse);
    }

    public void setInnerStateListener(InnerStateListener innerStateListener) {
        this.innerStateListener = innerStateListener;
    }

    public void load() {
        mediationCreation.load(mediatedObject);
    }

    /**
     * Reflection failures are only printed, so show on a class without a public show() does
     * nothing else.
     */
    public void show() {
        try {
            mediatedObject.getClass().getMethod("show").invoke(mediatedObject);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void setMediationLoadListener(MediationLoadListener mediationLoadListener) {
            this.mediationLoadListener = mediationLoadListener;
    }

    /**
     * All failures are swallowed silently, making this a no-op when no public destroy() exists;
     * onPause and onResume follow the same rule.
     */
    public void destroy() {
        try {
            mediatedObject.getClass().getMethod("destroy").invoke(mediatedObject);
        } catch (NoSuchMethodException e) {

        } catch (IllegalAccessException e) {

        } catch (InvocationTargetException e) {

        }
    }

    public void onPause()
    {
        try {
            mediatedObject.getClass().getMethod("pause").invoke(mediatedObject);
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
    }

    public void onResume()
    {
        try {
            mediatedObject.getClass().getMethod("resume").invoke(mediatedObject);
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
    }

}
