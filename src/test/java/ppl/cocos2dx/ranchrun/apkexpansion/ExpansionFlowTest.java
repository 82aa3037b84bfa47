package ppl.cocos2dx.ranchrun.apkexpansion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFlowTest
{
	@Test
	public void launchWithoutExpansionFileStartsTheDownloader()
	{
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(RanchRunDownloaderActivity.class.getName(), next.getComponent().getClassName());
	}
}
