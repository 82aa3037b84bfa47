/*
 * Drives the Facebook side of Cheetah under Robolectric: login, token login, the me and friends
 * Graph requests, and app invites. NativeGame replaces FacebookHelper2's native callbacks and
 * records them, so each test checks which callbacks the game would get. A login is simulated by
 * answering the activity started for a result with an intent that carries an access token and an
 * expiry. Graph calls are answered by a fake server installed through GraphRequest.setServer,
 * which also records each request. logged is shared with AdsAnalyticsTest.
 */
package ppl.cocos2dx.ranchrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ppl.cocos2dx.ranchrun.facebook.FacebookHelper2;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"ppl.cocos2dx.ranchrun"}, shadows = {CheetahFacebookTest.NativeGame.class})
public class CheetahFacebookTest
{
	/** Plays the C++ game's side of FacebookHelper2's native callbacks. */
	@Implements(FacebookHelper2.class)
	public static class NativeGame
	{
		/**
		 * Static because the shadow may run on any helper instance. setUp and several tests clear
		 * it so that only the calls under test remain.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		public void tryLoginCompleted() { calls.add("tryLoginCompleted"); }

		@Implementation
		public void loginResultCallback(boolean loggedIn) { calls.add("loginResultCallback " + loggedIn); }

		@Implementation
		public void userDetailsCallback(String id, String name, String email, String genderFull, String gender, String ageMin)
		{
			calls.add("userDetailsCallback " + String.join(",", id, name, email, genderFull, gender, ageMin));
		}

		@Implementation
		public void friendsWithAppCallback(int count, String ids, String names) { calls.add("friendsWithAppCallback " + count + " " + ids + " " + names); }

		@Implementation
		public void inviteFriendsCallback(int count, String ids) { calls.add("inviteFriendsCallback " + count + " " + ids); }
	}

	// Every request the fake Graph server received, in order.
	private final List<GraphRequest> graphRequests = new ArrayList<>();
	private ActivityController<Cheetah> controller;
	private Cheetah cheetah;

	@Before
	public void setUp()
	{
		NativeGame.calls.clear();
		// Removes any fake server that an earlier test installed.
		GraphRequest.setServer(null);
		controller = Robolectric.buildActivity(Cheetah.class).setup();
		cheetah = controller.get();
		// The token of an earlier test's login is dropped.
		FacebookHelper2.logoutNative();
	}

	@Test
	public void cheetahIsTheGamesContextAndRunsTheHelpers()
	{
		assertSame(cheetah, Cheetah.getContext());
		assertFalse(Cheetah.isRunningOnEmulator());
		// setup started a Flurry session through Cheetah.onStart, and the stop below ends it
		// through Cheetah.onStop.
		assertTrue(logged("FlurryAgent", "onStartSession"));
		controller.pause().stop();
		assertTrue(logged("FlurryAgent", "onEndSession"));

		// A fingerprint starting with generic meets the first emulator check, so the result flips
		// to true.
		ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86");
		assertTrue(Cheetah.isRunningOnEmulator());
	}

	@Test
	public void loginReportsSuccessAndNothingOnCancel()
	{
		FacebookHelper2.loginNative();
		// A cancelled login screen gives no callback at all, not even loginResultCallback false.
		answerLogin(Activity.RESULT_CANCELED, null);
		assertTrue(NativeGame.calls.isEmpty());
		assertFalse(FacebookHelper2.isLoggedInNative());

		// A token that is valid for an hour reports success once.
		login(3600);
		assertEquals(List.of("loginResultCallback true"), NativeGame.calls);
		assertTrue(FacebookHelper2.isLoggedInNative());

		FacebookHelper2.logoutNative();
		assertFalse(FacebookHelper2.isLoggedInNative());
	}

	@Test
	public void tokenLoginNeedsACurrentUnexpiredToken()
	{
		FacebookHelper2.tryToLoginFromTokenNative();
		// With no token, tryToLoginFromTokenNative opens no login screen.
		assertNull(shadowOf(cheetah).getNextStartedActivityForResult());

		// The token expired a minute ago, so after a restart no token login is attempted.
		login(-60);
		restartGame();
		FacebookHelper2.tryToLoginFromTokenNative();
		assertNull(shadowOf(cheetah).getNextStartedActivityForResult());

		login(3600);
		restartGame();
		// Drops the loginResultCallback of the login above, leaving only what the token login
		// reports.
		NativeGame.calls.clear();
		FacebookHelper2.tryToLoginFromTokenNative();
		answerLogin(Activity.RESULT_OK, token(3600));
		// A token login reports tryLoginCompleted and not loginResultCallback.
		assertEquals(List.of("tryLoginCompleted"), NativeGame.calls);
		assertTrue(FacebookHelper2.isLoggedInNative());
	}

	@Test
	public void userDetailsComeFromTheMeRequest() throws JSONException
	{
		// The answer is installed before any login. The fetch right after it sends no request, so
		// this answer is used only after login.
		answerGraph(new GraphResponse(new JSONObject("{id:'7',name:'Ann',email:'ann@mail.org',gender:'female',age_range:{min:21}}"), null, null));
		FacebookHelper2.fetchUserDetailsNative();
		assertTrue(graphRequests.isEmpty());

		login(3600);
		NativeGame.calls.clear();
		FacebookHelper2.fetchUserDetailsNative();
		assertEquals("me", graphRequests.get(0).getGraphPath());
		// The request names the five fields that the callback needs.
		assertEquals("id,name,email,gender,age_range", graphRequests.get(0).getParameters().getString("fields"));

		answerGraph(new GraphResponse(new JSONObject("{id:'8',name:'Bo',email:'bo@mail.org',gender:'male'}"), null, null));
		FacebookHelper2.fetchUserDetailsNative();
		// Gender also comes as its first letter and age_range.min as the age. Without email or
		// age_range, the second callback gets a fixed placeholder address and the age 0.
		assertEquals(List.of("userDetailsCallback 7,Ann,ann@mail.org,female,f,21",
				"userDetailsCallback 8,Bo,email@example.com,male,m,0"), NativeGame.calls);
	}

	@Test
	public void friendsWithTheAppAreJoinedInOrder() throws JSONException
	{
		login(3600);
		NativeGame.calls.clear();
		// Two friends give count 2, with ids and names each joined by a bar in response order.
		answerGraph(new GraphResponse(null, new JSONArray("[{id:'1',name:'A'},{id:'2',name:'B'}]"), null));
		FacebookHelper2.getInstalledFriendsNative();
		answerGraph(new GraphResponse(null, null, new FacebookRequestError("Graph error")));
		// A response that carries an error sends no callback.
		FacebookHelper2.getInstalledFriendsNative();

		assertEquals("me/friends", graphRequests.get(0).getGraphPath());
		assertEquals(List.of("friendsWithAppCallback 2 1|2 A|B"), NativeGame.calls);
	}

	@Test
	public void inviteReportsTheChosenFriends()
	{
		login(3600);
		NativeGame.calls.clear();
		FacebookHelper2.inviteFriendsNative("Ranch", "Come and play");
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog opens the apprequests action with the title and message passed in.
		assertTrue(logged("WebDialog", "show apprequests Bundle[{title=Ranch, message=Come and play}]"));

		Bundle values = new Bundle();
		values.putString("to[0]", "a");
		values.putString("to[1]", "b");
		// Each to[n] value is one invited friend. Here there are two, and they are reported as
		// [a,b].
		dialog.complete(values, null);
		FacebookHelper2.inviteFriendsNative("Ranch", "Again");
		((WebDialog) ShadowDialog.getLatestDialog()).complete(new Bundle(), new FacebookException("closed"));

		// Only the first invite reports. The dialog that closed with an exception reports nothing.
		assertEquals(List.of("inviteFriendsCallback 2 [a,b]"), NativeGame.calls);
	}

	/** The game runs again in a new activity, with the token of the last login still current. */
	private void restartGame()
	{
		// The whole lifecycle runs, so Cheetah.onDestroy reaches the helper before a new activity
		// is built.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(Cheetah.class).setup();
		cheetah = controller.get();
	}

	private void login(long expiresInSeconds)
	{
		FacebookHelper2.loginNative();
		answerLogin(Activity.RESULT_OK, token(expiresInSeconds));
	}

	private static Intent token(long expiresInSeconds)
	{
		// expires_in is in seconds from now. A negative value gives a token that has already
		// expired.
		return new Intent().putExtra("access_token", "token").putExtra("expires_in", expiresInSeconds);
	}

	/** Facebook's login screen ends with this result. */
	private void answerLogin(int resultCode, Intent data)
	{
		// Takes the login screen that the last call started. If none was started this is null and
		// the next line throws.
		ShadowActivity.IntentForResult login = shadowOf(cheetah).getNextStartedActivityForResult();
		shadowOf(cheetah).receiveResult(login.intent, resultCode, data);
		// Runs the main-thread work that the result posted, so callbacks have arrived before the
		// caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void answerGraph(GraphResponse response)
	{
		// Each later request is recorded and gets this same response until another answer or
		// setServer(null) replaces it.
		GraphRequest.setServer(request -> {
			graphRequests.add(request);
			return response;
		});
	}

	static boolean logged(String tag, String message)
	{
		// A message has to match the whole logged text exactly.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
	}
}
