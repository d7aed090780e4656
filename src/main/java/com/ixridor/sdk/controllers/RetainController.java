/*
 * Keeps an inner container alive across activity recreation by storing it in a RetainFragment
 * added to the activity's content view. retainInnerView finds that fragment by a saved tag or
 * creates and commits a new one, and getInnerContainer and setInnerContainer read and write
 * through the fragment.
 */
package com.ixridor.sdk.controllers;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.helpers.RetainFragment;
import com.ixridor.sdk.network.utils.Log;

import java.io.Serializable;

public class RetainController implements Serializable
{

    private transient RetainFragment retainFragment;

    /**
     * Not transient, so a serialized controller can find its existing fragment again after
     * recreation, while retainFragment itself has to be looked up anew.
     */
    private String retainControllerTag;

    public RetainController()
    {

    }

    public BaseInnerContainer getInnerContainer()
    {
        // Until retainInnerView has found or created the fragment, this returns null and
        // setInnerContainer does nothing.
        if (retainFragment == null) {
            return null;
        }

        return retainFragment.getInnerContainer();
    }

    public BaseInnerContainer retainInnerView(Context context)
    {
        if (context == null) {
            return null;
        }

        if (!(context instanceof Activity)) {
            Log.e("Passed context is not activity type, cannot retain inner view");
            return null;
        }

        Activity activity = (Activity) context;

        retainFragment = (RetainFragment) activity.getFragmentManager().findFragmentByTag(retainControllerTag);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            // The new fragment's toString becomes its unique tag, which is stored so later lookups
            // find this same fragment.
            retainControllerTag = retainFragment.toString();
            retainFragment.setFragmentTag(retainControllerTag);

            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, retainFragment, retainFragment.getFragmentTag())
                    .commit();
        }

        return retainFragment.getInnerContainer();
    }

    public void setInnerContainer(BaseInnerContainer innerContainer)
    {
        if (retainFragment == null) {
            return;
        }

        retainFragment.setInnerContainer(innerContainer);
    }
}
