/*
 * Runs Cheetah under Robolectric and checks that the ad and analytics bridges turn the game's
 * calls into the expected SDK calls. The SDK doubles log each call under a tag, and the shared
 * logged helper searches ShadowLog for those lines. NativeGame replaces FyberHelper's native
 * callbacks and records them, so the tests can compare the game's side of the exchange in order.
 * Several helpers keep static state, so some tests reset fields through reflection before they
 * begin.
 */
package ppl.cocos2dx.ranchrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ppl.cocos2dx.ranchrun.CheetahFacebookTest.logged;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sponsorpay.publisher.mbe.SPBrandEngageClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ppl.cocos2dx.ranchrun.ads.AppsFlyer;
import ppl.cocos2dx.ranchrun.ads.Chartbooster;
import ppl.cocos2dx.ranchrun.ads.Facebook;
import ppl.cocos2dx.ranchrun.ads.FyberHelper;
import ppl.cocos2dx.ranchrun.analytics.FlurryHelper;
import ppl.cocos2dx.ranchrun.analytics.GAIHelper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"ppl.cocos2dx.ranchrun"}, shadows = {AdsAnalyticsTest.NativeGame.class})
public class AdsAnalyticsTest
{
	/** Plays the C++ game's side of FyberHelper's native callbacks. */
	@Implements(FyberHelper.class)
	public static class NativeGame
	{
		/**
		 * Static because Robolectric may run the shadow methods on any FyberHelper instance. setUp
		 * clears it so that each test starts with an empty list.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		public void onVideoCompletedCallback(boolean isSkipped) { calls.add("onVideoCompletedCallback " + isSkipped); }

		@Implementation
		public void onAdsRequestCompleteCallback(boolean hasAds) { calls.add("onAdsRequestCompleteCallback " + hasAds); }
	}

	private Cheetah cheetah;

	@Before
	public void setUp()
	{
		NativeGame.calls.clear();
		// setup runs create, start and resume, so Cheetah.onCreate has initialised every helper
		// and set the static context before each test.
		cheetah = Robolectric.buildActivity(Cheetah.class).setup().get();
	}

	@Test
	public void facebookAppEventsMapIndicesAndCurrencies()
	{
		Facebook.init();
		Facebook.logEvent(0, 1.5);
		// Parameter indices are mapped to names in the same way as event indices. The pair 0 and
		// USD comes out as currency=USD, and the pair 12 and no comes out under the key 0.
		Facebook.logEvent(11, new int[] {0, 12}, new String[] {"USD", "no"});
		Facebook.logPurchase(0.99, "USD");

		assertTrue(logged("AppEventsLogger", "logEvent completed_registration 1.5"));
		assertTrue(logged("AppEventsLogger", "logEvent spent_credits Bundle[{0=no, currency=USD}]"));
		assertTrue(logged("AppEventsLogger", "logPurchase 0.99 USD"));

		// The log count is taken before the bad purchase, so the equality below proves that the
		// call threw before it reached the logger.
		int logged = ShadowLog.getLogsForTag("AppEventsLogger").size();
		assertThrows(IllegalArgumentException.class, () -> Facebook.logPurchase(1, "XYZW"));
		assertEquals(logged, ShadowLog.getLogsForTag("AppEventsLogger").size());
	}

	@Test
	public void appsFlyerGetsUserCurrencyEventsAndSession()
	{
		// init sets both the dev key and the first user ID. The later setUserID logs a second
		// setAppUserId instead of replacing the first line.
		AppsFlyer.init("user1", "devkey");
		AppsFlyer.setUserID("user2");
		AppsFlyer.setCurrencyCode("EUR");
		AppsFlyer.trackEvent("level_done", "5");
		AppsFlyer.startSession();

		assertTrue(logged("AppsFlyerLib", "setAppsFlyerKey devkey"));
		assertTrue(logged("AppsFlyerLib", "setAppUserId user1"));
		assertTrue(logged("AppsFlyerLib", "setAppUserId user2"));
		assertTrue(logged("AppsFlyerLib", "setCurrencyCode EUR"));
		assertTrue(logged("AppsFlyerLib", "sendTrackingWithEvent level_done 5"));
		// startSession sends tracking under the app's package name.
		assertTrue(logged("AppsFlyerLib", "sendTracking ppl.cocos2dx.ranchrun"));
	}

	@Test
	public void chartboostShowsTheCachedInterstitial()
	{
		Chartbooster.cacheInterstitial();
		Chartbooster.showInterstitial();

		// The cached interstitial is shown under the location Default.
		assertTrue(logged("Chartboost", "showInterstitial Default"));
	}

	@Test
	public void fyberRequestsShowsAndReportsVideos() throws InterruptedException
	{
		FyberHelper.initialize("uuid-1");
		// The start call carries the app ID, the user ID passed in, and the Cheetah activity.
		assertTrue(logged("SponsorPay", "start YOUR_FYBER_APP_ID uuid-1 " + cheetah));

		// The native game asks from its own thread; the request reaches Fyber on the UI thread.
		Thread gameThread = new Thread(FyberHelper::requestAvailableAds);
		gameThread.start();
		gameThread.join();
		// The game thread has finished by now, but the request has not run yet. This proves it was
		// posted to the main looper and not run on the calling thread.
		assertFalse(logged("SponsorPayPublisher", "getIntentForMBEActivity " + cheetah));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("SponsorPayPublisher", "getIntentForMBEActivity " + cheetah));

		// An answer with no intent counts as no ads and reports false, just as the failed request
		// below does.
		SPBrandEngageClient.INSTANCE.answer(null);
		assertFalse(FyberHelper.hasAvailableAds());
		FyberHelper.requestAvailableAds();
		SPBrandEngageClient.INSTANCE.fail("no fill");
		FyberHelper.requestAvailableAds();
		Intent offer = new Intent("offer");
		SPBrandEngageClient.INSTANCE.answer(offer);
		assertTrue(FyberHelper.hasAvailableAds());
		// A pending offer answers the next request at once.
		FyberHelper.requestAvailableAds();
		// Every request reports exactly once. The last true comes from the offer that was still
		// pending.
		assertEquals(List.of("onAdsRequestCompleteCallback false", "onAdsRequestCompleteCallback false",
				"onAdsRequestCompleteCallback true", "onAdsRequestCompleteCallback true"), NativeGame.calls);

		NativeGame.calls.clear();
		// showAds starts the pending offer for a result. endVideo then returns the engagement
		// status through Cheetah.onActivityResult.
		FyberHelper.showAds();
		endVideo("CLOSE_FINISHED");
		// Showing an offer uses it up, so a new request is needed before the next video.
		assertFalse(FyberHelper.hasAvailableAds());
		FyberHelper.requestAvailableAds();
		SPBrandEngageClient.INSTANCE.answer(offer);
		FyberHelper.showAds();
		endVideo("CLOSE_ABORTED");
		// CLOSE_FINISHED reports not skipped (false) and CLOSE_ABORTED reports skipped (true).
		assertEquals(List.of("onVideoCompletedCallback false", "onAdsRequestCompleteCallback true",
				"onVideoCompletedCallback true"), NativeGame.calls);
		// A foreign request code returns false, which is what lets Cheetah pass such results on to
		// Facebook.
		assertFalse(FyberHelper.getInstance().handleActivityResult(FyberHelper.FYBER_REQUEST_CODE + 1, Activity.RESULT_OK, null));
	}

	@Test
	public void flurryRunsSessionsAndLogsEvents()
	{
		FlurryHelper.startSession("flurry-key");
		// startSession hands the API key to the agent's init.
		assertTrue(logged("FlurryAgent", "init flurry-key"));

		// Genders are matched loosely: Male gives male and f gives female. The empty string sends
		// nothing, which is why the count below is 2.
		FlurryHelper.setUserGender("Male");
		FlurryHelper.setUserGender("f");
		FlurryHelper.setUserGender("");
		assertEquals(2, ShadowLog.getLogsForTag("FlurryAgent").stream().filter(item -> item.msg.startsWith("setGender")).count());
		assertTrue(logged("FlurryAgent", "setGender male"));
		assertTrue(logged("FlurryAgent", "setGender female"));

		for (int level = 0; level <= 4; level++)
		{
			FlurryHelper.setLogLevel(level);
		}
		// Five levels give four calls, so one of them sends nothing. The others arrive in the
		// order they were set.
		assertEquals(List.of("setLogLevel 5", "setLogLevel 6", "setLogLevel 3", "setLogLevel 2"),
				ShadowLog.getLogsForTag("FlurryAgent").stream().map(item -> item.msg).filter(msg -> msg.startsWith("setLogLevel")).toList());

		FlurryHelper.setSessionContinueSeconds(10);
		// Seconds are converted to milliseconds: 10 becomes 10000.
		assertTrue(logged("FlurryAgent", "setContinueSessionMillis 10000"));

		String[] keys = {"level"};
		String[] values = {"3"};
		// The key and value arrays are zipped into a map by position, giving {level=3}. The extra
		// boolean is passed on as the timed flag.
		FlurryHelper.logEvent("won", keys, values);
		FlurryHelper.logEvent("race", keys, values, true);
		FlurryHelper.endTimedEvent("race", keys, values);
		assertTrue(logged("FlurryAgent", "logEvent won {level=3}"));
		assertTrue(logged("FlurryAgent", "logEvent race {level=3} timed true"));
		assertTrue(logged("FlurryAgent", "endTimedEvent race {level=3}"));
	}

	@Test
	public void flurryOnStopEndsOnlyASessionThatOnStartOpened()
	{
		// Starting Cheetah in setUp already opened a session, so the flag is cleared to test
		// onStop with nothing open.
		ReflectionHelpers.setStaticField(FlurryHelper.class, "hasActiveSession", false);
		FlurryHelper.onStop(cheetah);
		assertFalse(logged("FlurryAgent", "onEndSession"));

		FlurryHelper.onStart(cheetah);
		FlurryHelper.onStop(cheetah);
		assertTrue(logged("FlurryAgent", "onEndSession"));
	}

	@Test
	public void googleAnalyticsSendsToTheFirstTracker()
	{
		// As in a fresh process: no tracker yet, and GAIHelper not initialised.
		ReflectionHelpers.setStaticField(GAIHelper.class, "defaultTracker", null);
		ReflectionHelpers.<HashMap<?, ?>>getStaticField(GAIHelper.class, "mTrackers").clear();
		ReflectionHelpers.setStaticField(GAIHelper.class, "currActivity", null);

		// Before init there is no activity and no tracker, so both reports are dropped without any
		// SDK call.
		GAIHelper.reportToACTConversionReporter("conv-1", "install");
		assertTrue(ShadowLog.getLogsForTag("AdWordsConversionReporter").isEmpty());
		GAIHelper.reportScreenView("menu");
		assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());

		GAIHelper.init(cheetah);
		GAIHelper.reportToACTConversionReporter("conv-1", "install");
		// The conversion carries the ID and label passed in, a value of 1.00 and the flag true.
		assertTrue(logged("AdWordsConversionReporter", "reportWithConversionId conv-1 install 1.00 true"));

		GAIHelper.trackerWithTrackingId("UA-1");
		GAIHelper.trackerWithTrackingId("UA-2");
		GAIHelper.reportScreenView("menu");
		// Of the two trackers, the screen view goes to the one created first.
		assertTrue(logged("Tracker", "send UA-1 {&cd=menu, &t=screenview}"));

		GAIHelper.reportPurchase("p1", "Gold", "coins", 0.99f, "EUR");
		// This is the second Tracker line, after the screen view. The tracker still holds the
		// screen name, so &cd=menu is sent again with the purchase.
		String purchase = ShadowLog.getLogsForTag("Tracker").get(1).msg;
		// The float 0.99f is widened to double, which prints as 0.9900000095367432.
		assertTrue(purchase, purchase.startsWith("send UA-1 {&cd=menu, &cu=EUR, &t=screenview, product1={id=p1, name=Gold, category=coins, price=0.9900000095367432, quantity=1}"));
		assertTrue(purchase, purchase.contains("affiliation=In-App Store, revenue=0.9900000095367432, tax=0.0, shipping=0.0}"));
	}

	private void endVideo(String status)
	{
		// Takes the activity that showAds started for a result. If nothing was started this is
		// null and the next line throws.
		ShadowActivity.IntentForResult video = shadowOf(cheetah).getNextStartedActivityForResult();
		assertEquals(FyberHelper.FYBER_REQUEST_CODE, video.requestCode);
		// The result reaches Cheetah.onActivityResult, which hands it to FyberHelper because the
		// request code matches.
		shadowOf(cheetah).receiveResult(video.intent, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", status));
	}
}
