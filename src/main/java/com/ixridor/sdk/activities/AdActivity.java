/*
 * Hosts a full-screen ad. The static startActivity packs a controller type and the creator's
 * extras into an intent, and onCreate reads that type back to pick an expand, interstitial or
 * video controller whose view becomes the content. Lifecycle calls are then forwarded to that
 * controller. The controller closes the activity or reaches the banner through the listener field,
 * which maps to finish and sendBroadcast. A static flag marks whether an ad screen is resumed, so
 * a second launch is refused.
 */
package com.ixridor.sdk.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.activities.controllers.ExpandActivityController;
import com.ixridor.sdk.activities.controllers.InterstitialActivityController;
import com.ixridor.sdk.activities.controllers.InterstitialVideoActivityController;
import com.ixridor.sdk.builders.ExpandCalculator;
import com.ixridor.sdk.network.utils.Log;

/**
 * Activity which is displayed when banner ad needs to display content in fullscreen mode.
 */
public class AdActivity extends Activity
{

    /**
     * Set true in onResume and false in onPause, so it is true only while an instance is in the
     * foreground; being static, it is shared by every caller of startActivity.
     */
    public static boolean VISIBLE = false;

    /**
     * Intent extra key holding the controller type's integer value; startActivity writes it and
     * onCreate reads it.
     */
    public static final String CONTROLLER_TYPE = "CONTROLLER_TYPE";

    public static boolean isVisible()
    {
        return VISIBLE;
    }

    public static void startActivity(final Context context, final BaseActivityController.ActivityCreationInterface controllerCreator)
    {
        // Only one ad screen is allowed at a time: a launch while another is resumed is logged and
        // dropped.
        if (VISIBLE)
        {
            Log.e("Ad already being displayed.");
            return;
        }

        if (controllerCreator == null)
        {
            return;
        }

        Intent intent = new Intent(context, AdActivity.class);
        // The creator adds its own extras, such as the web bundle and the unique id; if it returns
        // null, the launch is cancelled.
        intent = controllerCreator.fillIntentData(intent);

        if (intent == null)
        {
            return;
        }

        // Stored as its integer value, e.g. INTERSTITIAL as 2, which Type.parseType maps back to
        // the enum in onCreate.
        intent.putExtra(CONTROLLER_TYPE, controllerCreator.getControllerType()
                .getValue());
        // Needed because the caller's context need not be an Activity, and Android requires the
        // new task flag to start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Log.e("AdActivity must be declared in AndroidManifest.xml");
        }
    }

    private BaseActivityController activityController;

    private BaseActivityController.ControllerListener controllerListener = new BaseActivityController.ControllerListener()
    {
        @Override
        public void finishActivity()
        {
            // Called by a controller after it has cleaned up and broadcast; the zero transition
            // removes the default exit animation.
            finish();
            overridePendingTransition(0, 0);
        }

        @Override
        public void sendControllerBroadcast(final Intent intent)
        {
            // Carries the controller's start, click, leave, finish and error commands out through
            // this activity's context.
            sendBroadcast(intent);
        }
    };

    @Override
    public void onBackPressed()
    {
        // super finishes the activity, and the controller then cleans up its container and
        // broadcasts the close with no error.
        super.onBackPressed();
        activityController.resetView(null);
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration)
    {
        // The controller adjusts its container and the dim overlay before the framework handles
        // the change.
        activityController.onConfigurationChanged(configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // A missing or unrecognised type falls back to UNKNOWN (-1), which matches no case and
        // leaves the controller null.
        final Bundle extras = getIntent().getExtras();
        final BaseActivityController.Type type = BaseActivityController.Type.parseType(extras.getInt(CONTROLLER_TYPE, BaseActivityController.Type.UNKNOWN.getValue()));
        switch (type)
        {
            case EXPAND:
                // Window features must be requested before setContentView, so full-screen mode is
                // chosen here. An expand drops the title and status bar only when its web bundle
                // marks the status bar as not visible.
                if (!((Bundle) extras.get(ExpandActivityController.WEB_EXTRA)).getBoolean(ExpandCalculator.OUTPUT_STATUS_BAR_VISIBILITY))
                {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                activityController = new ExpandActivityController(this, extras, controllerListener);
                break;
            // Interstitials and videos always run without a title bar and in full screen.
            case INTERSTITIAL:
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activityController = new InterstitialActivityController(this, extras, controllerListener);
                break;
            case VIDEO:
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activityController = new InterstitialVideoActivityController(this, extras, controllerListener);
                break;
            default:
                break;
        }

        // Reached for UNKNOWN and also for RESIZE, which has no case in the switch.
        if (activityController == null)
        {
            Log.e("Error showing new window, problems initializing activity controller.");
            finish();
            return;
        }

        try
        {
            // Builds the touch-blocking base layout with the dim overlay and core container. An
            // IllegalArgumentException here is logged and turned into an error close.
            setContentView(activityController.getInitializedView());
        }
        catch (IllegalArgumentException e)
        {
            Log.e(e.getMessage());
            activityController.resetView("Error creating an AdActivity controller: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy()
    {
        // Null when onCreate stopped early for an unhandled type.
        if (activityController != null)
        {
            activityController.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Cleared before the controller unregisters its receiver and pauses the container.
        VISIBLE = false;
        activityController.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Set before the controller registers its receiver and resumes the container.
        VISIBLE = true;
        activityController.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
}
