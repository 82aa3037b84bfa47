/*
 * Tracks whether the expansion archive's contents have been unpacked onto device storage, and
 * where, by keeping a flag, a version and a directory in UserData; it also starts the unzip and
 * result activities. Create must run before Instance() or the static helpers, because they all go
 * through the static instance. isExpansionFileUnpacked passes only when three things hold
 * together: a marker file exists under the stored directory, the stored flag is set, and the
 * stored version equals Settings.getVersion(). onExpansionUnpacked writes all three, but only
 * after it finds the marker under getAssetDir(). reset clears the flag and the version so that the
 * next check fails.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

public class ExpansionFileManager
{	
	/**
	 * LaunchActivity passes the application context; it is used for storage paths and for every
	 * UserData access.
	 */
	private Context context;
	
	/**
	 * Null until Create runs; each later Create call replaces it.
	 */
	private static ExpansionFileManager instance;
	
	public static void Create(Context context)
	{
		instance = new ExpansionFileManager(context);
	}
	
	public static ExpansionFileManager Instance()
	{
		return instance;
	}
	
	private ExpansionFileManager(Context context)
	{
		this.context = context;
	}
	
	/**
	 * These three keys name the UserData entries that onExpansionUnpacked writes and
	 * isExpansionFileUnpacked reads; renaming a key makes an earlier install look not unpacked.
	 */
	private String ASSET_DIRECTORY_KEY = "asset_dir_key";	
	
    private String ASSET_UNPACKED_FLAG = "asset_unpacked_flag";
    private String ASSET_UNPACKED_VERSION = "asset_unpacked_ver";
    
    
    /**
     * Uses the app's external files directory only when storage is mounted writable and that
     * directory exists, and falls back to the internal files directory otherwise. The answer can
     * change with the storage state, which is why the directory used at unpack time is stored
     * rather than recomputed.
     */
    public String getAssetDir()
    {
        File externalFilesDir = context.getExternalFilesDir(null);
        if(isExternalStorageWritable() && externalFilesDir != null && externalFilesDir.exists())
        {
        	return externalFilesDir.getAbsolutePath();
        }
        else
        {
        	return context.getFilesDir().getAbsolutePath();
        }
    }
    
    /**
     * Returns the literal "invalid_dir" unless the unpack checks pass; in that case it returns the
     * directory stored by onExpansionUnpacked.
     */
    public static String getInstallationDir()
    {
    	String installationDir = "invalid_dir";
    	
    	if(instance.isExpansionFileUnpacked())
    	{        
	    	UserData userData = new UserData(instance.context);
	    	installationDir = userData.read(instance.ASSET_DIRECTORY_KEY, installationDir);
    	}
    	
    	return installationDir;    		
    }    
    
    public static boolean isExpansionInstalled()
    {
    	return instance.isExpansionFileUnpacked();
    }
	
	public void startUnzipActivity(Activity current)
	{
		Intent i = new Intent(current, UnzipActivity.class);
		current.startActivity(i);
		current.overridePendingTransition(0, 0);
	}
	
	public void startResultActivity(Activity current, boolean success)
	{
		Intent i = new Intent(current, ResultActivity.class);
		i.putExtra("result", success);
		current.startActivity(i);	
		current.overridePendingTransition(0, 0);
	}
	
	boolean doesExpansionFileExists()
	{
		// Checks the main file name from Settings against Settings.mainFilesSize; the final false
		// tells the library not to delete a file whose size does not match.
		return Helpers.doesFileExist(context, Settings.getFileName(true), Settings.mainFilesSize, false);
	}
	
	/* Checks if external storage is available for read and write */
    boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; a read-only mount returns false here, although
        // isExternalStorageReadable accepts it.
        return Environment.MEDIA_MOUNTED.equals(state);        
    }

    /* Checks if external storage is available to at least read */
    boolean isExternalStorageReadable()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            return true;
        }
        return false;
    }
    
    boolean isExpansionFileUnpacked()
    {
    	UserData userData = new UserData(context);    	
    	String installationDir = userData.read(ASSET_DIRECTORY_KEY, "invalid_dir");
    	// The marker path is built from the stored directory, so the check follows the location
    	// used at unpack time, not the current getAssetDir().
    	File testFile = new File(installationDir + "/assets/xlarge/ui-scalable.plist");
    	
    	boolean fileExists = testFile.exists();
    	boolean unpackedFlag = userData.read(ASSET_UNPACKED_FLAG, false);
    	int unpackedVersion = userData.read(ASSET_UNPACKED_VERSION, 0);

    	// Example: after an update changes Settings.getVersion(), the stored version no longer
    	// matches, this returns false, and LaunchActivity goes through unpacking again.
    	return fileExists && unpackedFlag && unpackedVersion == Settings.getVersion();
    }
    
    public void onExpansionUnpacked(boolean result)
    {
    	// When result is false or the marker is missing, nothing is written, so the next launch
    	// still sees the expansion as not unpacked.
    	if(result)
    	{
        	File testFile = new File(getAssetDir() + "/assets/xlarge/ui-scalable.plist");
        	boolean fileExists = testFile.exists();
        	if(fileExists)
        	{
                UserData userData = new UserData(context);
                userData.write(ASSET_UNPACKED_FLAG, true);
                userData.write(ASSET_UNPACKED_VERSION, Settings.getVersion());
                userData.write(ASSET_DIRECTORY_KEY, getAssetDir());
        	}
    	}
    }
    
    void reset()
    {
    	UserData userData = new UserData(context);
    	// Leaves the stored directory in place; clearing the flag alone is enough to make
    	// isExpansionFileUnpacked fail.
    	userData.write(ASSET_UNPACKED_FLAG, false);
        userData.write(ASSET_UNPACKED_VERSION, 0);        
    }    
    
    String getMainExpansionFile()
    {
    	// Builds the obb path under the external storage root from the package name;
    	// getFileName(true) selects the main file and getFileName(false) the patch file.
    	return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + Settings.getPackageName() + "/" + Settings.getFileName(true);
    }
    
    String getPatchExpansionFile()
    {
    	return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + Settings.getPackageName() + "/" + Settings.getFileName(false);
    }    
}
