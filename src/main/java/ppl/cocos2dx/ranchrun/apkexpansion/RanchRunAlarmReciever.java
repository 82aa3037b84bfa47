/*
 * Receives broadcasts and passes them to the downloader library, which starts
 * RanchRunDownloaderService only when a download is still required; a NameNotFoundException is
 * only printed.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class RanchRunAlarmReciever extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	try
        {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, RanchRunDownloaderService.class);
        }
    	catch(PackageManager.NameNotFoundException e)
    	{
			e.printStackTrace();
		}
    }
}
