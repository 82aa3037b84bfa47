package ppl.cocos2dx.ranchrun.utils;

import android.app.ActivityManager;
import android.content.Context;

import ppl.cocos2dx.ranchrun.apkexpansion.LaunchActivity;

public class DeviceInfo
{
	/**
	 * The screen density in dots per inch, e.g. 320 on an xhdpi screen.
	 */
	public static float getDPI()
	{
		return LaunchActivity.getAppContext().getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Total memory of the device in MB.
	 */
	public static long getTotalRAM()
	{
		ActivityManager activityManager = (ActivityManager) LaunchActivity.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.totalMem / (1024 * 1024);
	}
}
