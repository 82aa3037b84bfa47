/*
 * Starts the Cheetah activity from the given activity; LaunchActivity calls it once the unpack
 * checks pass.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import android.app.Activity;
import android.content.Intent;

import ppl.cocos2dx.ranchrun.Cheetah;

public class RanchRun
{
	public static void run(Activity current)
    {
        Intent intent = new Intent(current, Cheetah.class);
    	current.startActivity(intent);    	
    }	
}
