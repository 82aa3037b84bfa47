package ppl.cocos2dx.ranchrun.apkexpansion;

import android.content.Context;
import android.content.pm.PackageManager;

public class Settings {
		
	
	/**
	 * Google Play Dev Console --> Base64 for your key
	 */
	public static final String licenseKey = "YOUR_BASE64_PUBLIC_KEY";
	
	/**
	 * Size of the main expansion file
	 */
	public static final Long mainFilesSize = 55945153L;
	
	/**
	 * Number of entries in the main expansion file, used for unzip progress
	 */
	public static final Long numOfEntries = 604L;
	
	/**
	 * Size of the patch expansion file
	 */
	public static final Long PatchFilesSize = 70161809L;
	
	/**
	 * Returns the app's versionCode, or 0 if the package lookup fails; that number is part of the
	 * expansion file name.
	 */
	public static int getVersion()
	{
		int version = 0;
		Context context = LaunchActivity.getAppContext();
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		try
		{
			version = packageManager.getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	public static String getPackageName()
	{
		return LaunchActivity.getAppContext().getPackageName();
	}

	/**
	 * Example: version 12 and package p give main.12.p.obb, or patch.12.p.obb when mainFileName is
	 * false.
	 */
	public static String getFileName(boolean mainFileName)
	{
		return mainFileName ? "main."+getVersion()+"."+getPackageName()+".obb" : "patch."+getVersion()+"."+getPackageName()+".obb";
	}

}
