/*
 * Unpacks the main expansion file into the asset directory off the UI thread and then routes to
 * the result screen. onCreate binds the shared progress views and starts an AsyncTask, whose
 * worker calls UnzipFile with itself as the progress callback. ZipUtils reports entries done,
 * which are turned into a 0–100 percentage, published, and applied on the UI thread as a 0–1
 * fraction. When the task ends, the outcome is recorded in ExpansionFileManager and its unpacked
 * state chooses the result path.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import ppl.cocos2dx.ranchrun.R;

public class UnzipActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.expansion_layout);
        ExpansionProgress.Instance().setProgressBarResource((ImageView)findViewById(R.id.progress_bar_foreground), (ImageView)findViewById(R.id.animation), (TextView)findViewById(R.id.textView));
        ExpansionProgress.Instance().startUnzip();
        // The task takes no parameters, because UnzipFile reads its source file and target
        // directory from ExpansionFileManager.
        new UnzipExpansionFile().execute();
	}
	
	public static void UnzipFile(final ProgressCallback callback) throws Exception 
	{
	    ZipUtils unzip = new ZipUtils();
	    ExpansionFileManager expMan = ExpansionFileManager.Instance(); 
	    final Long entriesTotal = Settings.numOfEntries;
	    ZipUtils.ProgressListener unzipListener = new ZipUtils.ProgressListener() {

			@Override
			public void transferred(int num)
			{
				// The count is cast to float before dividing so the result is not truncated. For
				// example, 302 of 604 entries gives 0.5 × 100 = 50; values are clamped in case the
				// archive has more or fewer entries than Settings.numOfEntries.
				int progress = (int)((float)num / entriesTotal * 100);
				if( progress > 100) progress = 100;
				else if( progress < 0 ) progress = 0;
				callback.UnzipProgressCallback(progress);
			}
		
		};
		unzip.SetProgressListener(unzipListener);
		// An IOException is logged here and passed on; like any other exception it reaches
		// doInBackground and yields false.
		try 
		{
			unzip.unzip(expMan.getMainExpansionFile(), expMan.getAssetDir());
		} catch (IOException e) {
		    Log.e(Settings.getPackageName(), "Unzip exception: "+e.toString());
		    throw e;
		}
	}
	
	/**
	 * Unzips the main expansion file into the asset directory in the background
	 */
	private class UnzipExpansionFile extends AsyncTask<Object, Integer, Boolean> implements ProgressCallback {
		
		public void UnzipProgressCallback(int progress)
		{
			// This runs on the worker thread; publishProgress makes AsyncTask deliver the value to
			// onProgressUpdate on the UI thread.
			publishProgress(progress);
		}
		@Override
		protected void onPreExecute()
		{
		}
		
		@Override
		protected Boolean doInBackground(Object... params)
		{
		    boolean result = true;
		    try
		    {
		    	// The task passes itself as the callback, so each percentage flows through
		    	// UnzipProgressCallback into publishProgress.
		    	UnzipFile(this);
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		        result = false;
		    }
		    return result;
		}
	
		@Override
		protected void onProgressUpdate(Integer... values)
		{
            // Converts the percentage into the fraction ExpansionProgress expects, for example 50
            // becomes 0.5f.
            ExpansionProgress.Instance().setProgressUnzip(values[0] / 100.0f);
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			ExpansionFileManager exp = ExpansionFileManager.Instance();
			exp.onExpansionUnpacked( result );
			// The next screen is chosen by the manager's unpacked state after it has recorded the
			// result, not by the raw task result.
			exp.startResultActivity(UnzipActivity.this, exp.isExpansionFileUnpacked());
		}
	
	}
	
	interface ProgressCallback
	{
	
		void UnzipProgressCallback(int progress);
		
	}
}
