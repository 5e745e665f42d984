/*
 * Hosts the Cocos2d-x game as an Android activity and gives native game code a wide set of static
 * bridge methods, all reached through the shared s_Instance reference. Calls that touch views are
 * sent with runOnUiThread to private underscore-prefixed twins. Results go back to the engine
 * through native notify methods, posted with runOnGLThread. Battery and Wi-Fi receivers registered
 * in onResume cache their readings in static fields that the engine can poll or is told about.
 * Embedded web content is guarded by static creating, destroying and created flags so that
 * creation, loading and teardown do not overlap.
 */
package com.uc108.mobile.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.ShareSDKUtils;

import com.patcher.PatcherUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.uc108.mobile.anti.Utilities;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * Lint's JavaScript warning is suppressed for the whole class because both the browser view and
 * the network content view call setJavaScriptEnabled(true).
 */
@SuppressLint("SetJavaScriptEnabled")
public class CommonActivity extends Cocos2dxActivity
{

	/**
	 * Log tag used by the layout listener and by font loading errors.
	 */
	private final static String TAG = "CommonActivity";
	
	/**
	 * Assigned in onCreate; every static bridge method dereferences it, so calling any of them
	 * before onCreate has run throws a NullPointerException.
	 */
	public static CommonActivity s_Instance;
	/**
	 * Runs once when the class is initialized, so the native library is loaded before any of the
	 * native methods declared at the end of the class can be called.
	 */
	static
	{
		System.loadLibrary("game");
	}
	
	/* fake method, overrided in subclass*/
	private final static String COMMON_FILE = "szgq_an.usl";
	/**
	 * Returns an empty name here; onCreate passes whatever a subclass returns to deleteFile, which
	 * removes that private file on every start.
	 */
	public String getSaveFileName()
	{
		return "";
	}
	/**
	 * Names the SharedPreferences file that holds halluniqueid and the per-package last_build
	 * keys; getHallUniqueID also uses it as the fallback value.
	 */
	public String getSharedName()
	{
		return "";
	}
	/**
	 * Message text for the dialog built by _exitTip; the two getters below supply its button
	 * labels.
	 */
	public String getExitTip()
	{
		return "";
	}
	public String getExitOk()
	{
		return getString(R.string.ok);
	}
	public String getExitCancel()
	{
		return getString(R.string.cancel);
	}
	/**
	 * No-op hook, invoked when the engine calls the static notifySignup.
	 */
	public void notifyWhenSignup()
	{
	}
	
	/**
	 * Read once in onCreate from PackageUtils and returned to the engine by getRecommenderID.
	 */
	private int m_RecommenderID = 0; 
	private String m_ClientChannelId = null; 
	/**
	 * Read in onCreate alongside the recommender id and returned by getUpdateType.
	 */
	private int m_nUpdateType = 0;
	private boolean m_NeedLocation = false;	

	/**
	 * Created in onCreate; getImei, getImsi, getSimSerialNumber, getSystemId, getWifi and
	 * getLine1Number all delegate to it.
	 */
	private Identification m_Identification;

	private static final int SNS_WEIXIN = 0;
	private static final int SNS_WEIXIN_TIMELINE = 1;
	private static final int SNS_QQ = 2;
	private static final int SNS_QZONE = 3;
	private static final int SNS_SINA_WEIBO = 4;
	private static final int SNS_QQ_WEIBO = 5;
	private static final int SNS_SMS = 6;
	private static final String SNS_TITLE = "SNS_TITLE";
	private static final String SNS_CONTENT = "SNS_CONTENT";
	private static final String SNS_IMAGE_URI = "SNS_IMAGE_URI";
	private static final String SNS_LINK_URL = "SNS_LINK_URL";
	private Hashtable<String, String> m_ShareInfo;
	private int m_ShareMediaType;
	private Hashtable<Integer, String> m_SnsMap;

	/**
	 * Holds EXTRA_LEVEL from the last battery broadcast. It starts at 100, so the low-battery
	 * checks cannot fire before the first real reading.
	 */
	private static int s_nBatteryLevel = 100;
	private static int s_nBatteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

	/**
	 * Signal bucket from WifiManager.calculateSignalLevel with 5 levels, so it stays within 0..4.
	 * It keeps its last value while no access point is connected.
	 */
	private static int s_nWifiLevel = 0;
	private static int s_nWifiState = WifiManager.WIFI_STATE_UNKNOWN;

	// block condition
	private static int s_nRemindFirst = 30;
	/**
	 * Together with s_nRemindFirst (30) this splits the level into three bands: 30 and above, 10
	 * to 29, and below 10.
	 */
	private static int s_nRemindSecond = 10;
	/**
	 * Latches that make each low-battery toast show once per drop into its band, until charging
	 * resets them.
	 */
	private static boolean s_bRemindFirst = false;
	private static boolean s_bRemindSecond = false;
	/**
	 * Becomes true the first time the engine calls getBatteryLevel; toastBatteryInfo does nothing
	 * until then.
	 */
	private static boolean s_bStartGame = false;
	/**
	 * Shared by both web views: _showBrowser and the network content's progress callback read it,
	 * and _showNetWorkProgress writes it.
	 */
	private static boolean s_bProgressVisible = false;

	/**
	 * Stays -1 when patch finds either input file missing or the patcher throws; otherwise it
	 * holds PatcherUtils.patcher's return value.
	 */
	private static int s_nPatchResult = -1;
	/**
	 * Set to the new package path only when the patch result is 0, and left empty otherwise.
	 */
	private static String s_strPatchPath = "";

	// network content status
	public static boolean s_firstTimeLaunchWebView = true;
	/**
	 * True while _createNetworkContent runs; the back-navigation timer in _newtorkContentGoBack
	 * polls it and waits until it is false before tearing down.
	 */
	public static boolean s_isCreatingNetworkContent = false;
	/**
	 * Set before a teardown is posted and cleared on the GL thread after nativeGoBack; while it is
	 * true, create and load requests return at once.
	 */
	public static boolean s_isDestoryingNetworkContent = false;
	/**
	 * Set at the end of a successful create and cleared at the start of teardown;
	 * _loadNetworkContentWithUrl refuses to load without it.
	 */
	public static boolean s_isNetworkContentCreated = false;
	/**
	 * The size given to the first create after a reset is remembered here, and
	 * createDefaultNetworkContent reuses it.
	 */
	public static int s_width = 0;
	public static int s_height = 0;

	/**
	 * Root view inflated from the network_content layout, not the WebView inside it. Its null
	 * state decides which path _newtorkContentGoBack takes, and the padding methods adjust this
	 * root.
	 */
	View m_WebView;

	/**
	 * Queried by onComplete for the status and local URI of the tracked download.
	 */
	DownloadManager manager;
	/**
	 * Id of the download to watch; onComplete ignores completion broadcasts that carry any other
	 * id.
	 */
	private long mDownloadReference = 0;

	// installs the apk once the tracked download has completed
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		// A download that finished with a status other than STATUS_SUCCESSFUL is ignored. A
		// successful one opens its file with the package-archive MIME type; FLAG_ACTIVITY_NEW_TASK
		// is added so the installer starts as its own task.
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (mDownloadReference == reference) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(reference);
				Cursor c = manager.query(query);
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
						String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Intent installIntent = new Intent();
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setAction(Intent.ACTION_VIEW);
						installIntent.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
						startActivity(installIntent);
					}
				}
			}
		}
	};

	/**
	 * One-shot listener that runs after the first global layout: it forces landscape, tells the
	 * engine to hide its progress dialog, and then unregisters itself.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Log.v(TAG, "onGlobalLayout");
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			nativeHideProgressDialog();
			View rootView = findViewById(android.R.id.content).getRootView();
			ViewTreeObserver vto = rootView.getViewTreeObserver();
			// Removing the listener here keeps later layout passes, such as the soft keyboard
			// resizing the window, from hiding the dialog or resetting the orientation again.
			vto.removeGlobalOnLayoutListener(CommonActivity.this.globalLayoutListener);
		}
	};
	
	
	/**
	 * Besides returning the cached level, this marks that game loading has begun, which turns on
	 * the low-battery toasts.
	 */
	static int getBatteryLevel(){
		s_bStartGame = true;
		return s_nBatteryLevel;
	}
	
	static int getBatteryStatus(){
		return s_nBatteryStatus;
	}
	
	static int getWifiLevel(){
		return s_nWifiLevel;
	}
	
	static int getWifiState(){
		return s_nWifiState;
	}
	
	private ExitListenerReceiver exitReceiver = null;
	/**
	 * Finishes the activity it was registered with. The context given to a dynamically registered
	 * receiver is that activity, so the cast holds.
	 */
	class ExitListenerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			((Activity) context).finish();
		}
	}

	/**
	 * The action is the package name followed by ".ExitListenerReceiver", so any broadcast with
	 * that action closes this activity. It is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private void RegListener() {
		exitReceiver = new ExitListenerReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(getPackageName() + ".ExitListenerReceiver");
		registerReceiver(exitReceiver, intentfilter);
	}

	private void UnRegListener() {
		unregisterReceiver(exitReceiver);
	}

	/**
	 * Filled only when this activity is launched with action OPEAPK_INSIDE, the action
	 * openApkInside puts on the launch intent it sends; otherwise both stay null.
	 */
	private String insideName;
	private String insidePwd;
    
    /**
     * Order matters here. s_Instance must be set before whiteBgView is built through it, and
     * checkExternalStorage must run before makeTempDir because makeTempDir reads the writable flag
     * it sets.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		// The listener is attached before the first layout pass, so its one-shot work runs as soon
		// as the game view is laid out.
		findViewById(android.R.id.content).getRootView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		
		// Keeps the soft keyboard hidden at start and lets the window resize when it does appear.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		RegListener();
		
		PluginWrapper.init(this);
		// The plugin wrapper gets the activity first and then the GL surface view that
		// super.onCreate has already created.
		PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());		
		
		/*
		 * ShareSDK - prepare
		 */
		ShareSDKUtils.prepare();
		
		String umengChannel = PackageUtils.getUmengChannel(this);
		AnalyticsConfig.setChannel(umengChannel);
				
		s_Instance = this;

		// Sets mExternalStorageWriteable, which makeTempDir and the path getters use to decide
		// whether to touch external storage at all.
		checkExternalStorage();
		makeTempDir();

		// store recommender id
		m_RecommenderID = Integer.valueOf(PackageUtils.getTcyRecommender(this));
		// The update type is read at the same time as the recommender id and the channel, and none
		// of them changes for the life of the activity.
		m_nUpdateType = Integer.valueOf(PackageUtils.getTcyUpdateType(this));
		m_ClientChannelId = PackageUtils.getTcyChannel(this);
		
		m_Identification = new Identification(this);
		
		deleteFile(getSaveFileName());

		// On the first run the current time in milliseconds is stored as text under halluniqueid,
		// and later runs keep that same value for getHallUniqueID.
		String halluniqueid = getSharedPreferences(getSharedName(), MODE_PRIVATE).getString("halluniqueid", "");
		if (halluniqueid.length() == 0) {
			getSharedPreferences(getSharedName(), MODE_PRIVATE).edit()
			.putString("halluniqueid", String.valueOf(System.currentTimeMillis()))
			.commit();
		}

		// A full-screen white view is added to the decor view above the content and starts out
		// GONE.
		whiteBgView = new View(s_Instance);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		whiteBgView.setLayoutParams(lp);
		whiteBgView.setBackgroundColor(Color.WHITE);
		ViewGroup vg = (ViewGroup) s_Instance.getWindow().getDecorView();
		vg.addView(whiteBgView);
		whiteBgView.setVisibility(View.GONE);

		// check in inside
		Intent intent = getIntent();
		// A launch from openApkInside carries action OPEAPK_INSIDE with the Inside_name and
		// Inside_pwd extras, and only that kind of launch fills insideName and insidePwd.
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("OPEAPK_INSIDE")) {
			s_Instance.insideName = intent.getStringExtra("Inside_name");
			s_Instance.insidePwd = intent.getStringExtra("Inside_pwd");
		}
	}
    
    
	// get battery inforamtion 
	private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the level and the status are stored. The status, health and plug-type switches
			// that follow have no effect on the result.
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) 
			{

				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int pluggedType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					break;
				default:
					break;
				}

				switch (health) {
				case BatteryManager.BATTERY_HEALTH_COLD:
					break;
				case BatteryManager.BATTERY_HEALTH_DEAD:
					break;
				case BatteryManager.BATTERY_HEALTH_GOOD:
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					break;
				case BatteryManager.BATTERY_HEALTH_UNKNOWN:
					break;
				case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					break;
				default:
					break;
				}

				switch (pluggedType) {
				case BatteryManager.BATTERY_PLUGGED_AC:
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					break;
				case BatteryManager.BATTERY_PLUGGED_WIRELESS:
					break;
				default:
					break;
				}
				
				// The cached values are written before the GL runnable is posted. The runnable
				// reads the static fields when it runs, so it may already see a newer reading.
				s_nBatteryLevel = level;
				s_nBatteryStatus = status;

				s_Instance.runOnGLThread(new Runnable() {

					@Override
					public void run() {

						batteryChangeNotify(s_nBatteryLevel, s_nBatteryStatus);
					}
				});
				
				// Runs on the thread that delivered the broadcast, right after the GL notification
				// has been posted.
				toastBatteryInfo(s_nBatteryLevel, s_nBatteryStatus);

			}
		}

	};
	
	

	/**
	 * Updates the cached Wi-Fi state on every state change. The level is updated only while a
	 * BSSID is present, and the engine is notified on the GL thread.
	 */
	public BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// Defaults to 0 when the extra is missing.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo();
				// the last level is kept while no access point is connected
				if (info.getBSSID() != null) {
					// Turns the raw RSSI in dBm into one of 5 buckets, 0 to 4, which the engine
					// gets as the Wi-Fi level.
					int strength = WifiManager.calculateSignalLevel(
							info.getRssi(), 5);
					s_nWifiLevel = strength;
				}
				s_nWifiState = wifiState;
				
				// call local methods to notify wifi changes immediately
				s_Instance.runOnGLThread(new Runnable() {					
					@Override
					public void run() {

						wifiChangeNotify(s_nWifiLevel, s_nWifiState);
					}
				});
			}
		}

	};

	View whiteBgView;
	/**
	 * Landscape is requested before super.onResume so the game resumes in its expected
	 * orientation. ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers
	 * the current battery state at once.
	 */
	@Override
	protected void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
		
		IntentFilter filterBatteryChanged = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBatteryReceiver, filterBatteryChanged);
		
		IntentFilter filterWifiChanged = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mWifiReceiver, filterWifiChanged);
		
		/*
		 * umeng统计 - start & end 都需要包含在onResume/onPause中
		 */
		MobclickAgent.onResume(this);
		
		// The pay plugin class is looked up by name, so this works whether or not it is packaged.
		// wechatPayFinished is called as a static method, and a missing class or method is only
		// logged.
		try {
			Class<?> clas = Class.forName("org.cocos2dx.plugin.IAPWeChatpay");
			Method method = clas.getMethod("wechatPayFinished");
			method.invoke(clas);
        } catch (Exception e) {
        	Log.e("IAPWeChatpay", "", e);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Both receivers registered in onResume are removed here, and an exception from
		// unregistering is swallowed.
		try{
			unregisterReceiver(mBatteryReceiver);
			unregisterReceiver(mWifiReceiver);
		}catch (Exception e) {
			
		}
		
		/*
		 * umeng统计 - start & end 都需要包含在onResume/onPause中
		 */
		MobclickAgent.onPause(this);
	}


	/**
	 * Stores the build under the key packageName + "last_build"; ifUpdate compares against the
	 * same key.
	 */
	public void saveLastBuildNo(String packageName, int curBuild)
	{
		getSharedPreferences(getSharedName(), MODE_PRIVATE).edit()
				.putInt(packageName + "last_build", curBuild).commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with RegListener in onCreate.
		UnRegListener();
	}
	
	/*
	 * [s_bStartGame] toast only after game loading has begun
	 * [s_bRemindFirst] toast once when battery is less than s_nRemindFirst percent
	 * [s_bRemindSecond] toast again once when battery is less than s_nRemindSecond percent
	 * */
	static void toastBatteryInfo(int nBatteryLevel, int nBatteryStatus){

		// Example, not charging: level 29 shows the "under 30%" toast once and sets the first
		// latch; level 9 shows the "under 10%" toast once. Charging at 15 sets first=true and
		// second=false, so a later drop below 10 warns again while 10 to 29 stays quiet. Charging
		// at 30 or more clears both latches.
		if( s_bStartGame ){
			// While charging no toast is shown; only the latches are reset, depending on which
			// band the level is in.
			if( BatteryManager.BATTERY_STATUS_CHARGING == nBatteryStatus ){
				if( nBatteryLevel >= s_nRemindFirst ){
					s_bRemindFirst = false;
					s_bRemindSecond = false;
				}else if( nBatteryLevel >= s_nRemindSecond ){
					s_bRemindFirst = true;
					s_bRemindSecond = false;
				}
			}else{
				// Below the second threshold the first latch is forced on as well, so climbing
				// back into 10 to 29 without charging does not repeat the 30% toast.
				if( nBatteryLevel < s_nRemindSecond){
					s_bRemindFirst = true;
					if( false == s_bRemindSecond ){
						s_bRemindSecond = true;
						// The doubled %% prints a literal percent sign after the threshold number.
						toastOnCenter( String.format("电量不足%d%%，请立即连接充电器 ",s_nRemindSecond) );
					}
				}else if( nBatteryLevel < s_nRemindFirst ){
					// Clearing the second latch here lets a later fall below 10 warn again after
					// the level has recovered into 10 to 29.
					s_bRemindSecond = false;
					if( false == s_bRemindFirst ){
						s_bRemindFirst = true;
						toastOnCenter( String.format("电量不足%d%%",s_nRemindFirst) );
					}
				}
			}
		}
	}

	/**
	 * A long toast centred on the screen, built on s_Instance.
	 */
	static void toastOnCenter(String toasting)
	{
		Toast toast = Toast.makeText(s_Instance, toasting, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
	}
	
	/**
	 * COMMON_TEMP_DIR ends with a slash, so getCommonUslPath can append COMMON_FILE to it
	 * directly.
	 */
	private static final String COMMON_TEMP_DIR = "/tcy/temp/";
	private static final String COMMON_TEMP_IMAGE_DIR = "/tcy/temp/images";
	private static final String COMMON_TEMP_SPLASH_DIR = "/tcy/temp/splash";
	

	/**
	 * File.mkdir creates only one level, so /tcy is made before /tcy/temp, and both come before
	 * the file and the images and splash subfolders. Nothing is created when storage is not
	 * writable.
	 */
	private void makeTempDir(){
		String path = Environment.getExternalStorageDirectory().getPath() + "/tcy";
		if (mExternalStorageWriteable) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			path += "/temp";
			file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			// An empty file is created under /tcy/temp if it is missing; getCommonUslPath returns
			// this same path.
			path += "/" + COMMON_FILE;
			file = new File(path);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			path = Environment.getExternalStorageDirectory().getPath()
					+ COMMON_TEMP_IMAGE_DIR;
			file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			
			path = Environment.getExternalStorageDirectory().getPath()
					+ COMMON_TEMP_SPLASH_DIR + "/";
			file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
		}
	}

	
	// ======================== view hit ===========================
	// ONLY use show_privacy/show_active
	private void _showBrowser(final int hitType, final String hitUrl){
		// The browser layout is inflated and its key and back-button listeners are attached only
		// when no webView1 exists. _hideBrowser removes that view, so the next call inflates it
		// again.
		WebView wv = (WebView) findViewById(R.id.webView1);		

		if(null==wv){
			final View view = LayoutInflater.from(this).inflate(R.layout.browser, null);
			FrameLayout frameLayout = (FrameLayout)findViewById(android.R.id.content).getRootView();
			frameLayout.addView(view);			
			wv = (WebView) findViewById(R.id.webView1);	
			// The hardware back key closes the browser instead of reaching the game.
			wv.setOnKeyListener( new View.OnKeyListener() {	 	
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
					if(keyCode == KeyEvent.KEYCODE_BACK ){
						_hideBrowser();
						return true;
					}
					return false;
				}			
			});
			
			ImageView back = (ImageView)findViewById(R.id.back_btn);
			// The back button hides and removes the browser; for SHOW_TALK it first tells the
			// engine that feedback was closed.
			back.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.browser).setVisibility(View.GONE);
					if(hitType == SHOW_TALK){
						nativeFeedBackNotify();
					}
					_hideBrowser();
				}
			});		
		}
											
		wv.clearView();
		wv.requestFocus();
		
		findViewById(R.id.browser).setVisibility(View.VISIBLE);
		// The progress bar starts out visible or gone according to the shared flag set through
		// showNetWorkProgress.
		if(s_bProgressVisible)
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
		
		ImageView title = (ImageView)findViewById(R.id.browser_title);
		// The title image is chosen from hitType: active, privacy, or the feedback image for any
		// other value.
		if(hitType == SHOW_ACTIVE)
		{
			title.setImageResource(R.drawable.browser_title_active);
		}
		else if(hitType == SHOW_PRIVACY)
		{
			title.setImageResource(R.drawable.browser_title_privacy);
		}
		else
		{
			title.setImageResource(R.drawable.user_feedback);
		}

		final WebView webView = wv;			
		// Posting the load makes it run after this method returns, so the settings and clients set
		// below are already in place when loading starts.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.stopLoading();
				webView.clearView();
				
				webView.loadUrl(hitUrl);
			}
		});
		

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUserAgentString("Chrome");
		
		
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// tel: links open the dialer, and http and https links are reloaded in this same view.
		// Because true is always returned, links with any other scheme are dropped.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				}else{					
					if (url.startsWith("http:") || url.startsWith("https:") )
					{
						view.stopLoading();
						view.clearView();
						view.loadUrl(url);
					}
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			}
		});
		
		wv.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public void onProgressChanged(WebView view, int progress) {
		    	if(progress == 100)
		    	{
		    		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		    	}
		    }
		  });
	}

    /*
     * go back in the network content, or destroy it and return to the cocos2dx scene
     */
    private void _newtorkContentGoBack(){

    	// With no content root there is nothing to navigate: the frame is removed and the engine
    	// is told to go back, and the destroying flag is cleared on the GL thread afterwards.
    	if (m_WebView == null){
    		Log.d("webview", "m_WebView is null , then go back directly");
    		destroyNetworkFrameLayout();
    		runOnGLThread(new Runnable() {
				@Override
				public void run()
				{
					nativeGoBack();
					Log.d("webview", "nativeGoBack");
					s_isDestoryingNetworkContent = false;
				}
    		}); 
    		Log.d("webview", "native go back");
    	}else{
			// The view is stopped and cleared before deciding, then either steps back in its
			// history or, when there is no history or no view, leaves the content.
			WebView wv = null;
			boolean onBack = false;
			wv = (WebView) findViewById(R.id.wv_network_content);
			if( wv != null ){
				wv.stopLoading();
				wv.clearView();
				wv.clearAnimation();
				wv.removeAllViews();
			}
    		if (null == wv)
	    	{
    			onBack = true;
	    	}else{
	    		if (wv.canGoBack())
	    		{
	    			wv.goBack();
	    		}else{
	    			onBack = true;
	    		}
	    	}
	    	
	    	if (onBack){    		
	    		// wait until no network content is being created before destroying it
	    		Timer timer = new Timer();
	    		// Polls every 100 ms on the Timer's own thread, first after 100 ms, until no
	    		// create is in progress. It then starts the teardown and cancels both the task and
	    		// the timer so the timer thread ends.
	    		TimerTask timerTask = new TimerTask() {
	    	        public void run() {
	    	        	if( !s_isCreatingNetworkContent ){
		    	        	s_isDestoryingNetworkContent = true;
		    	        	
	    	        		destroyNewtorkContent();
	    	                cancel();
	    	                timer.cancel();
	    	        	}
	    	        }
	    		};
	    		timer.scheduleAtFixedRate(timerTask, 100, 100);
	    		
	    	}
    	}
    }
    
    private void _showNetworkContent(){    	    	
		FrameLayout flNetwork = (FrameLayout) findViewById(R.id.fl_network);
    	if( flNetwork != null ){
    		flNetwork.setVisibility(View.VISIBLE);
    	}
    }
	
    /**
     * Shifts the content by adding the offset to the left and top padding and subtracting it from
     * the right and bottom. Example: padding 0,0,0,0 moved by (20,10) becomes 20,10,-20,-10.
     * Repeated calls add up.
     */
    private void _setWebPagePosition(int posX,int posY){
    	if(m_WebView != null){
    		m_WebView.setPadding(m_WebView.getPaddingLeft()+posX, m_WebView.getPaddingTop()+posY, m_WebView.getPaddingRight()-posX, m_WebView.getPaddingBottom()-posY);
    	}
    }
    
    /**
     * Replaces all four paddings of the content root; unlike _setWebPagePosition it does not add
     * to the previous values.
     */
    private void _setWebPagePadding(int l,int t,int r,int b){
    	if(m_WebView != null){
    		m_WebView.setPadding(l, t, r, b);
    	}
    }
	
	/**
	 * Entry point for the engine; the work is done on the UI thread.
	 */
	static void createFeedbackNetworkContent(final String feedbackUrl,final int width,final int height){
		
	    s_Instance.runOnUiThread( new Runnable() {
			
		    @Override
			public void run() {
		    	s_Instance._createFeedbackNetworkContent(feedbackUrl, width, height);
			}
		});
		
	}
    private void _createFeedbackNetworkContent(String feedbackUrl,int width,int height)
    {											
		// The height is increased by height*8/610 with integer division. Example: 610 becomes 618
		// and 300 becomes 303 (2400/610 = 3). Any offset left by earlier positioning is then
		// cleared with zero padding.
		int ratio = 610;
		
		_createNetworkContent(feedbackUrl,width,height * 8/ratio + height);
    	
    	_setWebPagePadding(0,0,0,0);
    }
    
    /**
     * Loads the bundled rules page at the last remembered size. The first-launch flag is set again
     * after the create, so the next create records a new size.
     */
    public void createDefaultNetworkContent(){
		s_Instance.runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				s_Instance._createNetworkContent( "file:///android_asset/webpages/help/GameRules.html",
						s_width, s_height);
				s_firstTimeLaunchWebView = true;
			}
		});
    }
	
    private void _createNetworkContent(final String url,final int width,final int height){
    	//	skip creating while destroying happens
		if( s_isDestoryingNetworkContent )
			return;
		// Stays true until the end of this method, so the back-navigation timer waits for a create
		// that is in progress.
		s_isCreatingNetworkContent = true;
		
		// Only the first create after a reset records its size; later creates with other sizes do
		// not change s_width and s_height.
		if( s_firstTimeLaunchWebView )
		{
			s_width = width;
			s_height = height;
			s_firstTimeLaunchWebView = false;
		}

		// The content layout is inflated only if fl_network is not already attached. It is added
		// to the root frame at the requested size with bottom gravity.
		FrameLayout flNetwork = (FrameLayout) findViewById(R.id.fl_network);
    	WebView wv = null;
    	if(null == flNetwork){
    		
    		final View view = LayoutInflater.from(this).inflate(R.layout.network_content, null);
			FrameLayout frameLayout = (FrameLayout)findViewById(android.R.id.content).getRootView();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height);
			params.gravity = Gravity.BOTTOM;
			frameLayout.addView(view,params);

			m_WebView = view;
    		
    		wv = (WebView) findViewById(R.id.wv_network_content);		
			// The back key goes back inside the content while the frame exists, and otherwise
			// falls through to the activity.
			wv.setOnKeyListener( new View.OnKeyListener() {	 	
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
					if(keyCode == KeyEvent.KEYCODE_BACK ){
						FrameLayout flNetwork = (FrameLayout) findViewById(R.id.fl_network);
						if( flNetwork != null ){
							_newtorkContentGoBack();
							return true;
						}
					}
					return false;
				}			
			});

    	}
    	if(null==wv){
    		wv = (WebView) findViewById(R.id.wv_network_content);
    	}
    	
		wv.clearView();
		wv.requestFocus();
    	
		// set web view & setting	
		wv.getSettings().setJavaScriptEnabled(true);
		// A fixed mobile user agent string is sent for every page in this view.
		wv.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; en-us; MI 2S Build/JRO03L) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 TCYMOBILE Mobile Safari/534.30");
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		
		// hide context menu
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		// Content may draw into the padding area set by the position and padding methods instead
		// of being clipped by it.
		wv.setClipToPadding(false);

		// Any URL containing "#action=pay" hides the frame and opens the engine's pay layer on the
		// GL thread; other URLs are reloaded in this view unless they are empty. Returning true
		// keeps the WebView from handling any of them itself.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("#action=pay"))
				{
					FrameLayout flNetwork = (FrameLayout) findViewById(R.id.fl_network);
					if (flNetwork != null) {
						flNetwork.setVisibility(View.GONE);
					}

					runOnGLThread(new Runnable() {
						@Override
						public void run()
						{
							nativeGoPayLayer();
						}
					});
					
				}
				else
				{					
					view.stopLoading();
					view.clearView();
					
					if (url == null || url.equals("") || url == "") {
					}else{						
						view.loadUrl(url);
					}
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {		
			}
			
		});
		
		// On every progress update the bar follows only the shared flag; progress values are not
		// used here.
		wv.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public void onProgressChanged(WebView view, int progress) {
		    	final ProgressBar bar =  (ProgressBar)findViewById(R.id.pb_network_progress);
		    	if( bar != null ){
		    		if(s_bProgressVisible)
		    			bar.setVisibility(View.VISIBLE);
		    		else
		    			bar.setVisibility(View.GONE);				
		    	}
		    }
		  });
		
		wv.loadUrl(url);
		wv.setVisibility(View.VISIBLE);

		// Marked as created only after the first load has been issued, which lets
		// _loadNetworkContentWithUrl proceed from now on.
		s_isNetworkContentCreated = true;
		Log.d("webview", "created");
		s_isCreatingNetworkContent = false;
    }
      
	public static void loadNetworkContentWithUrl(final String url) {
		s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._loadNetworkContentWithUrl(url);
			}
		});
	}
	
	/**
	 * Nothing is loaded before a create has finished or while a teardown is pending. The same
	 * check is repeated inside the posted runnable, because a teardown may start between posting
	 * and running.
	 */
	public void _loadNetworkContentWithUrl(final String url){
    	if( !s_isNetworkContentCreated || s_isDestoryingNetworkContent)
    		return;
		
		final WebView webView = (WebView) findViewById(R.id.wv_network_content);
		if( webView != null && m_WebView != null ){
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.stopLoading();
					webView.clearView();
	
			    	if( s_isNetworkContentCreated && !s_isDestoryingNetworkContent)
			    		webView.loadUrl(url);
				}
			});
		}else{
			Log.w("webview","network content has not been created");
		}
	}
	
	/**
	 * Removing the view, not just hiding it, means the next _showBrowser inflates it fresh and
	 * attaches its listeners again.
	 */
	private void _hideBrowser(){
		View view = findViewById(R.id.browser);
        if (view != null )
        {
        	FrameLayout frameLayout = (FrameLayout)findViewById(android.R.id.content).getRootView();
        	frameLayout.removeView(view);
        }		
	}
	
	static void clearWebPageHistory(){
		s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._clearWebPageHistory();
			}
		});
	}
	/**
	 * Repeats clearHistory while the network content view still reports back history, so later
	 * back presses leave the content instead of stepping back.
	 */
	private void _clearWebPageHistory(){
		WebView wv = (WebView) findViewById(R.id.wv_network_content);
		while(wv != null && wv.canGoBack()){
			wv.clearHistory();
		}
	}
	
	/**
	 * Removes both the fl_network frame and the content root from the window and moves focus back
	 * to the root frame; nothing happens when the frame is absent.
	 */
	private void destroyNetworkFrameLayout(){
		FrameLayout flNetwork = (FrameLayout) findViewById(R.id.fl_network);
		if (flNetwork != null) {
			FrameLayout frameLayout = (FrameLayout) findViewById(
					android.R.id.content).getRootView();
			frameLayout.removeView(flNetwork);
			frameLayout.removeView(m_WebView);
			
			frameLayout.requestFocus();
		}
	}

	/**
	 * The flags are set first so create and load calls made during teardown return at once. The
	 * WebView is destroyed before its frame is removed, and the destroying flag is cleared only
	 * after nativeGoBack has run on the GL thread.
	 */
	private void _destroyNewtorkContent(){
    	s_isDestoryingNetworkContent = true;
    	s_isNetworkContentCreated = false;
		WebView wv = (WebView) findViewById(R.id.wv_network_content);
    	if( wv != null ){
    		wv.setOnClickListener(null);
    		wv.destroy();
    	}
    	destroyNetworkFrameLayout();

			runOnGLThread(new Runnable() {
				@Override
				public void run()
				{
					nativeGoBack();
					Log.d("webview", "nativeGoBack");
					s_isDestoryingNetworkContent = false;
				}
	    	});
	}
    
	private void _exitTip(){
    	// OK dismisses the dialog and ends the process through Cocos2dxHelper; Cancel only
    	// dismisses it.
    	AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setMessage(getExitTip());
		builder.setPositiveButton(getExitOk(), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				Cocos2dxHelper.terminateProcess();
			}
		});
		builder.setNegativeButton(getExitCancel(), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
    }
    
	public static void waitingForExit()
	{
		s_Instance.runOnUiThread( new Runnable() {
				@Override
				public void run() {
				}
		});
	}
    
    /**
     * Checking, downloading and installing are all handed to UpdateManager with the URL, command,
     * package and build number.
     */
    private void _updateApk(String strUpdateUrl, int cmd,String nowPackage,int nowBuildNo){
    	
		UpdateManager uMgr = new UpdateManager(this, strUpdateUrl, cmd, nowPackage,nowBuildNo);
 		uMgr.checkUpdateInfo();
    }
	   
    /**
     * Picks the best provider for the criteria. Because enabledOnly is false, that provider may be
     * disabled, and getLastKnownLocation can return null when it has no fix.
     */
    private Location getLocation()
    {
    	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	
    	// 查找到服务信息
    	Criteria criteria = new Criteria();
    	criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
    	criteria.setBearingRequired(false); // 无方向
    	criteria.setCostAllowed(true); // 收费
    	criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
    	
    	String provider = locationManager.getBestProvider(criteria, false);
    	return locationManager.getLastKnownLocation(provider);
    }
   
    /**
     * Appends the current time in milliseconds to the prefix, or returns the time alone when the
     * prefix is null.
     */
    private String buildTransaction(String prepix )
    {
    	if( prepix == null )
    		return String.valueOf( System.currentTimeMillis() );
    	return prepix + System.currentTimeMillis();
    }
    
    public static int getScreenBrightness()
    {
    	int nBrightTemp;
    	
    	Window window = s_Instance.getWindow();
    	WindowManager.LayoutParams attributes = window.getAttributes();
		 
    	// A window override from 0.0 to 1.0 is scaled to 0..255 and truncated, so 0.5 gives 127. A
    	// negative value means no override, so the system setting is read, and 255 is used if that
    	// fails.
    	if (attributes.screenBrightness >= 0.0F)
    		nBrightTemp = (int)(attributes.screenBrightness * 255.0F);
    	else
    		try
    		{
    			nBrightTemp = Settings.System.getInt(
    					s_Instance.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    		}
    		catch (Exception e)
    		{
    			nBrightTemp = 255;
    		}
    	
    	return nBrightTemp;
    
    }
    
    /**
     * Sets only this window's brightness, not the system setting. The engine's 0..255 value is
     * mapped to 0.0..1.0, so 128 gives about 0.502.
     */
    public static void setScreenBrightness(final int brightness)
    {
    	s_Instance.runOnUiThread(new Runnable() 
    	{
    		@Override
    		public void run()
    		{
    			Window window = s_Instance.getWindow();
    			WindowManager.LayoutParams attributes = window.getAttributes();
    			
    			attributes.screenBrightness = brightness / 255.0F;
    			window.setAttributes(attributes);
    		}
    	});
    }
    
    public static String getImei() {  
    	
    	return s_Instance.m_Identification.getDeviceId();
    }
    
    public static String getImsi()
    {
    	return s_Instance.m_Identification.getImsi();
    }
    
    public static String getSimSerialNumber()
    {
    	return s_Instance.m_Identification.getSimSerialNumber();
    }

    public static String getSystemId()
    {
    	return s_Instance.m_Identification.getAndroidId();
    }

    public static String getWifi()
    {
    	return s_Instance.m_Identification.getMacAddess();
    }
    
    public static String getLine1Number()
    {
    	return s_Instance.m_Identification.getLine1Number();
    }

    /**
     * Returns the timestamp stored on first run, or the preferences name itself if that key is
     * missing.
     */
    public static String getHallUniqueID() {
    	return s_Instance.getSharedPreferences(s_Instance.getSharedName(), MODE_PRIVATE)
    			.getString("halluniqueid", s_Instance.getSharedName());
    }
    
    /**
     * Entry point for the engine; UpdateManager is created on the UI thread.
     */
    public static void updateApk(final String strUpdateUrl, final int cmd,final String nowPackage,final int nowBuildNo)
    {
    	s_Instance.runOnUiThread( new Runnable() {
    		@Override
    		public void run() {
    			s_Instance._updateApk(strUpdateUrl,cmd,nowPackage,nowBuildNo);
    		}
    	});
    }

    /**
     * Starts from the defaults 1.0.20130415 and, when a versionName exists, splits it on dots:
     * "2.3.45" gives Major 2, Minor 3 and Build 45. It expects at least three numeric parts.
     */
    public static VersionInfo getVersionInfo()
    {
    	VersionInfo vi = new VersionInfo();
    	vi.BuildNO = 20130415;
    	vi.MajorVer = 1;
    	vi.MinorVer = 0;
    	
    	String versionName = "";
    	
		try
		{
			PackageManager pm = s_Instance.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(s_Instance.getPackageName(), 0);
			versionName = pi.versionName; 
		}
		catch (Exception e)
		{
		}
		
		if(versionName.length() > 0)
		{
			String[] vs = versionName.split("\\.");
			vi.MajorVer = Integer.valueOf(vs[0]);
			vi.MinorVer = Integer.valueOf(vs[1]);
			vi.BuildNO = Integer.valueOf(vs[2]);
		}

		return vi;
    }

    /**
     * If the package lookup fails, the empty PackageInfo created beforehand is used, so the result
     * is 0.
     */
    public static int getVersionCode() 
    {
    	PackageManager pm = s_Instance.getPackageManager();
		PackageInfo pi = new PackageInfo();
		
		try 
		{
			pi = pm.getPackageInfo(s_Instance.getPackageName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return pi.versionCode;
	}
    
    public static int getRecommenderID()
    {
    	return s_Instance.m_RecommenderID;
    }
    
    static String getClientChannelId() {
    	return s_Instance.m_ClientChannelId;
    }
    
    static int getSysVersion()
    {
    	// The platform API level as an integer, for example 19 on Android 4.4.
    	return android.os.Build.VERSION.SDK_INT;
    }

    static String getPhoneModel()
    {
        return android.os.Build.MODEL;
    }

    static String getPhoneBrand()
    {
        return android.os.Build.BRAND;
    }

    /**
     * Passed to _showBrowser to choose the title image; SHOW_TALK also makes the back button
     * notify the engine of feedback closing.
     */
    private static final int SHOW_PRIVACY = 1;
	private static final int SHOW_ACTIVE = 2;
	private static final int SHOW_TALK = 3;
    
	static void showPrivacy(final String hitUrl){
		s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._showBrowser(SHOW_PRIVACY, hitUrl);
			}
		});
	}
	static void showActive(final String hitUrl){
		s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._showBrowser(SHOW_ACTIVE, hitUrl);
			}
		});
	}

	
	static void createNetworkContent(final String url,final int width,final int height){
		s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._createNetworkContent(url, width, height);
			}
		});
	}
	
    
	static void setWebPagePosition(final int posX,final int posY){		
	    s_Instance.runOnUiThread( new Runnable() {
			
		    @Override
			public void run() {
		    	s_Instance._setWebPagePosition(posX, posY);
			}
		});
	}
	static void setWebPagePadding(final int l,final int t,final int r,final int b){		
	    s_Instance.runOnUiThread( new Runnable() {
			
		    @Override
			public void run() {
		    	s_Instance._setWebPagePadding(l, t, r, b);
			}
		});
	}
	/**
	 * Entry point for the engine; the shared flag and the bar are updated on the UI thread.
	 */
	static void showNetWorkProgress(final boolean toShow){
		s_Instance.runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				s_Instance._showNetWorkProgress(toShow);
			}
		});
	}
	private void _showNetWorkProgress(boolean toShow){
		
		// The flag is stored for both web views and applied to the network bar at once. Hiding
		// here uses INVISIBLE, which keeps the bar's space, while the progress callback uses GONE.
		s_bProgressVisible = toShow;
		final ProgressBar bar =  (ProgressBar)findViewById(R.id.pb_network_progress);
		if(null != bar)
		{
			if(toShow)
				bar.setVisibility(View.VISIBLE);
			else
				bar.setVisibility(View.INVISIBLE);		
		}
	}

	/**
	 * Turns both scroll bars of the network content view on or off together.
	 */
	private void _showWebPageScrollToolBar( boolean toShow){
		WebView wv = (WebView) findViewById(R.id.wv_network_content);
    	if( wv != null ){
    		wv.setHorizontalScrollBarEnabled(toShow);
    		wv.setVerticalScrollBarEnabled(toShow);
    	}
	}
	
	static void showWebPageScrollToolBar( final boolean toShow){
		
	    s_Instance.runOnUiThread( new Runnable() {
			
		    @Override
			public void run() {
		    	s_Instance._showWebPageScrollToolBar(toShow);
			}
		});
	}
	
	static void setWebViewTransparent( final boolean isTransparent){
		
	    s_Instance.runOnUiThread( new Runnable() {
			
		    @Override
			public void run() {
		    	s_Instance._setWebViewTransparent(isTransparent);
			}
		});
	}
	/**
	 * Transparent mode clears the background colour and sets the background alpha to 0. Opaque
	 * mode paints white and sets the background alpha to 100 out of 255.
	 */
	private void _setWebViewTransparent(boolean isTransparent){
		if( isTransparent ){
	    	WebView wv = (WebView) findViewById(R.id.wv_network_content);
	    	if( wv != null ){
		    	//to set transparent
		    	wv.setBackgroundColor(Color.TRANSPARENT);
		    	if( wv.getBackground() != null)
		    		wv.getBackground().setAlpha(0);		    	

			}
		}else{
	    	WebView wv = (WebView) findViewById(R.id.wv_network_content);
	    	if( wv != null ){
		    	wv.setBackgroundColor(Color.parseColor("#FFFFFF"));
		    	if( wv.getBackground() != null)
		    		wv.getBackground().setAlpha(100);		    	

			}
		}
	}
	
	/**
	 * Shows the fl_network frame again if it exists; it does not create anything.
	 */
	static void showNetworkContent(){    	
		s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._showNetworkContent();
			}
		});
    }
    
	static void newtorkContentGoBack(){
		s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._newtorkContentGoBack();
			}
		});
    }
	
	
    static void hideBrowser() {
    	s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._hideBrowser();
			}
		});	
    }
    
    static void hideWebPage() {
    	s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._hideWebPage();
			}
		});	
    }
    /**
     * Hides the content root but keeps it attached, so the web view and its state remain in place.
     */
    void _hideWebPage() {
    	if(m_WebView!=null){
    		m_WebView.setVisibility(View.INVISIBLE);
    	}
    }    

    /**
     * The destroying flag is set on the caller's thread before the UI runnable runs, so create and
     * load requests that arrive in between are already refused. After teardown the next create
     * records a new size.
     */
    static void destroyNewtorkContent(){
    	s_isDestoryingNetworkContent = true;
    	
		s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._destroyNewtorkContent();	
				s_firstTimeLaunchWebView = true;
			}
		});
    }
	
    /**
     * True only when curBuild is greater than the stored build. A missing key reads as 0, so any
     * positive build counts as new: stored 120 with current 121 gives true, and current 120 gives
     * false.
     */
    static boolean ifUpdate(String packageName, int curBuild)
	{
		int last_build = s_Instance.getSharedPreferences(
				s_Instance.getSharedName(), MODE_PRIVATE).getInt(packageName + "last_build", 0);
		if (curBuild > last_build)
			return true;
		
		return false;
	}
	
	static void exitTip()
	{
    	s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance._exitTip();
			}
		});
    }
	/**
	 * Finishes the activity and then ends the process through Cocos2dxHelper, both on the UI
	 * thread.
	 */
	static void terminateProcess()
	{
    	s_Instance.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				s_Instance.finish();
				Cocos2dxHelper.terminateProcess();
			}
		});
		
	}
	
	static void startFeedback(final int gameid, final int uid, final int width,final int height)
	{
		
		s_Instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				if( s_firstTimeLaunchWebView )
					s_firstTimeLaunchWebView = false;
				
				// The first-launch flag always ends up true, whatever it was before.
				s_firstTimeLaunchWebView = true;
				
				String url = "http://talk.gamehall.example/client/MobileGame.aspx?";
				url += "gameid=" + gameid + "&uid=" + uid;
				// hardsign is the lowercase MD5 of the device id, Android id and MAC address
				// joined together; a null part joins as the text "null".
				String hardsign = getImei() + getSystemId() + getWifi();
				hardsign = md5(hardsign).toLowerCase();
				try {
					url += "&hardsign=" + URLEncoder.encode(hardsign, "UTF-8");

					// sign is the lowercase MD5 of uid, hardsign and a fixed salt, and is
					// URL-encoded before it is appended.
					String sign = uid + hardsign + "<FEEDBACK_SIGN_SALT>";
					sign = md5(sign).toLowerCase();
					sign = URLEncoder.encode(sign, "UTF-8");
					url += "&sign=" + sign;

					VersionInfo vi = getVersionInfo();
					String gameever = "&gamever=" + vi.MajorVer + "." + vi.MinorVer + "."
							+ vi.BuildNO;
					url += gameever + "&system=" + "Android";
					url += "&sysver=" + getSysVersion();
					url += "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
					url += "&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8");

					try {
						// Building a URL checks that the assembled string is well formed; if it is
						// not, nothing is launched. Otherwise it goes to feedbackActivity in the
						// FEEDBACK_URL extra.
						URL viewUrl = new URL(url);
						Intent intent = new Intent(s_Instance, feedbackActivity.class);
						intent.putExtra("FEEDBACK_URL", viewUrl.toString());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						s_Instance.startActivity(intent);

					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		});
	}
	
	static void uppay(String order)
	{
	}
	
	public void logEvent(String eventId) 
	{
		// Forwards a custom event id to Umeng analytics for this activity.
		MobclickAgent.onEvent(this, eventId);
	}

	
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";
	/**
	 * 银联支付返回值
	 */
	public static final String STRING_PAY_PRICE = "pay_price";
	/**
	 * 支付状态码
	 */
	public static final String STRING_MSG_CODE = "msg_code";
	/**
	 * 银联支付错误码
	 */
	public static final String STRING_ERROR_CODE = "error_code";
	/**
	 * 支付状态
	 */
	public static final String STRING_PAY_STATUS = "pay_status";
	
	/**
	 * The request code is not checked, so any result carrying a pay_result extra is handled.
	 * success maps to 0, fail to 1 and cancel to 2; any other text keeps 1 with an empty message.
	 * The result goes to IAPUppay.payResult by reflection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (data == null) 
		{
			return;
		}
 
		int ret = 1;
		String msg = "";
		String str = data.getStringExtra("pay_result");
		if (str == null) 
		{
			return;
		}
		
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			ret = 0;
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			ret = 1;
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
			ret = 2;
		}

		try
		{
			Class<?> clas = Class.forName("org.cocos2dx.plugin.IAPUppay");
			Method method = clas.getMethod("payResult", int.class, String.class);
			method.invoke(clas, ret, msg);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	static void skyPay(String order)
	{
	}
	
	static void notifySignup()
	{
		s_Instance.notifyWhenSignup();
	}
	
	 /**
	  * Hashes the bytes of the text in the platform default charset and returns 32 lowercase hex
	  * digits, or an empty string if MD5 is unavailable.
	  */
	 public final static String md5(String s) 
	 {    
		     String string = "";
		     try 
		     {
			      MessageDigest digest = MessageDigest.getInstance("MD5");
			      digest.update(s.getBytes());
			      byte messageDigest[] = digest.digest();
			      
			      StringBuffer hexString = new StringBuffer();
			      
			      for(int i=0; i < messageDigest.length; i++) 
			      {
				       // Masking with 0xFF stops sign extension: byte -1 becomes "ff", not
				       // "ffffffff". Single digits are then padded, so 0x0A becomes "0a".
				       String strHex =  Integer.toHexString(0xFF & messageDigest[i]);
				       while(strHex.length() < 2)
				       {
				    	  	strHex = "0" + strHex;
				       } 
				       
				       hexString.append(strHex);
			      }
			      string = hexString.toString();
		     } 
		     catch(NoSuchAlgorithmException e)
		     {
		    	 e.printStackTrace();
		     }
		    
		     return string;
    }
       
    
	/**
	 * Set once by checkExternalStorage in onCreate; later storage changes are not reflected in
	 * these flags.
	 */
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;
	
	private void checkExternalStorage() 
	{
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			// We can read and write the media
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
		{
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} 
		else 
		{
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
	}
	
	/**
	 * Returns the images folder under external storage, or an empty string when storage was not
	 * writable at start.
	 */
	public static String getTempDir() 
	{
		String result = "";
		if(s_Instance.mExternalStorageWriteable == true)
		{
			result = Environment.getExternalStorageDirectory().getPath() + COMMON_TEMP_IMAGE_DIR;
		}
		return result;
	}

	/**
	 * Returns the /tcy/temp/ folder with its trailing slash, or an empty string when storage was
	 * not writable at start.
	 */
	public  static String getCommonFilePath()
	{
		String result ="";
		if(s_Instance.mExternalStorageWriteable == true)
		{
			result = Environment.getExternalStorageDirectory().getPath() + COMMON_TEMP_DIR;
		}
		return result;
	}
	
	public static String getCurrentPackageName()
	{
		return s_Instance.getPackageName();
	}
	
	/**
	 * Returns the path of the file makeTempDir creates under /tcy/temp, or an empty string when
	 * storage was not writable at start.
	 */
	public  static String getCommonUslPath()
	{
		String result ="";
		if(s_Instance.mExternalStorageWriteable == true)
		{
			result = Environment.getExternalStorageDirectory().getPath() + COMMON_TEMP_DIR + COMMON_FILE;
		}
		return result;		
	}
	
	/**
	 * Null unless this activity was launched with action OPEAPK_INSIDE.
	 */
	public static String insideName()
	{
		return s_Instance.insideName;
	}
	
	public static String insidePwd()
	{
		return s_Instance.insidePwd;
	}
	
	public static boolean isSimCardSupported()
	{
		TelephonyManager telephonyManager = (TelephonyManager) s_Instance.getSystemService(Context.TELEPHONY_SERVICE);
		// True only when the SIM reports SIM_STATE_READY; absent, locked or unknown states give
		// false.
		return TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState();
	}
	
	public static boolean isSdCardSupported()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	}
		
	/**
	 * A NameNotFoundException leaves packageInfo null, so the result is false.
	 */
	public static boolean isInstalled(String package_name)
	{
	    PackageInfo packageInfo = null;
	    try {
	    	packageInfo = s_Instance.getPackageManager().getPackageInfo(package_name, 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return packageInfo != null;
	}
	
	/**
	 * Hands the link to whichever app handles ACTION_VIEW for its URI.
	 */
	public static void openBrowser(final String link)
	{
		s_Instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Uri uri = Uri.parse(link);  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				s_Instance.startActivity(intent);
			}
		});
	}
	
	/**
	 * Shows the not-installed toast when the package has no launch intent, and otherwise starts
	 * its launcher activity.
	 */
	public static void openApk(final String package_name)
	{
		s_Instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PackageManager packageManager = s_Instance.getPackageManager();
				Intent intent1 = packageManager.getLaunchIntentForPackage(package_name);
				
				if(intent1 == null)
				{
					Toast.makeText(s_Instance, s_Instance.getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
				}
				else
				{
					s_Instance.startActivity(intent1);
				}
			}
		});
	}
	
	/**
	 * Sends the username and password as extras with action OPEAPK_INSIDE, which
	 * CommonActivity.onCreate reads on the receiving side. System.exit(1) then ends this process
	 * right after startActivity.
	 */
	public static void openApkInside(final String package_name,final String username,final String pwd)
	{
		s_Instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PackageManager packageManager = s_Instance.getPackageManager();
				Intent intent1 = packageManager.getLaunchIntentForPackage(package_name);
				if(intent1 == null)
				{
					Toast.makeText(s_Instance, s_Instance.getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
				}
				else
				{
					intent1.putExtra("Inside_name", username);
					intent1.putExtra("Inside_pwd", pwd);
					intent1.setAction("OPEAPK_INSIDE");
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					s_Instance.startActivity(intent1);
					
					System.exit(1);
				}
			}
		});
	}

	/**
	 * Font names ending in .ttf are loaded from assets, falling back to a family lookup by name if
	 * that throws. Other names go straight to the family lookup. Text is white, anti-aliased and
	 * left aligned.
	 */
	private static Paint newPaint(String fontName, int fontSize) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		if (fontName.endsWith(".ttf")) {
			try {
				Typeface typeFace = Typeface.createFromAsset(s_Instance.getAssets(), fontName);
				paint.setTypeface(typeFace);
			} catch (Exception e) {
				Log.e(TAG, "error to create ttf type face: " + fontName);
				paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
			}
		} else {
			paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		}
		paint.setTextAlign(Paint.Align.LEFT);
		return paint;
	}
	
	/**
	 * Measures the whole string with the same paint setup the engine's font settings produce.
	 */
	public static float measureText(String text, String fontName, int fontSize) {
		Paint paint = newPaint(fontName, fontSize);
		return paint.measureText(text);
	}
	
	/**
	 * Adds per-character widths until the next one would pass maxWidth. Example: widths 10, 12 and
	 * 9 with maxWidth 25 give 10 + 12 = 22, then 31 > 25 stops the loop, so the result is 22.
	 */
	public static float getTextWidth(String text, String fontName, int fontSize, float maxWidth) {
		float tmpWidth = 0;
		Paint paint = newPaint(fontName, fontSize);
		float tmpWidths[] = new float[text.length()];
		paint.getTextWidths(text, tmpWidths);
		int i = 0;
		for (; i < text.length(); ++i) {
			if (tmpWidth + tmpWidths[i] > maxWidth)
				break;
			tmpWidth += tmpWidths[i];
		}
		return tmpWidth;
	}
	
	/**
	 * Calls gotoGameCenter on the UI thread; that method is empty in this class.
	 */
	public static void startGameCenter(final int userid, final int promoter)
	{
		s_Instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				s_Instance.gotoGameCenter(userid, promoter);
			}
		});
	}
	
	/**
	 * EVDO, HSPA-family, UMTS, LTE and eHRPD count as fast; 1xRTT, CDMA, EDGE, GPRS and any
	 * unlisted type count as slow.
	 */
	private static boolean isFastMobileNetwork(Context context) {
		boolean result = false;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			result = false;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			result = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			result = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			result = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			result = true;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			result = false;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			result = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			result = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			result = true;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			result = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			result = true;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			result = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			result = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			result = true;
			break;
		}
		return result;
	}
	
	/**
	 * Codes: 3 is Wi-Fi, 2 is fast mobile with no proxy, 1 is slow mobile or mobile behind a
	 * proxy, and 4 is no connection or any other connected type.
	 */
	public static int getNetWorkType() 
	{
		int mNetWorkType = 4;
		ConnectivityManager manager = (ConnectivityManager) s_Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if(networkInfo != null && networkInfo.isConnected())
		{
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = 3;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				if (TextUtils.isEmpty(proxyHost)) {
					if (isFastMobileNetwork(s_Instance)) {
						// 3G
						mNetWorkType = 2;
					} else {
						// 2G
						mNetWorkType = 1;
					}
				} else {
					// CMNET WAP
					mNetWorkType = 1;
				}
			}
		}
		return mNetWorkType;
	}
	
	/**
	 * Uses isAvailable, not isConnected, so a network that can be reached but is not yet connected
	 * still returns true.
	 */
	public static boolean isNetworkConnected() 
	{
		ConnectivityManager mConnectivityManager = (ConnectivityManager) s_Instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) 
		{
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
	
	public static boolean isExternalStorageAvaiable() 
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public void gotoGameCenter(int userid, int promoter)  
	{
	}
	
	public static boolean isSystemPackage() 
	{
		boolean bIsSystemPackage=false; 
		
		try
		{
			 PackageInfo info = s_Instance.getPackageManager().getPackageInfo(s_Instance.getPackageName(), 0); 
			
			 // Tests the FLAG_SYSTEM bit; a failed lookup leaves the result false.
			 bIsSystemPackage = ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)? false : true; 
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace(); 
		} 
	
		return bIsSystemPackage;
	} 
	
	/**
	 * Scans every installed package for one whose name ends with this package name and returns its
	 * publicSourceDir, the installed APK path. Returns an empty string if none matches or the scan
	 * throws.
	 */
	public static String getCurrentPackageDir() 
	{
		String pakcageDir = "";

		try
		{
			PackageManager packageManager = s_Instance.getPackageManager();
			List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0); 
			
			for (int i = 0; i < packageInfoList.size(); i++) 
			{
				PackageInfo packageInfo = packageInfoList.get(i);
				if(packageInfo.applicationInfo.packageName.endsWith(s_Instance.getPackageName()) )
				{
					return packageInfo.applicationInfo.publicSourceDir;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(); 
		}
				
		return pakcageDir; 
	}
	
	
	/**
	 * Copies in 1 KB chunks and overwrites the destination. Returns false when the source is
	 * missing or any exception occurs.
	 */
	public static boolean copyFile(String sourcePath, String newPath)
	{
		boolean isok=true;
		
		try 	
		{
			int byteread = 0;
			
			File oldfile = new File(sourcePath);
			if (oldfile.exists()) 
			{ 
				try (InputStream inStream = new FileInputStream(sourcePath); 
					FileOutputStream fs = new FileOutputStream(newPath))
				{
					byte[] buffer = new byte[1024];
				
					while ((byteread = inStream.read(buffer)) != -1)
					{
						fs.write(buffer, 0, byteread);
					}
				
					fs.flush();
				
					fs.close();
				
					inStream.close();
				}
			}
			else
			{
				isok=false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isok=false;
		}
	 
		return isok;
	}
	
	/**
	 * Copies the installed APK to the given path only for a non-system package, and only when both
	 * the source and the destination paths are non-empty.
	 */
	public static boolean onCopyOldPackage(String strDestPath)
	{
		boolean isok = false; 
		
		if(isSystemPackage() == false)
		{
			String strCurrentPackageDir = getCurrentPackageDir();
			if(strCurrentPackageDir.isEmpty() == false && strDestPath.isEmpty() == false)
			{				
				isok = copyFile(strCurrentPackageDir, strDestPath);
			}
		}
		
		return isok;
	}
	
	/**
	 * Opens the file with the package-archive MIME type in a new task; returns false without
	 * launching when the file is missing.
	 */
	public static boolean initallApk(String strApkPath)
	{
		boolean result; 
		
		result = IsFileExists(strApkPath); 
		if(result == false)
		{
			return false; 
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(new File(strApkPath)),"application/vnd.android.package-archive");
		s_Instance.startActivity(i);
		
		return true; 
	}
	
	/**
	 * Returns false for an empty path or a missing source; otherwise it returns what File.renameTo
	 * reports.
	 */
	public static boolean rename(String strOldPath,String strNewPath)
	{
		boolean renamed = false;		
		
		if(strOldPath.isEmpty() || strNewPath.isEmpty())
		{
			return false;
		}
		
		File fileFrom = new File(strOldPath);		
		
		if(fileFrom.exists())
		{			
			File fileTo = new File(strNewPath);
			
			renamed = fileFrom.renameTo(fileTo);
		}
		
		return renamed;
	}
	
	/**
	 * A null path throws inside the try and is caught, so null, empty and missing paths all give
	 * false.
	 */
	public static boolean IsFileExists(String strOldPackagePath)
	{
		try
		{
			if(strOldPackagePath.isEmpty())
			{
				return false; 
			}
			
			File file = new File(strOldPackagePath);
			if(file.exists())
			{
				return true; 
			}
		}
		catch(Exception e)
		{
			
		}
		
		return false;		
	}
	
	/**
	 * Runs the patcher on the caller's thread, then always reports to the engine on the GL thread.
	 * The report carries the result (-1 if skipped or thrown) and the new path, which is set only
	 * when the result is 0.
	 */
	public static void patch(final String strOldPackagePath,final String strNewPackagePath,final String strPatchPath)
	{	
		s_nPatchResult = -1;
		s_strPatchPath = "";
		if(IsFileExists(strOldPackagePath) && IsFileExists(strPatchPath))
		{
			try 
			{				
				s_nPatchResult = PatcherUtils.patcher(strOldPackagePath,strNewPackagePath,strPatchPath);
				if(s_nPatchResult == 0)
				{
					s_strPatchPath = strNewPackagePath;
				} 
			}
			catch (Exception e1) 
			{
				s_strPatchPath ="";
			}
		}
		
		s_Instance.runOnGLThread(new Runnable()
		{
			@Override
			public void run() {
				onPatchFinishedNotify(s_nPatchResult, s_strPatchPath);
			}
		});
		
	}
	
	public static boolean isSimulator()
	{
		// True when either Utilities check returns true.
		boolean emu = Utilities.isQEmuEnvDetected(s_Instance);	
		boolean taint = Utilities.isTaintTrackingDetected(s_Instance);
		return emu || taint;
	}
	
	/**
	 * Returns null when StatFs cannot be built for the path; calculateSizeInMB turns null into 0.
	 */
	private StatFs getStatFs(String path)
	{
		StatFs fs;	
		try {			
			fs = new StatFs(path);
		} catch (Exception e) {
			e.printStackTrace();
			fs = null;
		}
		return fs;
	}
	
	/**
	 * Multiplies available blocks by block size in MiB. Example: 250000 blocks of 4096 bytes give
	 * 250000 × 0.00390625 = 976.5625.
	 */
	private float calculateSizeInMB(StatFs stat)
	{
		float result = 0f;
		if (stat != null) {
			long blocks = stat.getAvailableBlocks();
			float fsize = stat.getBlockSize() / 1048576f; // 1024 * 1024
			result = blocks * fsize;
		}
		return result;
	}
	
	private String getExternalMemoryPath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * Free space, in MiB, on the volume under the external storage directory.
	 */
	public static float getAvailableExternalMemorySize()
	{
		float result = 0f;
		String path = s_Instance.getExternalMemoryPath();
		StatFs stat = s_Instance.getStatFs(path);
		result = s_Instance.calculateSizeInMB(stat);
		return result;
	}
	
	public static int getUpdateType()
	{
		return s_Instance.m_nUpdateType;
	}
	
	/**
	 * True only when WeChat is installed and reports that it supports the API; any exception gives
	 * false.
	 */
	public static boolean isWeChatInstalled() 
	{
		boolean sIsWXAppInstalledAndSupported = false;
		
		try 
		{
			IWXAPI api = WXAPIFactory.createWXAPI(s_Instance, null);
			
			if(api.isWXAppInstalled() && api.isWXAppSupportAPI())
			{
				return true;
			}
			
			sIsWXAppInstalledAndSupported = false;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return sIsWXAppInstalledAndSupported;
	}
	
	/**
	 * Calls the static getMobileCarriersID of the carrier pay plugin by reflection; a missing
	 * class or method, or any failure, returns -1.
	 */
	public static int getMobileCarriersID()
	{
		int id = -1;
		
		try
		{
			Class<?> clas = Class.forName("org.cocos2dx.plugin.IAPMobileCarrierspay");
			Method method = clas.getMethod("getMobileCarriersID");
			id = (Integer)method.invoke(null);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			id = -1;
		}
		
		return id;
	}

	public static String getVersionName()
	{
		PackageInfo pi = new PackageInfo();
		
		try 
		{
			PackageManager pm = s_Instance.getPackageManager();	
			pi = pm.getPackageInfo(s_Instance.getPackageName(), 0);
			
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// If the lookup fails, the empty PackageInfo is used, so this returns null.
		return pi.versionName;
	}
	
	/**
	 * Hashes a random UUID followed by the current time in milliseconds, giving a 32-character
	 * lowercase hex string.
	 */
	public static String getMD5UUID()
	{
		return MD5(UUID.randomUUID().toString() + System.currentTimeMillis());
	}
	
	
	 /**
	  * Returns "" for null. Each byte becomes two hex digits, high nibble first, and the uppercase
	  * table is lowercased at the end with the default locale.
	  */
	 public static String MD5(String inStr)
	 {
		 if(inStr == null)
		 {
			 return "";
		 }
		 
		 char[] hexDigits =
			 { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		 
		 String returnMD5Sign = "";

	        try
	        {
	            byte btInput[] = inStr.getBytes();  
	          
	            MessageDigest mdInst = MessageDigest.getInstance("MD5");
	            mdInst.update(btInput);
	           
	            byte[] md = mdInst.digest();
	            // 把密文转换成十六进制的字符串形式
	            int j = md.length;
	            char str[] = new char[j * 2];
	            int k = 0;
	            for (int i = 0; i < j; i++)
	            {
	                byte b = md[i];
	                // The byte is widened with its sign to an int before shifting, and the & 0xf
	                // keeps only the low four bits. For 0xAB this yields 'A' then 'B'.
	                str[k++] = hexDigits[b >>> 4 & 0xf];
	                str[k++] = hexDigits[b & 0xf];
	            }
	         returnMD5Sign = new String(str).toLowerCase(Locale.getDefault());
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        	returnMD5Sign = "";
	        }
	      
	        return returnMD5Sign ;
	    }
	 
	 /**
	  * Sorts the query's key=value pairs as whole strings, drops pairs without a value,
	  * URL-decodes the values and joins them with &. Example: a query of b=2&a=1&c= gives
	  * "a=1&b=2". The input must contain a query part.
	  */
	 public static String makePayParams(String strParams)
	 {
		 URI uri = URI.create(strParams);
		 
		 String[] qs = uri.getQuery().split("&");
		 
		  Arrays.sort(qs);
		  
		  String params = "";
		 
		  for(int i=0; i<qs.length; i++) 
		  {
			  String[] tmp = qs[i].split("=");
			  
			  if(tmp.length >= 2 && tmp[1] != null && tmp[1] !="")
			  {
				  try {
					  params += tmp[0]+ "=" + URLDecoder.decode(tmp[1], "utf-8") + "&";
				} catch (UnsupportedEncodingException e) {
					
					params += tmp[0]+ "=" +tmp[1] + "&";
				}
			  }
		  }
		  
		  // Removes the trailing & left by the loop; an input where every pair is dropped yields
		  // an empty string.
		  if(params.endsWith("&"))
		  {
			  params = params.substring(0, params.length()-1);
		  }
		  
		  return params;
	 }
	
    /*
     * cocos2d-x call
     */
	private static native void batteryChangeNotify(int nBatteryLevel, int nBatteryStatus);
    /**
     * These are implemented in the native game library loaded by the static block; the notify
     * methods are always called from runnables posted with runOnGLThread.
     */
    private static native void wifiChangeNotify(int nWifiLevel,int nWifiState);
    private static native void nativeFeedBackNotify();
    private static native void nativeGoBack();
    private static native void nativeGoPayLayer();
    private static native void nativeAuthorizeNotify();
    private static native boolean nativeUpPayIfDebug();
    private static native void nativeSkyPayNotify();
    private static native void nativeHideProgressDialog();
    
    public static native void onPatchFinishedNotify(int result, String info);
}
