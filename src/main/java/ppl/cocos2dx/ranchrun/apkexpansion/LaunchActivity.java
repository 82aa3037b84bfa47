/*
 * Entry activity that either starts the game, unzips an expansion file that is already present, or
 * starts downloading it. It creates the ExpansionFileManager and ExpansionProgress singletons that
 * the downloader, unzip and result flows later reach through Instance(), so it must run before
 * them. Only the task's root instance does this work. On a path that is not yet unpacked, it also
 * adds a one-time home-screen shortcut.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import ppl.cocos2dx.ranchrun.Cheetah;
import ppl.cocos2dx.ranchrun.R;

public class LaunchActivity extends Activity
{
	public static final boolean DISABLE_APK_EXPANSION = false;

	public static final int MINIMUM_RAM_MB = 700;
	
	/**
	 * Cached statically so that getAppContext can serve callers without an activity; if it is
	 * still null there, Cheetah.getContext() supplies it.
	 */
	private static Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Only the root activity of the task continues; extra instances close immediately.
		if(!this.isTaskRoot())
		{
		    finish();
		}
		else
		{
			// This layout provides the progress bar, animation and text views passed to
			// ExpansionProgress just below.
			setContentView(R.layout.expansion_layout);			
			
			context = getApplicationContext();
			ExpansionFileManager.Create(context);
			ExpansionFileManager expMan = ExpansionFileManager.Instance();
			
			ExpansionProgress.Create();			
	        ExpansionProgress.Instance().setProgressBarResource((ImageView)findViewById(R.id.progress_bar_foreground),
	        													(ImageView)findViewById(R.id.animation),
	        													(TextView)findViewById(R.id.textView));
					
			// Storage problems are only logged; the launch decision below still runs.
			if(!expMan.isExternalStorageReadable() || !expMan.isExternalStorageWritable())
			{
				Log.e(Settings.getPackageName(), "App cannot read/write to SD card!");    		
			}
			
			
			// The unpacked check needs the marker file, the flag and a matching version; any one
			// missing sends the launch through unzip or download.
			if(!expMan.isExpansionFileUnpacked())
			{
				createDesktopShortcut();
				
				if(expMan.doesExpansionFileExists())
				{
		    		if(!expMan.isExpansionFileUnpacked())
		    		{
		    			Log.d("OBB", "Expansion file is downloaded, unzipping...");
		    			expMan.startUnzipActivity(this);
		    		}		    	
				}
				else
				{
					Log.d("OBB", "Expansion is NOT downloaded, downloading...");
					
                	// The downloader activity then owns the flow: it downloads, verifies and
                	// starts the unzip activity.
                	Intent intent = new Intent(this, RanchRunDownloaderActivity.class);
                	startActivity(intent);    	
                	overridePendingTransition(0, 0);
				}
			}
			else
			{
				Log.d("OBB", "Expansion file is installed, running the game...");
				RanchRun.run(this);
			}				
		}
	}
	
	public static Context getAppContext()
	{
		if(context == null)
		{
			context = Cheetah.getContext();
		}
		return context;
	}
	
    /**
     * The stored key limits the broadcast to one send per kept UserData; the key is written before
     * sending, so a broadcast that fails is not retried.
     */
    private void createDesktopShortcut()
    {
    	UserData userData = new UserData(context);
    	final String key = "KEY_DESKTOP_ICON_INSTALLED";
    	
    	boolean hasIcon = userData.read(key, false);
    	if(!hasIcon)
    	{
    		userData.write(key, true);
    		
	        int stringId = context.getApplicationInfo().labelRes;
	        String appName = context.getString(stringId);
	        
	        Intent intent = new Intent();	        
	        // The target is given by a class-name string, which must match this class's name and
	        // package if they change.
	        intent.setClassName(context.getApplicationContext().getPackageName(), "ppl.cocos2dx.ranchrun.apkexpansion.LaunchActivity");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	        Intent shortcutIntent = new Intent();
	        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
	        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
	        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
	        shortcutIntent.putExtra("duplicate", false);
	        // Launchers that support it receive this broadcast; the extra "duplicate" set to false
	        // asks them not to add a second icon.
	        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	        sendBroadcast(shortcutIntent);
    	}    	
    }
}
