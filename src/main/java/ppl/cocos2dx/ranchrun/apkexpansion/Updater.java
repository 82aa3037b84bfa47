/*
 * A Handler that drives the expansion progress animation on its own thread. startTimer begins a
 * loop in which each TIMER message advances ExpansionProgress by 0.01 and reposts itself 10 ms
 * later. endTimer's TERMINATE removes the pending TIMER message, which ends the loop.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import android.os.Handler;
import android.os.Message;

public class Updater extends Handler
{
	private final static int TIMER = 0;
	private final static int TERMINATE = 1;
	
	public void startTimer()
	{
		sendEmptyMessage(TIMER);
	}
	
	public void endTimer()
	{
		sendEmptyMessage(TERMINATE);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case TIMER:
			{
				ExpansionProgress.Instance().onUpdate(0.01f);	
				sendEmptyMessageDelayed(TIMER, 10);
				break;
			}
			case TERMINATE:
			{
				removeMessages(TIMER);
				break;
			}
			
		}
		
	}
}
