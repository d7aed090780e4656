/*
 * Headless fragment that keeps a BaseInnerContainer alive while the activity is recreated, by
 * retaining its own instance. The caller sets the container and a tag. On detach, the container is
 * unhooked from its parent view so it can be added again. On destroy, the container is destroyed
 * and dropped.
 */
package com.ixridor.sdk.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.containers.BaseInnerContainer;

public class RetainFragment extends Fragment {

    private String fragmentTag;
    private BaseInnerContainer innerContainer;

    public String getFragmentTag() {
        return fragmentTag;
    }

    public BaseInnerContainer getInnerContainer() {
        return innerContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view, so the fragment adds nothing to the layout.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    /**
     * With the instance retained, this runs when the fragment is really removed, not on each
     * configuration change.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (innerContainer != null) {
            innerContainer.destroy();
        }
        innerContainer = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // removeAllViews clears every child of that parent, not only the container; the cast
        // assumes the parent is a ViewGroup.
        if (innerContainer != null && innerContainer.getParent() != null) {
            ((ViewGroup) innerContainer.getParent()).removeAllViews();
        }
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public void setInnerContainer(BaseInnerContainer innerContainer) {
        this.innerContainer = innerContainer;
    }
}
