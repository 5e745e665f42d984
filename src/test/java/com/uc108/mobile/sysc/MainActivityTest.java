/*
 * Checks MainActivity's static calls the way the game reaches them, each test under Robolectric
 * with a freshly set up activity. start() mounts external storage, points System.err into told so
 * the "game: " lines printed for callbacks can be matched, and keeps the activity controller so
 * lifecycle steps such as pause can be driven. Helpers write files, fake installed packages,
 * networks and pay results, and waitFor polls for work finished off the test thread. Several calls
 * are static, so they act on whichever MainActivity was last launched.
 */
package com.uc108.mobile.sysc;

import static com.uc108.mobile.sysc.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game's activity as the game uses it through its static (JNI) calls. "told" is what the game was told. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ByteArrayOutputStream told = new ByteArrayOutputStream();
	PrintStream stderr = System.err;
	/**
	 * Kept so a test can move the activity through later lifecycle steps, as analytics() does with
	 * pause().
	 */
	ActivityController<MainActivity> c;
	MainActivity a;
	File ext;

	@Before
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.setErr(new PrintStream(told, true));
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		ext = Environment.getExternalStorageDirectory();
	}

	@After
	public void end() {
		System.setErr(stderr);
	}

	/**
	 * Starts another MainActivity, optionally with an intent; its setup work replaces what the
	 * static calls use.
	 */
	static MainActivity launch(Intent i) {
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper between checks. It
	 * returns on timeout without failing, so callers assert again afterwards.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * "sysc_an" is the preferences file where the activity keeps values such as halluniqueid and
	 * buildno.
	 */
	SharedPreferences prefs() {
		return a.getSharedPreferences("sysc_an", 0);
	}

	File file(String name, String text) throws Exception {
		File f = new File(a.getFilesDir(), name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * Registers a package with a launcher activity named package + ".Main", so lookups and launch
	 * intents for it succeed.
	 */
	void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(a.getPackageManager()).installPackage(p);
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(cn);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(cn, f);
	}

	TelephonyManager phone() {
		return (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// Robolectric's NetworkInfo has no type name, which the code reads
	void network(int type, String name) {
		// A null name clears the active network, which the code reports as no connection.
		NetworkInfo n = name == null ? null : ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED);
		if (n != null) ReflectionHelpers.setField(n, "mTypeName", name);
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(n);
	}

	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	void pay(String result) {
		// Request code 10 with a "pay_result" extra is the pay reply; null stands for a reply with
		// no intent at all.
		a.onActivityResult(10, 0, result == null ? null : new Intent().putExtra("pay_result", result));
	}

	@Test
	public void startSavesHallIdMakesDirsAndHidesLoading() throws Exception {
		assertTrue(told.toString().contains("game: nativeHideProgressDialog"));
		// halluniqueid is a millisecond timestamp stored as text, so it cannot be later than now.
		assertTrue(Long.parseLong(prefs().getString("halluniqueid", "")) <= System.currentTimeMillis());
		assertTrue(new File(ext, "tcy/temp/images").isDirectory() && new File(ext, "tcy/temp/splash").isDirectory());
		assertTrue(new File(ext, "tcy/temp/szgq_an.usl").isFile());
		String dir = ext + "/tcy/ScreenShots/com.uc108.mobile.sysc/";
		// The screenshot directory is set off the test thread, so the test polls before asserting.
		waitFor(() -> dir.equals(getSreenShotsDir()));
		assertEquals(dir, getSreenShotsDir());
		assertTrue(new File(dir).isDirectory());
	}

	@Test
	public void updateBonusOnceAfterBuildRise() throws Exception {
		// A saved build below the current 20150601 makes the next launch count as an update.
		prefs().edit().putInt("buildno", 20150518).commit();
		// Makes sure the next launch happens at least 5 ms after the saved hall id.
		Thread.sleep(5);
		launch(null);
		assertTrue(isEnableUpdateBonus());
		// Once set, the bonus is no longer offered.
		setUpdateBonusOK();
		assertFalse(isEnableUpdateBonus());
	}

	@Test
	public void noUpdateBonusOnFirstRunSameBuildOrNewerHallId() throws Exception {
		// First run: no earlier build saved, so no bonus.
		assertFalse(isEnableUpdateBonus());
		Thread.sleep(5);
		launch(null);
		assertFalse(isEnableUpdateBonus());
		// A lower build alone is not enough: with a hall id later than the launch, no bonus is
		// given.
		prefs().edit().putInt("buildno", 1).putString("halluniqueid", "" + (System.currentTimeMillis() + 60000)).commit();
		launch(null);
		assertFalse(isEnableUpdateBonus());
	}

	@Test
	public void wifiNetworkIsType3() {
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		// Codes: Wi-Fi 3, fast mobile such as LTE 2, slow mobile such as EDGE 1, no network 4.
		assertEquals(3, getNetWorkType());
		assertTrue(isNetworkConnected());
	}

	@Test
	public void mobileNetworkFast2Slow1None4() {
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		shadowOf(phone()).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(2, getNetWorkType());
		shadowOf(phone()).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals(1, getNetWorkType());
		network(0, null);
		assertEquals(4, getNetWorkType());
		assertFalse(isNetworkConnected());
	}

	// the screenshot dir is checked in startSavesHallIdMakesDirsAndHidesLoading
	@Test
	public void storagePathsAndFreeSpace() {
		String t = ext + "/tcy/temp/";
		assertEquals(t + "images", getTempDir());
		assertEquals(t, getCommonFilePath());
		assertEquals(t + "szgq_an.usl", getCommonUslPath());
		assertTrue(isSdCardSupported() && isExternalStorageAvaiable());
		// 512 available blocks of ShadowStatFs's 4096 bytes make 2 MiB, so the size is given in
		// megabytes.
		ShadowStatFs.registerStats(ext, 1000, 512, 512);
		assertEquals(2f, getAvailableExternalMemorySize(), 0f);
	}

	@Test
	public void withoutExternalStorageNoPathsAndScreenShotsInFilesDir() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a = launch(null);
		// Without external storage each of the three paths is an empty string.
		assertEquals("", getTempDir() + getCommonFilePath() + getCommonUslPath());
		assertFalse(isSdCardSupported() || isExternalStorageAvaiable());
		// Screenshots then fall back to the app's files directory, under the same relative path.
		String dir = a.getFilesDir() + "/tcy/ScreenShots/com.uc108.mobile.sysc/";
		waitFor(() -> dir.equals(getSreenShotsDir()));
		assertEquals(dir, getSreenShotsDir());
	}

	@Test
	public void patchAppliesBsdiffAndTellsGame() throws Exception {
		File old = file("old", "old game data"), p = new File(a.getFilesDir(), "p"), neu = new File(a.getFilesDir(), "new");
		try (FileOutputStream o = new FileOutputStream(p)) {
			// Builds a bsdiff patch from the old text to the new one with jbsdiff.
			Diff.diff(read(old).getBytes(), "new game data!".getBytes(), o);
		}
		patch(old.getPath(), neu.getPath(), p.getPath());
		// Success is reported as 0 followed by the output path.
		assertTrue(told.toString().contains("game: onPatchFinishedNotify 0 " + neu + "\n"));
		assertEquals("new game data!", read(neu));
	}

	@Test
	public void patchWithMissingFileTellsFailureEvenAfterSuccess() throws Exception {
		File old = file("old", "same"), p = new File(a.getFilesDir(), "p");
		try (FileOutputStream o = new FileOutputStream(p)) {
			Diff.diff(read(old).getBytes(), "same".getBytes(), o);
		}
		// A first, successful patch is run so the test can show that the failure below is still
		// reported.
		patch(old.getPath(), a.getFilesDir() + "/new", p.getPath());
		told.reset();
		patch(old.getPath(), a.getFilesDir() + "/new", a.getFilesDir() + "/missing");
		// A missing patch file gives exactly -1 and an empty path, with no trace of the earlier
		// success.
		assertEquals("game: onPatchFinishedNotify -1 \n", told.toString());
	}

	@Test
	public void fileHelpers() throws Exception {
		File src = file("a", "data"), b = new File(a.getFilesDir(), "b"), d = new File(a.getFilesDir(), "d");
		assertTrue(copyFile(src.getPath(), b.getPath()));
		assertEquals("data", read(b));
		assertTrue(rename(b.getPath(), d.getPath()) && IsFileExists(d.getPath()) && !IsFileExists(b.getPath()));
		assertFalse(isSystemPackage());
		assertEquals(a.getApplicationInfo().publicSourceDir, getCurrentPackageDir());
		// onCopyOldPackage copies the installed APK, found at publicSourceDir, to the given path.
		assertTrue(onCopyOldPackage(b.getPath()));
		assertEquals(new File(getCurrentPackageDir()).length(), b.length());
		// initallApk starts the package installer on the file.
		assertTrue(initallApk(d.getPath()));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Uri.fromFile(d), i.getData());
		assertEquals("application/vnd.android.package-archive", i.getType());
	}

	@Test
	public void fileHelpersFailOnMissingOrEmptyPaths() {
		String m = a.getFilesDir() + "/missing";
		// Every helper returns false on a missing source or an empty path, and none of them
		// throws.
		assertFalse(copyFile(m, m + "2") || rename(m, m + "2") || rename("", m) || IsFileExists("") || IsFileExists(m));
		assertFalse(onCopyOldPackage("") || initallApk(m));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void otherApps() {
		install("com.example.app");
		install("com.uc108.mobile.gamecenter");
		assertTrue(isInstalled("com.example.app") && isAppInstalled("com.example.app"));
		openBrowser("http://127.0.0.1/page");
		openApk("com.example.app");
		startGameCenter(5, 6);
		// Work that startGameCenter posts needs the idle before its intent can be checked.
		ShadowLooper.idleMainLooper();
		Intent g = shadowOf(a).getNextStartedActivity();
		assertEquals("com.uc108.mobile.gamecenter", g.getComponent().getPackageName());
		// The user id and promoter are passed as int extras named "userid" and "promoter".
		assertEquals("5 6", g.getIntExtra("userid", 0) + " " + g.getIntExtra("promoter", 0));
		assertEquals("com.example.app", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(Uri.parse("http://127.0.0.1/page"), shadowOf(a).getNextStartedActivity().getData());
		// The OPEAPK_INSIDE action carries a user name and password that the activity keeps for
		// insideName and insidePwd.
		launch(new Intent("OPEAPK_INSIDE").putExtra("Inside_name", "user").putExtra("Inside_pwd", "pw"));
		assertEquals("user/pw", insideName() + "/" + insidePwd());
	}

	@Test
	public void appsNotInstalledSaySo() {
		assertFalse(isInstalled("com.example.none") || isAppInstalled("com.example.none"));
		openApk("com.example.none");
		openApkInside("com.example.none", "user", "pw");
		startGameCenter(5, 6);
		ShadowLooper.idleMainLooper();
		// Each of the three calls shows the same not-installed toast and starts nothing.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void screenBrightness() {
		Settings.System.putInt(a.getContentResolver(), "screen_brightness", 40);
		assertEquals(40, getScreenBrightness());
		// The new brightness is applied through a posted task, hence the idle before reading it
		// back.
		setScreenBrightness(102);
		ShadowLooper.idleMainLooper();
		assertEquals(102, getScreenBrightness());
	}

	// legacy graphics: a character is 1 wide, getTextWidths gives 0
	@Test
	public void textMeasures() {
		float w = measureText("ab", "Arial", 20);
		assertTrue(w > 0 && measureText("abcd", "fonts/missing.ttf", 20) > w);
		// getTextWidth, given w as its limit, never returns more than w here.
		assertTrue(getTextWidth("abcd", "Arial", 20, w) <= w);
	}

	@Test
	public void unionPaySuccessReachesIAPUppay() {
		pay("success");
		// "success" is logged under the IAPUppay tag as payResult 0.
		assertTrue(logs("IAPUppay").get(0).startsWith("payResult 0 "));
	}

	@Test
	public void unionPayFailCancelAndNullResult() {
		pay("fail");
		pay("cancel");
		pay(null);
		// Other request codes, with no extras or without a pay result, log nothing.
		a.onActivityResult(104, -1, new Intent()); // other results: no extras, or no pay result
		a.onActivityResult(104, -1, new Intent().putExtra("x", 1));
		List<String> l = logs("IAPUppay");
		assertEquals(2, l.size());
		// "fail" maps to 1 and "cancel" to 2; the null reply logs nothing, so only two lines are
		// logged.
		assertTrue(l.get(0).startsWith("payResult 1 ") && l.get(1).startsWith("payResult 2 "));
	}

	@Test
	public void analytics() {
		a.logEvent("win");
		c.pause();
		// The analytics calls are logged under MobclickAgent in call order: resume during setup,
		// the event, then the pause.
		assertEquals("[onResume " + MainActivity.class.getName() + ", onEvent win, onPause " + MainActivity.class.getName() + "]", logs("MobclickAgent").toString());
	}

	@Test
	public void payParamsAndHashes() {
		// Parameters are sorted by name, URL-decoded ("%E4%B8%AD" to 中, "+" to a space) and
		// dropped when empty, so c= disappears.
		assertEquals("a=1&b=x y&d=中", makePayParams("http://127.0.0.1/pay?d=%E4%B8%AD&b=x+y&c=&a=1"));
		// md5 and MD5 both give lowercase hex; "abc" is the standard MD5 test vector.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5("abc"));
		// A null input gives an empty string rather than an exception.
		assertEquals("", MD5(null));
	}

	@Test
	public void environment() {
		assertFalse(isSimulator());
		// In the default Robolectric setup the carrier id is -1.
		assertEquals(-1, getMobileCarriersID());
		assertFalse(isWeChatInstalled());
		// isWeChatInstalled becomes true once the "com.tencent.mm" package is installed.
		install("com.tencent.mm");
		assertTrue(isWeChatInstalled());
		shadowOf(phone()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(isSimCardSupported());
		shadowOf(phone()).setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(isSimCardSupported());
		// Installing this package is enough for isSimulator to report true.
		install("org.appanalysis");
		assertTrue(isSimulator());
	}
}
