/*
 * Drives MainActivity's static CommonActivity calls under Robolectric and checks what the activity
 * shows, starts and reports. Each test gets a fresh MainActivity from start(), with external
 * storage mounted and System.err redirected into told, so told(call) can find the "game: " lines
 * the activity prints when it calls back into the game. end() restores the stream and stops any
 * loopback server a test opened. The helpers fake platform input (battery and Wi-Fi broadcasts, a
 * back key, an HTTP download) and idle the main looper so that posted UI work has run before each
 * assert.
 */
package com.uc108.mobile.common;

import static com.uc108.mobile.common.CommonActivity.*;
import static com.uc108.mobile.sysc.MainActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.uc108.mobile.sysc.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The game's calls to CommonActivity that only this package reaches, on the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
	/**
	 * Collects everything written to System.err during a test; told(call) searches it as one
	 * string, so a test can reset() it to ignore earlier lines.
	 */
	ByteArrayOutputStream told = new ByteArrayOutputStream();
	/**
	 * Kept so end() can put the real stream back; without that, later test classes would keep
	 * writing into this buffer.
	 */
	PrintStream stderr = System.err;
	MainActivity a;
	HttpServer server;

	@Before
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Autoflush is on so each printed line reaches the buffer before the test reads it.
		System.setErr(new PrintStream(told, true));
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void end() {
		System.setErr(stderr);
		if (server != null) server.stop(0);
	}

	/**
	 * Runs everything posted to the main looper; calls that post their UI work need this before
	 * their views or dialogs can be checked.
	 */
	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	boolean told(String call) {
		return told.toString().contains("game: " + call);
	}

	static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING, DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

	/**
	 * Sends one ACTION_BATTERY_CHANGED per level, all with the same status, idling after each so
	 * the receiver sees them one at a time, in order.
	 */
	void battery(int status, int... levels) {
		for (int l : levels) {
			a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, l).putExtra(BatteryManager.EXTRA_STATUS, status));
			idle();
		}
	}

	/**
	 * Sets the connection info that WifiManager returns, with a fixed RSSI of -50, then broadcasts
	 * the Wi-Fi state so the activity rereads it.
	 */
	void wifi(String bssid, int state) {
		WifiInfo w = ShadowWifiInfo.newInstance();
		shadowOf(w).setBSSID(bssid);
		shadowOf(w).setRssi(-50);
		shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(w);
		a.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		idle();
	}

	WebView web(int id) {
		return (WebView) a.findViewById(id);
	}

	// WebView hands keys to its engine, which Robolectric lacks; the engine gives them to the key listener
	static void backKey(View v) {
		View.OnKeyListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(v, "mListenerInfo"), "mOnKeyListener");
		l.onKey(v, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Returns the resource id the title drawable was made from, which tells which page the browser
	 * overlay is showing.
	 */
	int title() {
		return shadowOf(((ImageView) a.findViewById(R.id.browser_title)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Port 0 lets the system pick a free port, read back for the URL. Every path gets the given
	 * status code and the 7-byte body "APKDATA", so the file name in the URL has no effect on the
	 * reply.
	 */
	String serve(int code) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(code, 7);
			x.getResponseBody().write("APKDATA".getBytes());
			x.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sysc.apk";
	}

	/**
	 * Asks for an update to build 20150700 with the given command; in these tests command 1 gives
	 * a dialog that can be declined and command 2 a forced one.
	 */
	AlertDialog updateNotice(String url, int cmd) {
		updateApk(url, cmd, "com.uc108.mobile.sysc", 20150700);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void version() {
		// The version name, code and VersionInfo parts must all agree with the manifest's
		// 1.0.20150601.
		VersionInfo v = getVersionInfo();
		assertEquals("1.0.20150601", getVersionName());
		assertEquals(1, getVersionCode());
		assertEquals("1.0.20150601", v.MajorVer + "." + v.MinorVer + "." + v.BuildNO);
		// ifUpdate is true until saveLastBuildNo stores that same build for the package, and true
		// again for any higher build, 6 after 5 here.
		assertTrue(ifUpdate("com.example", 5));
		a.saveLastBuildNo("com.example", 5);
		assertFalse(ifUpdate("com.example", 5));
		assertTrue(ifUpdate("com.example", 6));
	}

	@Test
	public void channel() {
		assertEquals(10001, getRecommenderID());
		assertEquals("tcy108", getClientChannelId());
		assertEquals(1, getUpdateType());
	}

	@Test
	public void identity() {
		TelephonyManager t = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(t).setDeviceId("861");
		shadowOf(t).setSubscriberId("460");
		shadowOf(t).setSimSerialNumber("898");
		shadowOf(t).setLine1Number("138");
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		WifiInfo w = ShadowWifiInfo.newInstance();
		shadowOf(w).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(w);
		assertEquals("861 460 898 a1 aa:bb:cc:dd:ee:ff 138", getImei() + " " + getImsi() + " " + getSimSerialNumber() + " "
				+ getSystemId() + " " + getWifi() + " " + getLine1Number());
		assertEquals(a.getSharedPreferences("sysc_an", 0).getString("halluniqueid", null), getHallUniqueID());
		// Two calls must give different values, each 32 lowercase hex digits.
		String u = getMD5UUID();
		assertTrue(u.matches("[0-9a-f]{32}") && !u.equals(getMD5UUID()));
		assertEquals(Build.VERSION.SDK_INT + Build.MODEL + Build.BRAND, getSysVersion() + getPhoneModel() + getPhoneBrand());
	}

	@Test
	public void batteryTellsGameAndToastsWhenLow() {
		// Called before any broadcast arrives.
		getBatteryLevel();
		// Charging at 100 first sets a known starting state for the low-battery thresholds.
		battery(CHARGING, 100);
		battery(DISCHARGING, 25);
		// The game gets the level and the raw status; 3 is BATTERY_STATUS_DISCHARGING.
		assertTrue(told("batteryChangeNotify 25 3"));
		assertEquals("25 3", getBatteryLevel() + " " + getBatteryStatus());
		assertEquals("电量不足30%", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lowBatteryToastsOncePerThresholdAndRearmsWhileCharging() {
		getBatteryLevel();
		battery(CHARGING, 100);
		// Trace: 25 crosses the 30% threshold (first toast), 20 is under the same threshold
		// (none), 9 crosses 10% (second toast), 5 is under it again (none).
		battery(DISCHARGING, 25, 20, 9, 5);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("电量不足10%，请立即连接充电器 ", ShadowToast.getTextOfLatestToast());
		// Charging at 15 rearms only the thresholds below 15, so the next 25 gives no toast and 8
		// gives the third, the 10% warning.
		battery(CHARGING, 15);
		battery(DISCHARGING, 25, 8);
		assertEquals(3, ShadowToast.shownToastCount());
		// Charging at 50 rearms the 30% threshold too, so 25 gives a fourth toast, the 30% text
		// again.
		battery(CHARGING, 50);
		battery(DISCHARGING, 25);
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals("电量不足30%", ShadowToast.getTextOfLatestToast());
	}

	// without an access point the last level is kept
	@Test
	public void wifiBroadcastTellsGame() {
		wifi("01:02:03:04:05:06", WifiManager.WIFI_STATE_ENABLED);
		// Level 4 comes from RSSI -50 and state 3 is WIFI_STATE_ENABLED.
		assertTrue(told("wifiChangeNotify 4 3"));
		assertEquals("4 3", getWifiLevel() + " " + getWifiState());
		wifi(null, WifiManager.WIFI_STATE_DISABLED);
		// State 1 is WIFI_STATE_DISABLED, while the level stays 4.
		assertTrue(told("wifiChangeNotify 4 1"));
	}

	@Test
	public void browserOverlay() {
		showPrivacy("http://127.0.0.1/privacy");
		idle();
		assertEquals("http://127.0.0.1/privacy", shadowOf(web(R.id.webView1)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.browser).getVisibility());
		assertEquals(R.drawable.browser_title_privacy, title());
		a.findViewById(R.id.back_btn).performClick();
		assertNull(a.findViewById(R.id.browser));
		showActive("http://127.0.0.1/active");
		idle();
		assertEquals(R.drawable.browser_title_active, title());
		backKey(web(R.id.webView1));
		assertNull(a.findViewById(R.id.browser));
		showActive("http://127.0.0.1/active");
		hideBrowser();
		idle();
		assertNull(a.findViewById(R.id.browser));
	}

	@Test
	public void webContent() {
		// The content is created at 300 by 200, then loaded with a second URL, and the last URL
		// loaded is the one that counts.
		createNetworkContent("http://127.0.0.1/a", 300, 200);
		loadNetworkContentWithUrl("http://127.0.0.1/b");
		setWebPagePadding(1, 2, 3, 4);
		setWebPagePosition(10, 20);
		showNetWorkProgress(true);
		showWebPageScrollToolBar(false);
		setWebViewTransparent(true);
		showNetworkContent();
		idle();
		View content = a.findViewById(R.id.fl_network);
		WebView wv = web(R.id.wv_network_content);
		assertEquals("http://127.0.0.1/b", shadowOf(wv).getLastLoadedUrl());
		assertEquals(300 * 1000 + 200, content.getLayoutParams().width * 1000 + content.getLayoutParams().height);
		// The offset is added to the padding: left 1 + 10 = 11, top 2 + 20 = 22, right 3 - 10 =
		// -7, bottom 4 - 20 = -16.
		assertEquals("11 22 -7 -16", content.getPaddingLeft() + " " + content.getPaddingTop() + " " + content.getPaddingRight() + " " + content.getPaddingBottom());
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.pb_network_progress).getVisibility());
		assertFalse(wv.isVerticalScrollBarEnabled() || wv.isHorizontalScrollBarEnabled());
		// setWebViewTransparent(true) leaves a background colour of 0, fully transparent.
		assertEquals(0, shadowOf(wv).getBackgroundColor());
		shadowOf(wv).pushEntryToHistory("http://127.0.0.1/1");
		shadowOf(wv).pushEntryToHistory("http://127.0.0.1/2");
		// Clearing history is checked through canGoBack, which must be false even though two
		// entries were pushed.
		clearWebPageHistory();
		// hideWebPage makes the content INVISIBLE, keeping its layout space, while
		// destroyNewtorkContent takes the view out and tells the game nativeGoBack.
		hideWebPage();
		idle();
		assertFalse(wv.canGoBack());
		assertEquals(View.INVISIBLE, content.getVisibility());
		destroyNewtorkContent();
		idle();
		assertNull(a.findViewById(R.id.fl_network));
		assertTrue(told("nativeGoBack"));
	}

	@Test
	public void defaultAndFeedbackContentLoadTheirPages() {
		a.createDefaultNetworkContent();
		idle();
		assertEquals("file:///android_asset/webpages/help/GameRules.html", shadowOf(web(R.id.wv_network_content)).getLastLoadedUrl());
		destroyNewtorkContent();
		createFeedbackNetworkContent("http://127.0.0.1/feedback", 300, 610);
		idle();
		assertEquals("http://127.0.0.1/feedback", shadowOf(web(R.id.wv_network_content)).getLastLoadedUrl());
		// The feedback variant is expected to be 618 high for a requested 610, with no top
		// padding.
		assertEquals(618, a.findViewById(R.id.fl_network).getLayoutParams().height);
		assertEquals(0, a.findViewById(R.id.fl_network).getPaddingTop());
	}

	@Test
	public void payLinkHidesContentAndTellsGame() {
		createNetworkContent("http://127.0.0.1/shop", 300, 200);
		idle();
		WebView wv = web(R.id.wv_network_content);
		// A URL with "#action=pay" is taken over by the client: it hides the content (GONE) and
		// tells the game nativeGoPayLayer.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1/shop#action=pay"));
		assertEquals(View.GONE, a.findViewById(R.id.fl_network).getVisibility());
		assertTrue(told("nativeGoPayLayer"));
		// Any other URL is loaded in the same WebView.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1/next");
		assertEquals("http://127.0.0.1/next", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void goBackUsesHistoryElseDestroysContentAndTellsGame() throws Exception {
		// With no content open, going back goes straight to telling the game.
		newtorkContentGoBack();
		idle();
		assertTrue(told("nativeGoBack"));
		told.reset();
		createNetworkContent("http://127.0.0.1/a", 300, 200);
		idle();
		WebView wv = web(R.id.wv_network_content);
		shadowOf(wv).pushEntryToHistory("http://127.0.0.1/1");
		shadowOf(wv).pushEntryToHistory("http://127.0.0.1/2");
		// With history present, the back key makes the WebView go back once rather than closing
		// the content.
		backKey(wv);
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		newtorkContentGoBack();
		// Removal happens off the test thread, so waitFor polls; it does not fail on timeout,
		// which is why the assert follows.
		waitFor(() -> a.findViewById(R.id.fl_network) == null);
		assertNull(a.findViewById(R.id.fl_network));
		assertTrue(told("nativeGoBack"));
	}

	@Test
	public void feedbackOpensSignedUrl() {
		startFeedback(7, 9, 300, 200);
		idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		// hardsign is the md5 of IMEI, system id and Wi-Fi address joined; sign is the md5 of the
		// user id, hardsign and a salt.
		String hard = md5(getImei() + getSystemId() + getWifi()), url = i.getStringExtra("FEEDBACK_URL");
		assertEquals(feedbackActivity.class.getName(), i.getComponent().getClassName());
		// sysver is the SDK level the tests run under and gamever the version name.
		assertTrue(url, url.startsWith("http://talk.gamehall.example/client/MobileGame.aspx?gameid=7&uid=9&hardsign=" + hard
				+ "&sign=" + md5("9" + hard + "<FEEDBACK_SIGN_SALT>") + "&gamever=1.0.20150601&system=Android&sysver=35"));
		// The feedback activity, started with the same intent, loads that URL into the first child
		// of its content view.
		feedbackActivity f = Robolectric.buildActivity(feedbackActivity.class, i).setup().get();
		WebView wv = (WebView) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void exit() {
		exitTip();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getExitTip(), shadowOf(d).getMessage());
		// Declining closes the dialog and leaves both the activity and the process alone.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing() || a.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
		exitTip();
		idle();
		// Confirming kills the process.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// the platform hands a receiver the Activity that registered it (Robolectric a ContextImpl)
		Intent exit = new Intent(a.getPackageName() + ".ExitListenerReceiver");
		shadowOf(a.getApplication()).getReceiversForIntent(exit).get(0).onReceive(a, exit);
		assertTrue(a.isFinishing());
		// Cleared so the final assert only sees a kill caused by terminateProcess.
		ShadowProcess.clearKilledProcesses();
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		// terminateProcess acts on the newest activity b: it finishes it and kills the process.
		terminateProcess();
		idle();
		assertTrue(b.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void updateDownloadsSavesBuildAndInstalls() throws Exception {
		// Confirming starts a download from the loopback server; waitFor polls until the build
		// number has been saved.
		updateNotice(serve(200), 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ifUpdate("com.uc108.mobile.sysc", 20150700));
		// The download is written to sysc_an.apk in the app's files directory and then handed to
		// the package installer.
		assertEquals("APKDATA", new String(Files.readAllBytes(a.getFileStreamPath("sysc_an.apk").toPath())));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Uri.fromFile(a.getFileStreamPath("sysc_an.apk")), i.getData());
		assertEquals("application/vnd.android.package-archive", i.getType());
	}

	@Test
	public void forcedUpdateCannotBeDeclinedAndFailedDownloadSaysSo() throws Exception {
		String url = serve(404);
		AlertDialog d = updateNotice(url, 1);
		// Even the decline-able notice is cancelable, and declining just closes it.
		assertTrue(shadowOf(d).isCancelable());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		d = updateNotice(url, 2);
		// The forced notice cannot be cancelled and hides its decline button.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server answers 404, so the only outcome is the failure toast; the build is not saved
		// and no installer is started.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(ifUpdate("com.uc108.mobile.sysc", 20150700));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
