/*
 * Hosts the game as an Android activity. onCreate stores the activity in a static field that
 * getContext returns, then builds the Facebook helper and starts the Fyber, Flurry and Google
 * Analytics helpers. Later lifecycle calls are forwarded to Facebook around resume, pause, save
 * and destroy, and to Flurry around start and stop, so each of these relies on onCreate having run
 * first. Activity results go to Fyber first and reach Facebook only when Fyber does not claim
 * them.
 */
package ppl.cocos2dx.ranchrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import ppl.cocos2dx.ranchrun.ads.FyberHelper;
import ppl.cocos2dx.ranchrun.analytics.FlurryHelper;
import ppl.cocos2dx.ranchrun.analytics.GAIHelper;
import ppl.cocos2dx.ranchrun.facebook.FacebookHelper2;

/**
 * The activity the C++ game runs in. It keeps itself as the static context for the bridges and
 * hands its lifecycle and activity results to the helpers that need an Activity.
 */
public class Cheetah extends Activity
{
	/**
	 * Null until the first onCreate. Each new instance overwrites it, so it holds the activity
	 * created most recently.
	 */
	private static Context context;

	/**
	 * Created in onCreate; every later lifecycle method dereferences it.
	 */
	private FacebookHelper2 facebookHelper;

	public static Context getContext()
	{
		return context;
	}

	public static boolean isRunningOnEmulator()
	{
		// One match is enough. For example, a fingerprint that begins with generic returns true
		// whatever the model is.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the helpers start, so any of them that asks for getContext during its init
		// already gets this activity.
		context = this;

		facebookHelper = new FacebookHelper2(this);
		facebookHelper.onCreate(savedInstanceState);
		FyberHelper.getInstance().localInit(this);
		FlurryHelper.init(this);
		GAIHelper.init(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryHelper.onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		facebookHelper.onResume();
	}

	@Override
	protected void onPause()
	{
		// Facebook's pause work runs before the activity's own pause, the reverse of onResume,
		// where it runs after.
		facebookHelper.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		// Flurry is told before the activity stops, matching onStart, where it is told after the
		// activity starts.
		FlurryHelper.onStop(this);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		facebookHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		facebookHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Fyber returns true for a result it handled, such as the video it started with its own
		// request code. Any other result falls through to Facebook.
		if (!FyberHelper.getInstance().handleActivityResult(requestCode, resultCode, data))
		{
			facebookHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
}
