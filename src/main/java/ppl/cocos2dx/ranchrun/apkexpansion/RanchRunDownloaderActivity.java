/*
 * Gets the main expansion file onto the device through the downloader library's service, then
 * checks the CRC of each zip entry before handing over to unzipping. onCreate starts the service
 * when the file is missing, and otherwise validates straight away. Service callbacks reach
 * onDownloadStateChanged and onDownloadProgress through the client stub, which is connected in
 * onStart and disconnected in onStop. Validation runs in an AsyncTask and forwards its progress to
 * ExpansionProgress. On success it starts the unzip activity through ExpansionFileManager; on
 * failure it opens ResultActivity with false, and it then finishes. It relies on LaunchActivity
 * having created both singletons.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import ppl.cocos2dx.ranchrun.R;

public class RanchRunDownloaderActivity extends Activity implements IDownloaderClient
{
	private static final String LOG_TAG="RanchRunDownloader";
	
	/**
	 * Created in initializeDownloadUI; it stays null if that never runs, which is why onStart and
	 * onStop check it.
	 */
	private IStub mDownloaderClientStub;
	/**
	 * Set in onServiceConnected; the cellular-data dialog sends its commands through it.
	 */
	private IDownloaderService mRemoteService;
	
	/**
	 * Weight of the newest sample in the running speed average; for example, an average of 100
	 * bytes/ms and a sample of 200 give 0.005*200 + 0.995*100 = 100.5.
	 */
	private static final float SMOOTHING_FACTOR = 0.005f;
    
    /**
     * Set only in onDestroy; the validation loop checks it between chunks, and onPostExecute
     * checks it before starting anything.
     */
    private boolean mCancelValidation;

    private int mState;

    private boolean mStatePaused;
	
    /**
     * Describes one expected expansion file: whether it is the main file, the version used to
     * derive its name, and the exact byte size its presence check requires.
     */
    private static class XAPKFile
    {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean mainFile, int mainVersion, long mainFileSize)
        {
            mIsMain = mainFile;
            mFileVersion = mainVersion;
            mFileSize = mainFileSize;
        }
    }

    /**
     * Lists only the main file, with version and size taken from Settings; a patch file would need
     * its own entry here to be checked and validated.
     */
    private static final XAPKFile[] xAPKS = 
    {
        new XAPKFile(true, Settings.getVersion(), Settings.mainFilesSize),
    };

    /**
     * Stores the current downloader state.
     * 
     * @param newState
     * The new state to switch to.
     */
    private void setState(int newState)
    {
        if (mState != newState) 
        {
            mState = newState;
        }
    }

    private void setButtonPausedState(boolean paused)
    {
        mStatePaused = paused;
    }

    /**
     * Checks that each of the Expansion APK files exists with the expected size.
     * 
     * @return true if all expansion files are present
     */
    boolean expansionFilesDelivered()
    {
        for (XAPKFile xf : xAPKS) 
        {
            // The library derives the file name from the main flag and the version; a file of the
            // wrong size counts as missing and is not deleted.
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
            {
            	return false;
            }            
        }
        
        return true;        
    }
    
    void validateXAPKZipFiles()
    {    	
    	// Switching to the Verifying state first makes ExpansionProgress ignore the progress
    	// values this task publishes.
    	ExpansionProgress.Instance().startDownloadVerifier();
    	
        // doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run on
        // the UI thread, where views and activities can be touched.
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>()
        {

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params)
            {
                for (XAPKFile xf : xAPKS)
                {
                    String fileName = Helpers.getExpansionAPKFileName(RanchRunDownloaderActivity.this, xf.mIsMain, xf.mFileVersion);
                    // Repeats the presence and size check, so a missing or wrongly sized file
                    // fails validation before any zip reading starts.
                    if (!Helpers.doesFileExist(RanchRunDownloaderActivity.this, fileName, xf.mFileSize, false))
                    {
                    	return false;
                    }
                    // Turns the bare file name into its full path on storage.
                    fileName = Helpers.generateSaveFileName(RanchRunDownloaderActivity.this, fileName);
                    ZipResourceFile zrf;
                    // A single 256 KiB buffer is reused for every chunk of every entry in this
                    // file.
                    byte[] buf = new byte[1024 * 256];
                    
                    try 
                    {
                        zrf = new ZipResourceFile(fileName);
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                        /**
                         * First calculate the total compressed length
                         */
                        long totalCompressedLength = 0;
                        // Sums the compressed lengths to get the total that progress is reported
                        // against.
                        for (ZipResourceFile.ZipEntryRO entry : entries)
                        {
                            totalCompressedLength += entry.mCompressedLength;
                        }
                        float averageVerifySpeed = 0;
                        long totalBytesRemaining = totalCompressedLength;
                        long timeRemaining;
                        /**
                         * Then calculate a CRC for every file in the
                         * Zip file, comparing it to what is stored in
                         * the Zip directory. Note that for compressed
                         * Zip files we must extract the contents to
                         * do this comparison.
                         */
                        for (ZipResourceFile.ZipEntryRO entry : entries)
                        {
                            // Entries whose stored CRC equals -1 are not read or checked.
                            if (-1 != entry.mCRC32) 
                            {
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                DataInputStream dis = null;
                                try 
                                {
                                    dis = new DataInputStream(
                                            zrf.getInputStream(entry.mFileName));

                                    long startTime = SystemClock.uptimeMillis();
                                    while (length > 0) 
                                    {
                                        // Reads the smaller of the bytes left and the buffer size;
                                        // for example, a 600 KiB entry is read as 256, 256 and 88
                                        // KiB.
                                        int seek = (int) (length > buf.length ? buf.length
                                                : length);
                                        // readFully throws an EOFException if the stream ends
                                        // early; that is an IOException, so the catch below fails
                                        // the validation.
                                        dis.readFully(buf, 0, seek);
                                        crc.update(buf, 0, seek);
                                        length -= seek;
                                        long currentTime = SystemClock.uptimeMillis();
                                        long timePassed = currentTime - startTime;
                                        totalBytesRemaining -= seek;
                                        // A sample is taken only if at least 1 ms has passed,
                                        // which avoids dividing by zero for chunks read within the
                                        // same millisecond.
                                        if (timePassed > 0)
                                        {
                                            float currentSpeedSample = (float) seek / (float) timePassed;
                                            // The first sample sets the average directly;
                                            // averaging it with the starting 0 would drag the
                                            // average toward zero.
                                            if (0 != averageVerifySpeed) 
                                            {
                                                averageVerifySpeed = SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR) * averageVerifySpeed;
                                            }
                                            else
                                            {
                                                averageVerifySpeed = currentSpeedSample;
                                            }
                                            // Bytes divided by bytes per millisecond gives
                                            // milliseconds; for example, 1,000,000 bytes left at
                                            // 50 bytes/ms gives 20,000 ms.
                                            timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
                                            this.publishProgress(new DownloadProgressInfo(
                                                    totalCompressedLength,
                                                    totalCompressedLength
                                                            - totalBytesRemaining,
                                                    timeRemaining,
                                                    averageVerifySpeed));
                                        }
                                        // Resetting the start time after every chunk makes each
                                        // sample measure one chunk rather than the whole entry.
                                        startTime = currentTime;
                                        if (mCancelValidation)
                                        {
                                        	// Cancellation, set in onDestroy, stops the check
                                        	// unverified, and onPostExecute then starts nothing.
                                        	return false;
                                        }
                                    }
                                    // A single entry whose computed CRC differs from the stored
                                    // value fails the whole validation.
                                    if (crc.getValue() != entry.mCRC32) 
                                    {
                                        Log.e("LVLDL", "CRC does not match for entry: " + entry.mFileName);
                                        Log.e("LVLDL", "In file: " + entry.getZipFileName());
                                        return false;
                                    }
                                } 
                                finally
                                {
                                    // The stream is closed whether the CRC matches, fails to
                                    // match, or an exception occurs.
                                    if (null != dis)
                                    {
                                        dis.close();
                                    }
                                }
                            }
                        }
                    } 
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A failure to open the zip, read an entry or close a stream all count as
                        // a failed validation.
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values)
            {
                // Reuses the download-progress handler; the speed stats are updated, but the bar
                // does not move because the state is Verifying.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                // A destroyed activity starts nothing; a recreated one validates on its own.
                if (mCancelValidation)
                {
                    return;
                }
                if (result)
                {
                	ExpansionFileManager expMan = ExpansionFileManager.Instance();
                	// Checks again with the manager's Settings-based name and size before
                	// unzipping; a mismatch leads to the failure result instead.
                	if(expMan.doesExpansionFileExists())
                	{
                		expMan.startUnzipActivity(RanchRunDownloaderActivity.this);
                	}
                	else
                	{
                		ExpansionFileManager.Instance().startResultActivity(RanchRunDownloaderActivity.this, false);
                	}
                } 
                else 
                {
                	ExpansionFileManager.Instance().startResultActivity(RanchRunDownloaderActivity.this, false);
                }
                super.onPostExecute(result);
                // The activity closes after every outcome that was not cancelled, so going back
                // does not return to it.
                finish();
            }
        };
        validationTask.execute(new Object());
    }

    private void initializeDownloadUI()
    {
        // The stub ties this activity to the service class; onStart connects it, so it must exist
        // before onStart runs.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, RanchRunDownloaderService.class);
        setContentView(R.layout.expansion_layout);
        
        // Points ExpansionProgress at this activity's newly inflated views; without this it would
        // keep drawing into LaunchActivity's views.
        ExpansionProgress.Instance().setProgressBarResource((ImageView)findViewById(R.id.progress_bar_foreground),
        													(ImageView)findViewById(R.id.animation), (TextView)findViewById(R.id.textView));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// Called first so that ExpansionProgress maps later unzip progress onto the second half of
		// the bar.
		ExpansionProgress.Instance().startDownload();
		initializeDownloadUI();
        
        if (!expansionFilesDelivered())
        {
            try 
            {
                Intent launchIntent = this.getIntent();
                Intent intentToLaunchThisActivityFromNotification = new Intent(	this, this.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Copying the launch intent's action and categories lets the service's
                // notification reopen this activity; CLEAR_TOP reuses the existing instance in the
                // task.
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
                if (launchIntent.getCategories() != null)
                {
                    for (String category : launchIntent.getCategories())
                    {
                       intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }
                // FLAG_UPDATE_CURRENT updates an existing PendingIntent with the same request
                // code, 0, instead of creating a second one.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                // Returns NO_DOWNLOAD_REQUIRED when the library finds nothing to fetch; otherwise
                // the service starts, and progress arrives through the stub callbacks.
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, RanchRunDownloaderService.class);
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
                {
                    initializeDownloadUI();
                    return;
                }
                else
                {
                	// Validation repeats the same presence and size check that just failed, so the
                	// flow ends at the failure result unless the file has since appeared.
                	validateXAPKZipFiles();
                	return;
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // After this exception the activity stays open and starts neither a download nor a
                // validation.
                Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }
        else
        {
        	validateXAPKZipFiles();
        }
    }

    @Override
    protected void onStart()
    {
        if (null != mDownloaderClientStub)
        {
            // While connected, the service's state and progress callbacks reach this activity;
            // onStop disconnects the stub.
            mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        if (null != mDownloaderClientStub)
        {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m)
    {
        // The proxy sends commands to the service; registering the stub's messenger tells the
        // service where to send its updates.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) 
    {
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        switch (newState) 
        {
        
            case IDownloaderClient.STATE_IDLE:
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                showDashboard = true;
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                showDashboard = false;
                // Any failure state shows the failure result and closes this activity; no retry is
                // attempted here.
                ExpansionFileManager.Instance().startResultActivity(this, false);
                finish();
                break;

            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            // In both of these states the service waits for permission to use mobile data, so the
            // dialog below is shown.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                showCellMessage = true;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                break;

            case IDownloaderClient.STATE_COMPLETED:
            	// Completion goes on to validation; a failed download goes to the failure result.
            	validateXAPKZipFiles();
                return;
                
            default:
                showDashboard = true;
        }
        if (showCellMessage)
        {
            // The service waits for Wi-Fi unless the user allows mobile data.
            new AlertDialog.Builder(this)
                    .setTitle("Download paused")
                    .setMessage("Download the expansion file over mobile data? Otherwise it waits for Wi-Fi.")
                    .setCancelable(false)
                    .setNegativeButton("Wait for Wi-Fi", null)
                    .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The flag is set before continuing, so the resumed download may use
                            // mobile data.
                            mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                            mRemoteService.requestContinueDownload();
                        }
                    }).show();
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
		ExpansionProgress.Instance().setDownloadStats(Helpers.getSpeedString(progress.mCurrentSpeed), Helpers.getTimeRemaining(progress.mTimeRemaining));
		// Bytes so far divided by the total gives a value from 0 to 1, which ExpansionProgress
		// halves; for example, 30 MB of 60 MB gives 0.5 and a bar target of 0.25.
		ExpansionProgress.Instance().setProgressDownloading((float)progress.mOverallProgress / (float)progress.mOverallTotal);    	
    }

    @Override
    protected void onDestroy()
    {
        // The running validation task is not cancelled; it reads this flag, stops reading at the
        // next chunk, and onPostExecute then starts nothing.
        this.mCancelValidation = true;
        super.onDestroy();
    }
}
