/*
 * Configures the expansion-file downloader service: each of the three overrides hands the
 * downloader base class a fixed value, namely the licensing public key, the salt byte array and
 * the alarm receiver class name.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class RanchRunDownloaderService extends DownloaderService
{
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// You must use the public key belonging to your publisher account  
	public static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	@Override
	public String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}
	
	@Override
	public byte[] getSALT()
	{
		return SALT;
	}
	
	@Override
	public String getAlarmReceiverClassName()
	{
		return RanchRunAlarmReciever.class.getName();
	}
}
