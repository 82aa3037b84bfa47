/*
 * Walks the APK expansion install flow under Robolectric. LaunchActivity picks the next screen:
 * the downloader while the main expansion file is missing, UnzipActivity once the file is present,
 * and Cheetah once this version is installed. The tests drive the downloader and its service,
 * whose licence check refuses them, then file verification, extraction and the result screen's RAM
 * check. The tests also drive the shared progress view. writeObb builds a fake main expansion zip
 * at the path the downloader library uses. The service is created in setUp and registered for
 * binding, so activities that bind to it reach this instance.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import ppl.cocos2dx.ranchrun.Cheetah;
import ppl.cocos2dx.ranchrun.R;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFlowTest
{
	/**
	 * The marker is the first entry and is stored uncompressed, so its bytes appear literally near
	 * the start of the file. writeObb relies on this to corrupt it.
	 */
	private static final String MARKER = "assets/xlarge/ui-scalable.plist";
	private static final String MARKER_CONTENT = "RANCH-RUN-MARKER";

	private Application app;
	/**
	 * A test calls onStartCommand and reads fields on this instance directly.
	 */
	private RanchRunDownloaderService service;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		// A device has its external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTasks run at once on the calling thread; their results still wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// As Android does, binding to the downloader service reaches the service's binder.
		service = Robolectric.buildService(RanchRunDownloaderService.class).create().get();
		// Maps the service's component to its binder, so bindService calls from the activities
		// connect to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RanchRunDownloaderService.class), service.onBind(null));
	}

	@Test
	public void launchWithoutExpansionFileStartsTheDownloader()
	{
		// With no expansion file, the next screen is the downloader.
		assertEquals(RanchRunDownloaderActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void theShortcutIsRequestedOnTheFirstLaunchOnly()
	{
		launch();
		launch();

		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Two launches send a single shortcut request, so the first launch is remembered.
		assertEquals(1, broadcasts.size());
		Intent shortcut = broadcasts.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Ranch Run", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LaunchActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void launchWithTheFileUnzipsIt() throws IOException
	{
		writeObb(false);

		// With a file present, the downloader is skipped and extraction starts.
		assertEquals(UnzipActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void downloaderStartsTheServiceAndLearnsTheLicenceWasRefused()
	{
		launch();
		ActivityController<RanchRunDownloaderActivity> controller = Robolectric.buildActivity(RanchRunDownloaderActivity.class).create();

		// Android hands the start that the activity asked for to the service.
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		assertEquals(RanchRunDownloaderService.class.getName(), serviceIntent.getComponent().getClassName());
		// Android would start the service on its own. Here the test hands the activity's intent to
		// the service by hand.
		service.onStartCommand(serviceIntent, 0, 1);
		controller.start().resume();
		shadowOf(Looper.getMainLooper()).idle();

		// The service's licence check refuses the download, and the activity records that state.
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, (int) ReflectionHelpers.getField(controller.get(), "mState"));
		// Failure is reported by starting ResultActivity with result false, and the downloader
		// then finishes.
		assertFalse(assertStarted(controller.get(), ResultActivity.class).getBooleanExtra("result", true));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void aCellularPauseContinuesOverMobileDataWhenTheUserAgrees()
	{
		launch();
		ActivityController<RanchRunDownloaderActivity> controller = Robolectric.buildActivity(RanchRunDownloaderActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// This state asks the user whether to continue over mobile data. The positive button
		// answers yes.
		controller.get().onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Agreeing sets the service's flag for downloading over cellular.
		assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, (int) ReflectionHelpers.getField(service, "downloadFlags"));
		// The service takes the download up again, and its licence check refuses it.
		assertFalse(assertStarted(controller.get(), ResultActivity.class).getBooleanExtra("result", true));
	}

	@Test
	public void downloadProgressShowsPercentAndSpeed()
	{
		launch();
		RanchRunDownloaderActivity downloader = Robolectric.buildActivity(RanchRunDownloaderActivity.class).setup().get();

		// 1.024 bytes per ms is 1 kB/s; 60 of 100 bytes fill the download's half of the bar to 30%.
		downloader.onDownloadProgress(new DownloadProgressInfo(100, 60, 1000, 1.024f));
		// Runs main-looper work due within five seconds, so the posted text update has happened
		// before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertEquals("Downloading expansion file: 30% (1 kB/s)", text(downloader));
	}

	@Test
	public void aCompletedDownloadIsVerified()
	{
		launch();
		RanchRunDownloaderActivity downloader = Robolectric.buildActivity(RanchRunDownloaderActivity.class).setup().get();

		// A completed download goes to verification, which finds no file and fails.
		downloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		shadowOf(Looper.getMainLooper()).idle();

		// No file was delivered, so the verification fails.
		assertFalse(assertStarted(downloader, ResultActivity.class).getBooleanExtra("result", true));
		assertTrue(downloader.isFinishing());
	}

	@Test
	public void verificationPassesAGoodFileAndFailsAWrongCrc() throws IOException
	{
		writeObb(false);
		launch();
		RanchRunDownloaderActivity good = Robolectric.buildActivity(RanchRunDownloaderActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A file of the expected size with matching CRCs passes and leads to extraction.
		assertStarted(good, UnzipActivity.class);

		// Overwrites the same file, this time with one marker byte changed.
		writeObb(true);
		RanchRunDownloaderActivity bad = Robolectric.buildActivity(RanchRunDownloaderActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(assertStarted(bad, ResultActivity.class).getBooleanExtra("result", true));
	}

	@Test
	public void aDownloaderDestroyedDuringVerificationStartsNothing() throws IOException
	{
		writeObb(false);
		launch();
		List<Runnable> verification = new ArrayList<>();
		// The verification task is queued, not run, so the activity can be destroyed before it
		// finishes.
		ShadowPausedAsyncTask.overrideExecutor(verification::add);
		ActivityController<RanchRunDownloaderActivity> controller = Robolectric.buildActivity(RanchRunDownloaderActivity.class).setup();

		controller.pause().stop().destroy();
		// The verification now runs against a destroyed activity.
		verification.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();

		// The result arrives after destroy and starts no screen.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void alarmRestartsTheServiceOnlyWhileTheFileIsMissing() throws IOException
	{
		launch();
		RanchRunAlarmReciever receiver = new RanchRunAlarmReciever();

		receiver.onReceive(app, new Intent());
		// While the file is missing, the alarm restarts the downloader service.
		assertEquals(RanchRunDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		writeObb(false);
		receiver.onReceive(app, new Intent());
		// Once the file exists, the alarm starts nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void unzipInstallsTheGameForThisVersion() throws IOException
	{
		writeObb(false);
		launch();
		UnzipActivity unzip = Robolectric.buildActivity(UnzipActivity.class).setup().get();
		// Extraction runs off the UI thread, and the idle lets its progress and result posts
		// arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		String assetDir = ExpansionFileManager.Instance().getAssetDir();
		assertEquals(MARKER_CONTENT, read(new File(assetDir, MARKER)));
		// The last of the 300 numbered entries was also extracted.
		assertEquals("entry 299", read(new File(assetDir, "assets/entry299.txt")));
		// 302 of the 604 entries that Settings expects.
		assertEquals("Installing the game: 50%", text(unzip));
		assertTrue(assertStarted(unzip, ResultActivity.class).getBooleanExtra("result", false));
		assertTrue(ExpansionFileManager.isExpansionInstalled());
		assertEquals(assetDir, ExpansionFileManager.getInstallationDir());

		// Once installed, launching goes straight to the game.
		assertEquals(Cheetah.class.getName(), launch().getComponent().getClassName());

		// Raising the package's versionCode makes the install count as stale. The check reports
		// not installed and the installation dir becomes invalid_dir.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertFalse(ExpansionFileManager.isExpansionInstalled());
		assertEquals("invalid_dir", ExpansionFileManager.getInstallationDir());
	}

	@Test
	public void anUnzipErrorIsAFailure() throws IOException
	{
		writeObb(false);
		launch();
		// A folder where an entry's file goes makes writing that entry fail after the marker.
		new File(ExpansionFileManager.Instance().getAssetDir(), "assets/entry5.txt").mkdirs();
		UnzipActivity unzip = Robolectric.buildActivity(UnzipActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// The extraction error is reported as a failed result.
		assertFalse(assertStarted(unzip, ResultActivity.class).getBooleanExtra("result", true));
		// A failed extraction leaves the game not installed.
		assertFalse(ExpansionFileManager.isExpansionInstalled());
	}

	@Test
	public void successWithEnoughRamStartsTheGame()
	{
		// 700 MB starts the game without a warning, while 699 MB below shows one, so the boundary
		// lies between them.
		setTotalRamMb(700);
		ResultActivity result = startResult(true);

		assertStarted(result, Cheetah.class);
		assertTrue(result.isFinishing());
		// The result screen hides the bar and the animation that rides on it.
		assertEquals(View.INVISIBLE, result.findViewById(R.id.progress_bar_foreground).getVisibility());
		assertEquals(View.INVISIBLE, result.findViewById(R.id.animation).getVisibility());
	}

	@Test
	public void successWithLittleRamWarnsFirst()
	{
		setTotalRamMb(699);
		ResultActivity result = startResult(true);
		// With too little RAM nothing starts until the warning is accepted.
		assertNull(shadowOf(result).getNextStartedActivity());

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("I understand", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertStarted(result, Cheetah.class);
	}

	@Test
	public void failureShowsTheErrorAndOkFinishes()
	{
		ResultActivity result = startResult(false);

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Expansion file download failed, please reinstall the game.", shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(result.isFinishing());
		// OK only finishes. The game is never started after a failure.
		assertNull(shadowOf(result).getNextStartedActivity());
	}

	@Test
	public void progressScreenMovesBarAndAnimation()
	{
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ImageView bar = launch.findViewById(R.id.progress_bar_foreground);
		ImageView animation = launch.findViewById(R.id.animation);
		// Saved so the test can check that the animation moves right by exactly the bar's width.
		int leftMarginInit = ((RelativeLayout.LayoutParams) animation.getLayoutParams()).leftMargin;
		// The animation already runs before any progress arrives, while the bar stays hidden.
		assertTrue(((AnimationDrawable) animation.getBackground()).isRunning());
		assertEquals(View.INVISIBLE, bar.getVisibility());

		ExpansionProgress progress = ExpansionProgress.Instance();
		// Download progress counts only while downloading.
		progress.setProgressDownloading(0.9f);
		progress.startUnzip();
		// No download was started, so unzip 0.5 reads as 50% overall.
		progress.setProgressUnzip(0.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertEquals("Installing the game: 50%", text(launch));
		int barWidth = ((BitmapDrawable) bar.getDrawable()).getBitmap().getWidth();
		// The bar's bitmap is cut to the progress fraction of the view's width, allowing 1 pixel
		// for rounding.
		assertEquals(bar.getWidth() / 2, barWidth, 1);
		// The bar is drawn at that width from the left, not stretched to the view's width.
		RectF drawn = new RectF(bar.getDrawable().getBounds());
		bar.getImageMatrix().mapRect(drawn);
		assertEquals(0, drawn.left, 1);
		assertEquals(barWidth, drawn.width(), 1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The animation rides on the bar's right edge.
		assertEquals(leftMarginInit + barWidth, ((RelativeLayout.LayoutParams) animation.getLayoutParams()).leftMargin);

		// After a download, unzipping fills the second half of the bar.
		progress.startDownload();
		progress.setProgressDownloading(1f);
		progress.startUnzip();
		progress.setProgressUnzip(0.4f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// A finished download fills half the bar, and unzip 0.4 fills 0.4 of the other half: 50 +
		// 20 = 70%.
		assertEquals("Installing the game: 70%", text(launch));
	}

	/**
	 * Starts LaunchActivity as Android does and returns the activity it started.
	 */
	private Intent launch()
	{
		// setup runs create, start and resume. The intent returned is null if LaunchActivity
		// started nothing.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		return shadowOf(launch).getNextStartedActivity();
	}

	private ResultActivity startResult(boolean success)
	{
		// LaunchActivity runs first, as it would on a device. DeviceInfo reads its context through
		// LaunchActivity.getAppContext.
		launch();
		Intent intent = new Intent(app, ResultActivity.class).putExtra("result", success);
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	private void setTotalRamMb(long mb)
	{
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// Converts MB to bytes: 700 becomes 734003200, and DeviceInfo.getTotalRAM divides that
		// back to 700.
		memoryInfo.totalMem = mb * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
	}

	private static Intent assertStarted(Activity from, Class<?> activity)
	{
		// If nothing was started this is null and the next line throws. Tests use assertNull
		// directly for that case.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(activity.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(Activity activity)
	{
		return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
	}

	private static String read(File file) throws IOException
	{
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The main expansion file where the downloader puts it: the marker, 300 more entries and a
	 * stored padding entry that brings it to exactly Settings.mainFilesSize bytes. corrupt changes
	 * one byte of the marker, so its CRC no longer matches.
	 */
	private void writeObb(boolean corrupt) throws IOException
	{
		// The main (true) expansion file for version 1, at the path the downloader library would
		// save it to.
		File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1)));
		obb.getParentFile().mkdirs();
		// The first pass already holds an empty padding entry, so the file's length covers every
		// header. The second pass then only adds padding bytes, which gives exactly
		// Settings.mainFilesSize.
		writeZip(obb, 0);
		writeZip(obb, Settings.mainFilesSize - obb.length());
		if (corrupt)
		{
			byte[] head = new byte[4096];
			try (RandomAccessFile file = new RandomAccessFile(obb, "rw"))
			{
				file.readFully(head);
				// ISO-8859-1 maps each byte to one char, so the string index is the byte offset of
				// the marker, which lies within the first 4096 bytes.
				file.seek(new String(head, StandardCharsets.ISO_8859_1).indexOf(MARKER_CONTENT));
				// Overwrites the marker's first byte. The CRC in the headers no longer matches the
				// data.
				file.write('X');
			}
		}
	}

	private static void writeZip(File file, long padding) throws IOException
	{
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			byte[] marker = MARKER_CONTENT.getBytes(StandardCharsets.UTF_8);
			CRC32 crc = new CRC32();
			crc.update(marker);
			// A STORED entry needs its size and CRC before its data, so both are computed from the
			// bytes first.
			zip.putNextEntry(stored(MARKER, marker.length, crc.getValue()));
			zip.write(marker);
			for (int i = 0; i < 300; i++)
			{
				// The numbered entries use the default compression, and the stream works out their
				// sizes and CRCs itself.
				zip.putNextEntry(new ZipEntry("assets/entry" + i + ".txt"));
				zip.write(("entry " + i).getBytes(StandardCharsets.UTF_8));
			}
			byte[] zeros = new byte[1 << 20];
			crc.reset();
			// The CRC of the zero padding is computed in 1 MB chunks, and the same chunks are then
			// written. A padding of 0 skips both loops and gives an empty entry.
			for (long left = padding; left > 0; left -= zeros.length)
			{
				crc.update(zeros, 0, (int) Math.min(left, zeros.length));
			}
			zip.putNextEntry(stored("padding.bin", padding, crc.getValue()));
			for (long left = padding; left > 0; left -= zeros.length)
			{
				zip.write(zeros, 0, (int) Math.min(left, zeros.length));
			}
		}
	}

	private static ZipEntry stored(String name, long size, long crc)
	{
		ZipEntry entry = new ZipEntry(name);
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(size);
		// Stored data is not compressed, so the compressed size equals the size.
		entry.setCompressedSize(size);
		entry.setCrc(crc);
		return entry;
	}
}
