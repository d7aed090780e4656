/*
 * Hosts a SurfaceView for video inside a host view reached through MandatoryViewEvents. create
 * builds a RelativeLayout holding the surface, above a bottom spacer whose height is bottomMargin,
 * and registers a SurfaceHolder callback that tracks CREATED and DESTROYED and forwards changes to
 * OptionalCallbackEvents. Each create posts reCreateRunnable, which tears down and rebuilds the
 * surface with growing delays until it reports CREATED or MAX_RETRY runs have passed. onPause
 * destroys everything, and onResume and reAttach build it again with a fresh callback.
 */
package com.ixridor.sdk.controllers;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

public class SurfaceController
{
	public static final boolean DEBUG = false;

	SurfaceView surfaceView;
	SurfaceState mediaSurfaceState;

	/**
	 * Background of the outer layout; subclasses may override it.
	 */
	protected  int getBackgroundColor() {return Color.TRANSPARENT;};
	SurfaceHolder.Callback mediaSurfaceCallback;

	MandatoryViewEvents mandatoryViewEvents;

	private RelativeLayout surfaceContainer;

	private final AdformEnum.VideoPlayerType type;

	public interface MandatoryViewEvents
	{
		/**
		 * Adds view to this view group
		 *
		 * @param child  child to add
		 * @param params layout params
		 */
		void addView(View child, ViewGroup.LayoutParams params);

		/**
		 * Adds view to this view group at the given index
		 */
		void addView(View child, int index, ViewGroup.LayoutParams params);

		void removeView(View view);

		Context getContext();

		/**
		 * Causes the Runnable r to be added to the message queue, to be run
		 * after the specified amount of time elapses.
		 */
		boolean postDelayed(Runnable action, long millis);

		/**
		 * Remove callbacks associated with given runnable
		 *
		 * @param action Runnable
		 * @return true if given runnable existed
		 */
		boolean removeCallbacks(Runnable action);
	}

	public interface OptionalCallbackEvents
	{
		void onSurfaceStateChange(SurfaceState surfaceState);
	}

	OptionalCallbackEvents optionalCallbackEvents;

	public void setOptionalCallbackEvents(OptionalCallbackEvents optionalCallbackEvents)
	{
		this.optionalCallbackEvents = optionalCallbackEvents;
	}


	public SurfaceController(MandatoryViewEvents mandatoryViewEvents, AdformEnum.VideoPlayerType playerType)
	{
		this.mandatoryViewEvents = mandatoryViewEvents;
		this.type = playerType;
	}

	public SurfaceController(MandatoryViewEvents mandatoryViewEvents, float bottomSpace, AdformEnum
			.VideoPlayerType playerType)
	{
		this.bottomMargin = bottomSpace;
		this.mandatoryViewEvents = mandatoryViewEvents;
		this.type = playerType;
	}


	RelativeLayout relativeLayout;

	float bottomMargin;

	public void updateSize(int width, int height)
	{
		// No-op before create or after destroy; otherwise sets the surface's pixel size and
		// requests layout.
		if (surfaceView == null) {
			return;
		}

		if (surfaceView.getLayoutParams() == null) {
			return;
		}

		surfaceView.getLayoutParams().width = width;
		surfaceView.getLayoutParams().height = height;
		surfaceView.requestLayout();
	}

	/**
	 * Counts reCreateRunnable runs; onResume and reAttach reset it to 0.
	 */
	int retryCount = 0;

	private void create()
	{
		Log.debugError(DEBUG, "create surface [video]: "+ surfaceView);

		if (surfaceView == null) {
			relativeLayout = new RelativeLayout(mandatoryViewEvents.getContext());
			relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

			surfaceView = new SurfaceView(mandatoryViewEvents.getContext());
			View view = new View(mandatoryViewEvents.getContext());
			view.setId(Utils.generateViewId());
			relativeLayout.setBackgroundColor(getBackgroundColor());
			surfaceContainer = new RelativeLayout(mandatoryViewEvents.getContext());
			RelativeLayout.LayoutParams lpSurface = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
			lpSurface.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			surfaceContainer.addView(surfaceView, lpSurface);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
			// Placing the surface container above the bottom spacer keeps bottomMargin pixels free
			// under the video.
			layoutParams.addRule(RelativeLayout.ABOVE, view.getId());
			relativeLayout.addView(surfaceContainer, layoutParams);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, (int) bottomMargin);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			relativeLayout.addView(view, params);

			mandatoryViewEvents.addView(relativeLayout, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

			SurfaceHolder holder = surfaceView.getHolder();
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// The callback is installed here, so mediaSurfaceCallback must be set before create
			// runs; onResume, reAttach and reCreateRunnable each set it first.
			holder.addCallback(mediaSurfaceCallback);

			Log.debugError(DEBUG, "created surface [video]");
		}
		// Posted even when the surface already exists; with retryCount 0 the check runs right
		// away, then after 100 ms, 200 ms and so on as the count grows.
		mandatoryViewEvents.postDelayed(reCreateRunnable, 100 * retryCount);
	}

	public SurfaceState getMediaSurfaceState()
	{
		return mediaSurfaceState;
	}

	public void onPause()
	{
		Log.debugError(DEBUG, "video onPause");
		destroy();
	}

	public void onResume()
	{
		Log.debugError(DEBUG, "video onResume");
		retryCount = 0;
		// destroy clears the callback, so a new one is built before create registers it.
		mediaSurfaceCallback = createSurfaceCallback();

		create();
	}

	public void reAttach()
	{
		Log.debugError(DEBUG, "video reAttach");
		destroy();
		retryCount = 0;
		mediaSurfaceCallback = createSurfaceCallback();
		create();
	}


	private void moveSurfaceToBackground()
	{
		surfaceView.setZOrderMediaOverlay(false);
	}

	private void moveSurfaceToForeground()
	{
		surfaceView.setZOrderMediaOverlay(true);
	}


	private SurfaceHolder.Callback createSurfaceCallback()
	{
		return new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder)
			{
				Log.debugError(DEBUG, "video surfaceCreated:" + holder.hashCode());
				setMediaSurfaceState(SurfaceState.CREATED);
				surfaceView.setZOrderOnTop(false);
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
			}

			public void surfaceDestroyed(SurfaceHolder holder)
			{
				Log.debugError(DEBUG, "video surfaceDestroyed:" + holder.hashCode());
				setMediaSurfaceState(SurfaceState.DESTROYED);

			}
		};
	}


	private void setMediaSurfaceState(SurfaceState state)
	{
		// Repeated states are ignored, so the optional callback hears each change only once.
		if (mediaSurfaceState != state) {
			mediaSurfaceState = state;
			if (optionalCallbackEvents != null) {
				optionalCallbackEvents.onSurfaceStateChange(state);
			}
		}
	}

	public void destroy()
	{
		Log.debugError(DEBUG, "video surface destroy");
		// No-op when nothing has been created or it was already destroyed.
		if (relativeLayout == null) {
			return;
		}

		if (surfaceView == null) {
			return;
		}

		relativeLayout.removeAllViews();
		surfaceView.getHolder().removeCallback(mediaSurfaceCallback);
		surfaceView = null;
		mediaSurfaceCallback = null;
		// Reset directly rather than through setMediaSurfaceState, so no change is reported to
		// optionalCallbackEvents.
		mediaSurfaceState = null;

		mandatoryViewEvents.removeView(relativeLayout);
		// Stops a pending retry; when destroy runs from inside reCreateRunnable, the following
		// create posts a new one.
		mandatoryViewEvents.removeCallbacks(reCreateRunnable);
		relativeLayout = null;
		surfaceContainer = null;
	}

	/**
	 * Recreates the surface until it is created or the retry limit is reached.
	 */
	Runnable reCreateRunnable = new Runnable() {
		@Override
		public void run()
		{
			// Runs with counts 0 to 19 rebuild the surface, each rebuild posting the next run; at
			// 20, or once the surface is CREATED, nothing is posted and the chain ends.
			if (retryCount >= MAX_RETRY || mediaSurfaceState == SurfaceState.CREATED) {
				//do nothing (stop)
			}
			else {
				Log.debugError(DEBUG, "video reCreateRunnable");
				destroy();
				mediaSurfaceCallback = createSurfaceCallback();
				SurfaceController.this.create();
			}
			retryCount++;
		}
	};

	public static final int MAX_RETRY = 20;

	public SurfaceView getSurfaceView()
	{
		return surfaceView;
	}

}
