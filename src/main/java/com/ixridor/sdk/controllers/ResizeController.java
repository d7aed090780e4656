/*
 * Places a resized ad over the listener's root view and later animates it back. show computes a
 * target rectangle from the stored ResizeProperties, the root view's screen rect and the ad's
 * current rect, and showResizedAd moves the SingleInnerContainer into the root view at that
 * rectangle and pushes size, position and RESIZED state through MraidBridge2. A touch anywhere on
 * the root view, or on the added close button, runs close, which animates the container back and
 * hands it to ResizeListener.onResizeEnd. finishResizeClose then restores DEFAULT state and clears
 * the per-resize fields, and the resizing flag blocks a second close while one is already running.
 */
package com.ixridor.sdk.controllers;

import android.animation.Animator;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.animators.AnimationUtils;
import com.ixridor.sdk.containers.ResizeContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ResizeProperties;
import com.ixridor.sdk.helpers.MraidBridge2;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.ResizeUtils;

import java.io.Serializable;

public class ResizeController implements Serializable
{

	protected boolean needToResize = false;

	private boolean resizing = false;

	/**
	 * Transient, like resizeContainer, so after deserialization both are null and setListener must
	 * be called before show or close; closeResizedAd checks both for null.
	 */
	private transient ResizeListener resizeListener;

	private ResizeProperties resizeProperties;

	/**
	 * Tag that showResizedAd puts on a container it has attached to the root view;
	 * finishResizeClose clears it, so the next showResizedAd moves the container again.
	 */
	public static final String KEY_RESIZED_CONTAINER = "resized_container";

	private transient ResizeContainer resizeContainer;

	public ResizeController(ResizeListener resizeListener)
	{
		this.resizeListener = resizeListener;
	}

	/**
	 * Closes resized ad. If a resize is already in progress method returns
	 * and does nothing. Otherwise, closes ad using animation.
	 *
	 * @param singleInnerContainer inner container to close
	 */
	private void close(final SingleInnerContainer singleInnerContainer, Rect closeToRect)
	{
		// Guards against a second close, for example a root-view touch arriving while the close
		// animation started by the close button is still running.
		if (isResizing()) {
			return;
		}

		// Sets the web view's viewport back to the original size before the shrink animation
		// starts.
		updatePortViewSize(singleInnerContainer, resizeListener.getWidth(), resizeListener.getHeight());
		resizeListener.getRootView().setOnTouchListener(null);
		AnimationUtils.animateMargins(closeToRect.left,
		                              closeToRect.top,
		                              singleInnerContainer,
		                              false, true, new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation)
					{
						// Set only once the animation really starts; the end callback leaves it
						// true, and it is cleared by onAnimationCancel or by finishResizeClose.
						setResizing(true);

						AnimationUtils.resizeView(
								resizeListener.getWidth(),
								resizeListener.getHeight(),
								singleInnerContainer,
								false, true);
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						// Without a root view there is nothing to detach from, so onResizeEnd is
						// skipped as well.
						if (resizeListener.getRootView() == null) {
							return;
						}

						((ViewGroup) resizeListener.getRootView()).removeView(singleInnerContainer);
						try {
							// By this point the container is already detached from the root view;
							// if the listener throws, the container is still sized back to the
							// listener's width and height.
							resizeListener.onResizeEnd(singleInnerContainer);
						}
						catch (Exception e) {
							e.printStackTrace();
							AnimationUtils.resizeView(
									resizeListener.getWidth(),
									resizeListener.getHeight(),
									singleInnerContainer,
									false, false);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{
						setResizing(false);
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{

					}
				});
	}

	/**
	 * Passes the pixel width and height through CoreUtils.pxToDp with the screen density, so the
	 * web view receives its viewport in dp.
	 */
	private void updatePortViewSize(SingleInnerContainer innerContainer, int width, int height)
	{
		final float density = innerContainer.getContext().getResources().getDisplayMetrics().density;
		innerContainer.getWebView().updateViewPortSize(
				CoreUtils.pxToDp(width, density),
				CoreUtils.pxToDp(height, density));
	}

	public void closeResizedAd()
	{
		if (resizeContainer != null && resizeListener != null) {
			// Closes toward the listener's current view rect, which may differ from the rect
			// captured when the close button was wired in showResizedAd.
			close(resizeContainer.getSingleInnerContainer(), resizeListener.getViewRect());
		}
	}

	/**
	 * Undoes everything showResizedAd set up: clears the properties, resizing flag and tag (so the
	 * next resize reattaches), reports DEFAULT state, removes the close button and root touch
	 * handler, and drops resizeContainer so closeResizedAd becomes a no-op.
	 */
	public void finishResizeClose(SingleInnerContainer container, InnerLoaderListener listener)
	{
		resetResize();
		setResizing(false);
		container.resetWebViewLayoutParams();
		container.setForcedState(AdformEnum.State.DEFAULT);
		container.updateParams(MraidBridge2.STATE);
		container.setLoaderListener(listener);
		container.setTag(null);
		container.removeClose();
		resizeListener.getRootView().setOnTouchListener(null);
		resizeContainer = null;
	}

	public ResizeProperties getResizeProperties()
	{
		return resizeProperties;
	}

	public boolean hasResizeProperties()
	{
		return resizeProperties != null;
	}

	public boolean isNeedToResize()
	{
		return needToResize;
	}

	public boolean isResizing()
	{
		return resizing;
	}

	public void resetResize()
	{
		resizeProperties = null;
	}

	public void setListener(ResizeListener resizeListener)
	{
		this.resizeListener = resizeListener;
	}

	public void setNeedToResize(boolean needToResize)
	{
		this.needToResize = needToResize;
	}

	public void setResizeProperties(ResizeProperties resizeProperties)
	{
		this.resizeProperties = resizeProperties;
	}

	public void setResizing(boolean resizing)
	{
		this.resizing = resizing;
	}

	/**
	 * Shows resized ad.
	 *
	 * @param singleInnerContainer single inner container that should be resized
	 */
	public void show(final SingleInnerContainer singleInnerContainer)
	{
		// Precondition: setResizeProperties must have been called, because getClosePositionRules
		// is called on the properties before any null check.
		resizeContainer = new ResizeContainer(singleInnerContainer);
		Rect currentRect = resizeListener.getViewRect();
		Rect screen = resizeListener.getRootViewRectInScreen();

		Rect resizedRect = ResizeUtils.calculateResizeRect(getResizeProperties(), screen, currentRect, false);

		Rect closeBounds = singleInnerContainer.getCloseBounds(getResizeProperties().getClosePositionRules(),
		                                                       resizedRect);
		// When the close button would fall partly off screen, the whole resized rect is shifted so
		// the button stays reachable; no bounds means no shift.
		if (closeBounds != null && !screen.contains(closeBounds)) {
			resizedRect = ResizeUtils.moveResizeRectByClosePosition(resizedRect, closeBounds, screen);
		}

		// Always reattaches and does not animate the move.
		showResizedAd(singleInnerContainer, resizedRect, getResizeProperties(), false, true);
	}

	public void showResizedAd(final SingleInnerContainer singleInnerContainer,
	                          final Rect resizeRect,
	                          ResizeProperties properties,
	                          final boolean animated,
	                          final boolean reattach)
	{
		Log.d("showResizedAd");

		if (singleInnerContainer != null && resizeRect != null && properties != null) {

			resizeContainer = new ResizeContainer(singleInnerContainer);

			final Rect viewRect = resizeListener.getViewRect();
			//Reattach initially resized view back to root view
			if (reattach || singleInnerContainer.getTag() == null || !singleInnerContainer.getTag()
			                                                                              .equals(KEY_RESIZED_CONTAINER)) {
				// The container is moved only when reattach is requested or it is not already
				// tagged as resized; it is first detached because a view cannot be added while it
				// still has a parent.
				if (singleInnerContainer.getParent() != null) {
					((ViewGroup) singleInnerContainer.getParent()).removeView(singleInnerContainer);
				}

				// Starts at the ad's original size and position so the following resize moves it
				// from where it was shown.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(resizeListener.getWidth(),
						resizeListener.getHeight());
				layoutParams.gravity = Gravity.TOP;
				layoutParams.leftMargin = viewRect.left;
				layoutParams.topMargin = viewRect.top;
				((ViewGroup) resizeListener.getRootView()).addView(singleInnerContainer, layoutParams);
			}

			singleInnerContainer.resizeWebView(resizeRect.width(), resizeRect.height());

			AnimationUtils.resizeViewWithMargins(
					resizeRect.width(),
					resizeRect.height(),
					resizeRect.left,
					resizeRect.top,
					singleInnerContainer,
					false, animated, null);

			singleInnerContainer.setSize(new Dimen(resizeRect.width(), resizeRect.height()));
			singleInnerContainer.updateParams(MraidBridge2.SIZE);
			// The reported y is relative to the area below a visible status bar, e.g. top 300 with
			// a 63 px status bar gives y 237.
			singleInnerContainer.setCurrentPosition(
					new Point(resizeRect.left, (resizeListener.isStatusBarVisible() ? resizeRect.top - resizeListener
							.getStatusBarHeight() : resizeRect.top)));

			singleInnerContainer.updateParams(MraidBridge2.CURRENT_POSITION);
			singleInnerContainer.setForcedState(AdformEnum.State.RESIZED);
			singleInnerContainer.updateParams(MraidBridge2.STATE);
			singleInnerContainer.setTag(KEY_RESIZED_CONTAINER);

			updatePortViewSize(singleInnerContainer, resizeRect.width(), resizeRect.height());

			// Consumes every touch on the root view, so any tap outside the ad closes it.
			resizeListener.getRootView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					closeResizedAd();
					return true;
				}
			});

			singleInnerContainer.addClose(properties.getClosePositionRules(), true);
			singleInnerContainer.setCloseListener(new SingleInnerContainer.CloseListener() {
				@Override
				public void onCloseClick(SingleInnerContainer singleInnerContainer)
				{
					// Closes back to viewRect as captured at the start of this call.
					close(singleInnerContainer, viewRect);
				}
			});
		}
		else {
			Log.debugError("show resized ad error");
		}
	}

	/**
	 * Supplies the host view's geometry, the root view the ad is moved into, status bar data, and
	 * the callback that receives the container once it has been detached.
	 */
	public interface ResizeListener
	{
		/**
		 * Method that is called when resize close animation has ended
		 */

		void onResizeEnd(SingleInnerContainer singleInnerContainer);

		Rect getViewRect();

		Rect getRootViewRectInScreen();

		View getRootView();

		int getWidth();

		/**
		 * @return view height attached to parent
		 */
		int getHeight();

		boolean isStatusBarVisible();

		int getStatusBarHeight();

	}
}
