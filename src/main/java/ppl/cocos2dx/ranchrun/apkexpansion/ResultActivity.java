/*
 * Final screen of the expansion-file flow. It reuses the shared progress layout and hides the bar,
 * then branches on the boolean "result" extra from the unzip step. On success it checks device
 * memory: below the minimum it shows a warning that launches only after the user confirms,
 * otherwise it launches at once. On failure it shows an error dialog whose only button closes the
 * activity.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ppl.cocos2dx.ranchrun.R;
import ppl.cocos2dx.ranchrun.utils.DeviceInfo;

public class ResultActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expansion_layout);
		// The views must be bound to the ExpansionProgress singleton before startResultActivity
		// and hideProgressBar run, since those calls act on whatever views were last registered.
		ExpansionProgress.Instance().setProgressBarResource((ImageView)findViewById(R.id.progress_bar_foreground), (ImageView)findViewById(R.id.animation), (TextView)findViewById(R.id.textView));
		ExpansionProgress.Instance().startResultActivity();
        ExpansionProgress.Instance().hideProgressBar();
		// The starting intent must carry extras; a missing "result" key reads as false and takes
		// the error path.
		boolean result = getIntent().getExtras().getBoolean("result");
    	if(result)
    	{
    		double mem = DeviceInfo.getTotalRAM() ;
        	Log.i("device RAM", "device memory: " + mem);
	        // getTotalRAM must report in the same unit as LaunchActivity.MINIMUM_RAM_MB for this
	        // comparison to hold.
	        if(mem < LaunchActivity.MINIMUM_RAM_MB)
	        {
	        	// The dialog is not cancelable, so the user can only go on by pressing its button,
	        	// which is what calls launch.
	        	new AlertDialog.Builder(this).setPositiveButton("OK", null)
						.setTitle("Warning")
						.setMessage("Ranch Run does not support devices with lower than 1GB of RAM. If you continue, you will experience crashes.")
						.setCancelable(false)
						.setPositiveButton("I understand", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								launch();
							}
						}).show();
	        }
	        else
	        {
	        	launch();
	        }
    	}
    	else
    	{
    		new AlertDialog.Builder(this).setPositiveButton("OK", null)
    	              .setTitle("Error")
    	              .setMessage("Expansion file download failed, please reinstall the game.")
    	              .setCancelable(false)
    	              .setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
    	                  public void onClick(DialogInterface dialog, int id) {
			                   	finish();
    	                }
    	              }).show();
    	}
	}
	
	private void launch()
	{
		Log.d("OBB", "Installation successfull!");
		RanchRun.run( this );
    	// Finishing after the hand-off means back navigation never returns to this result screen.
    	finish();
	}
	
	private void toastString(String string)
	{
		Toast.makeText(this, string, Toast.LENGTH_LONG).show(); 
	}
}
