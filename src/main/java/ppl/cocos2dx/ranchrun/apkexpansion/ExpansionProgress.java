/*
 * Drives the on-screen progress text and bar through the download, verification and unzip stages.
 * The constructor starts an Updater timer, and startResultActivity stops both that timer and the
 * frame animation. Callers set only a target value; onUpdate moves the displayed value toward it
 * and redraws. When a download took place, download progress fills the first half of the bar and
 * unzip progress fills the second. setProgressBarResource must run before any redraw, because
 * updateProgressBar uses the views it stores.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ppl.cocos2dx.ranchrun.R;
import ppl.cocos2dx.ranchrun.utils.DeviceInfo;

public class ExpansionProgress
{
	private static ExpansionProgress instance;
	
	public static void Create()
	{
		instance = new ExpansionProgress();
	}
	
	public static ExpansionProgress Instance()
	{
		return instance;
	}
	
	enum State
	{
		None,
		Downloading,
		Verifying,
		Unzipping
	}
	
	private ImageView animation;
	private ImageView fgViewOriginal;
	private TextView progressText;
	private Bitmap bitmapOriginal;
	private int leftMarginInit;
	private float progress = 0;
	private float progressTarget = 0;
	/**
	 * Selects the text shown by updateProgressBar; in None the text view is left as it is.
	 */
	State state = State.None;
	private Updater updater;
	/**
	 * Set to true by startDownload; nothing shown here resets it for the life of this instance.
	 */
	private boolean isDownload;
	
	private String stats;
	
	private ExpansionProgress()
	{
		updater = new Updater();
		updater.startTimer();
	}
	
	private int px2dp(int px)
	{
		return (int)(px / (DeviceInfo.getDPI() / 160));
	}
	
    private int dp2px(int dp)
    {
        // Scales by DeviceInfo.getDPI() / 160; for example, at 320 dpi dp2px(10) gives 20.
        return (int)((DeviceInfo.getDPI() / 160) * dp);
    }
    
	public void setProgressBarResource(ImageView progressBar, ImageView animation, TextView progressText)
	{		
		fgViewOriginal = progressBar;		
		// Keeps the full-size bitmap so that every redraw scales from the original rather than
		// from an already shrunk copy.
		bitmapOriginal = ((BitmapDrawable)progressBar.getDrawable()).getBitmap();
		this.animation = animation;
		this.progressText = progressText;
		
		RelativeLayout.LayoutParams animLayout = (RelativeLayout.LayoutParams)this.animation.getLayoutParams();		
		// Stores the starting margin so the animation can be placed at that start plus the bar
		// width on each redraw.
		leftMarginInit = animLayout.leftMargin;
		
		animation.setBackgroundResource(R.drawable.expansion_animation);
		AnimationDrawable frameAnimation = (AnimationDrawable) animation.getBackground();
		frameAnimation.start();
		
		updateProgressBar();
	}
		
	public void startUnzip()
	{	
		state = State.Unzipping;
		updateProgressBar();
	}
	
	public void startDownload()
	{
		state = State.Downloading;
		isDownload = true;
	}
	
	public void startDownloadVerifier()
	{
		state = State.Verifying;
	}
	
	public void startResultActivity()
	{
		AnimationDrawable frameAnimation = (AnimationDrawable) animation.getBackground();
		frameAnimation.stop();
		updater.endTimer();
	}
	
	/**
	 * Clamps the target to the range 0 to 1; for example, 1.3 becomes 1 and -0.2 becomes 0.
	 */
	private void setProgress(float progress)
	{
		progressTarget = progress;
		if(progressTarget < 0)
		{
			progressTarget = 0;
		}
		else if(progressTarget > 1.0f)
		{
			progressTarget = 1;
		}
	}
	
	public void onUpdate(float deltaTime)
	{		
		// Eases toward the target with factor deltaTime*5; for example, progress 0, target 1 and
		// deltaTime 0.1 give 0.5, then 0.75 on the next step.
		progress = lerp(progress, progressTarget, deltaTime*5);		
		updateProgressBar();		
	}
	
	protected float lerp(float a, float b, float time)
	{
		return (1f-time)*a + b*time;
	}	
	
	private void updateProgressBar()
	{
		// Before layout the view reports a width and height of 0, and the check below then skips
		// drawing the bar.
		int widthMax = fgViewOriginal.getWidth();		
		int barWidth = (int)(widthMax * progress);
		
		int heightMax = fgViewOriginal.getHeight();
		
		switch(state)
		{
			case Downloading:
				String s = stats != null ? (" (" + stats + " kB/s)") : "";
				progressText.setText("Downloading expansion file: " + Math.round(progress*100f) + "%" + s);				
				break;
			case Unzipping:
				progressText.setText("Installing the game: " + Math.round(progress*100f)+"%");
				break;
			case Verifying:
				progressText.setText("Verifying downloaded file...");
				break;
		}
		
		// Bitmap.createScaledBitmap needs positive sizes; for example, a width of 400 at progress
		// 0.001 gives barWidth 0, so the bar is not drawn.
		if(barWidth > 0 && heightMax > 0)
		{				
			fgViewOriginal.setImageBitmap(Bitmap.createScaledBitmap(bitmapOriginal, barWidth, heightMax, false));			
			fgViewOriginal.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams animLayout = (RelativeLayout.LayoutParams)this.animation.getLayoutParams();
			// Moves the animation so that it sits at the end of the filled bar.
			animLayout.leftMargin = leftMarginInit + barWidth;
		}
	}
	
	public void hideProgressBar()
	{
		fgViewOriginal.setVisibility(View.INVISIBLE);
		animation.setVisibility(View.INVISIBLE);
	}
	
	public void showProgressBar()
	{
		
	}
	
	public void setDownloadStats(String averageSpeed, String timeRemaining)
	{
		try
		{
			// Shows the average speed rounded to a whole number; input that is not a plain number
			// sets stats to null, and the speed suffix disappears from the text.
			stats = Integer.toString(Math.round(Float.parseFloat(averageSpeed)));
		}
		catch(Exception e)
		{
			stats = null;
		}
	}
	
	public void setProgressDownloading(float progress)
	{
		// Ignored outside the Downloading state, so progress published during verification leaves
		// the bar unchanged.
		if(state == State.Downloading)
		{
			// Maps download progress into the first half; for example, 0.6 becomes a target of
			// 0.3.
			setProgress(progress*0.5f);
		}
	}
	
	public void setProgressUnzip(float progress)
	{
		// With no download, unzip fills the whole bar; after a download, 0.4 maps to 0.4*0.5 + 0.5
		// = 0.7.
		if(!isDownload)
		{
			setProgress(progress);
		}
		else
		{
			setProgress(progress*0.5f + 0.5f);
		}
	}	
}
