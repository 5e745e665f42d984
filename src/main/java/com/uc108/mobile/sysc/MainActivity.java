/*
 * Game activity that, on launch, records the installed build number in shared preferences, raises
 * a bonus flag when that number grows, and prepares a screenshot folder on a background thread.
 * Static helpers read and clear the bonus flag, expose the screenshot path and check whether a
 * package is installed. Payment results that arrive through onActivityResult become a numeric code
 * plus message and go to IAPUppay.payResult. Every preference read and write here goes through
 * getSharedName, so all of them share the "sysc_an" preference file.
 */
package com.uc108.mobile.sysc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import cn.sharesdk.ShareSDKUtils;

import com.uc108.mobile.gamecenter.GameCenterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.plugin.IAPUppay;

public class MainActivity extends GameCenterActivity {
	/**
	 * Set in onCreate; isAppInstalled dereferences it, so that helper needs an activity to have
	 * been created first.
	 */
	public static MainActivity s_this;
	private static String APP_ID = "YOUR_WEIXIN_APP_ID";

	
	public String getWeiXinAPPId(){
		return APP_ID;
	}
	
	/**
	 * Stays null until the background thread started in onCreate finishes createScreenShotsDir.
	 */
	public static String SCREEN_SHOTS_DIR;

	private static final String s_saveFile = "sysc_an.apk";
	private static final String s_SharedString = "sysc_an";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		s_this = this;
		// Launch time in milliseconds, taken before super.onCreate and later compared with the
		// parsed hall ID.
		long start_tick = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Fallback build number, kept when the version name cannot be read or is empty.
		int localBuildNo = 20150518;
		String strVersionName = "";
		try
	        {
	            PackageManager manager = s_Instance.getPackageManager();
	            PackageInfo info = manager.getPackageInfo(s_Instance.getPackageName(), 0);  
	            strVersionName = info.versionName;
	        }
	        catch (Exception e)
	            {
	        }
		
		if (strVersionName.length() > 0){
		    // Expects at least three dot-separated numeric parts: versionName "1.0.20150601" gives
		    // localBuildNo 20150601.
		    String[] strArray = strVersionName.split("\\.");
		    localBuildNo = Integer.valueOf( strArray[2]);
		}
		
		String HallUniqueID = getHallUniqueID();
		long hallID = Long.parseLong(HallUniqueID);
		// The bonus is set only when the hall ID is below the launch time and the build number
		// rose: saved 20150518, local 20150601 gives bonus 1; on first run the saved value is 0,
		// so any positive build qualifies.
		if (hallID < start_tick){
			int iSavedBuildNo = getSharedPreferences(getSharedName(), MODE_PRIVATE).getInt("buildno", 0);
			if (localBuildNo > iSavedBuildNo){
				getSharedPreferences(getSharedName(),MODE_PRIVATE).edit().putInt("bonus", 1).commit();
			}
		}
		// Stored on every launch, so the same build never raises the bonus twice.
		getSharedPreferences(getSharedName(),MODE_PRIVATE).edit().putInt("buildno", localBuildNo).commit();

		ShareSDKUtils.prepare();
		
		Thread thread = new Thread(){
			public void run(){
				createScreenShotsDir();
			}
		};
		thread.start();
	}

	static boolean isEnableUpdateBonus(){
		// 1 : enable ; 0 : disable
		int iBonus =  s_Instance.getSharedPreferences(s_Instance.getSharedName(), MODE_PRIVATE).getInt("bonus", 0);
		// Any stored value other than 1, including the default 0, reads as disabled.
		if(iBonus == 1)
			return true;
		else
			return false;
	}
	public static void setUpdateBonusOK(){
		// Clears the flag; it stays off until a later launch sees a higher build number.
		s_Instance.getSharedPreferences(s_Instance.getSharedName(),MODE_PRIVATE).edit().putInt("bonus", 0).commit();
	}

	private void createScreenShotsDir() {
		String strTopDir = "";
		try {
			// Uses external storage only when it is mounted and its root exists, otherwise the
			// app's private files directory.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()){
				strTopDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			}else{
				strTopDir = getApplication().getFilesDir().getAbsolutePath();
			}
			String strDestDir = strTopDir + "/tcy/ScreenShots/" + getPackageName() + "/";
			File dir = new File(strDestDir);
			if(dir.exists()){
				SCREEN_SHOTS_DIR = strDestDir;
			}else{
				// The path is built with a trailing "/", which already matches the separator on
				// Android.
				if(!strDestDir.endsWith(java.io.File.separator)){
					strDestDir += java.io.File.separator;
				}
				if(dir.mkdirs()){
					SCREEN_SHOTS_DIR = strDestDir;
				}else{
					// If the folder can't be created, the top directory is used instead, without a
					// trailing separator.
					SCREEN_SHOTS_DIR = strTopDir;
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
			// Can be "" if the failure happened before strTopDir was assigned.
			SCREEN_SHOTS_DIR = strTopDir;
		}
		
	}

	static String getSreenShotsDir(){
		return SCREEN_SHOTS_DIR;
	}
	


	static boolean isAppInstalled(String packageName){
		List<PackageInfo> pinfo = null;
		boolean bContained = false;
		do 
            {
				// Collects every installed package name and tests membership; the do-while(false)
				// body runs exactly once.
				pinfo = s_this.getPackageManager().getInstalledPackages(0);
				List<String> pName = new ArrayList<String>();    
				if(pinfo != null){    
					for(int i = 0; i < pinfo.size(); i++){                
						String pn = pinfo.get(i).packageName;    
						pName.add(pn);
					}
				}
				bContained = pName.contains(packageName); 
	        } while (false);
		return bContained;
	}

	public String getSaveFileName(){ return s_saveFile; }

	public String getExitTip(){ return getString(R.string.exit_tip); }
	public String getExitOk(){ return getString(R.string.exit_ok); }
	public String getExitCancel(){ return getString(R.string.exit_cancel); }

	public String getSharedName() { return s_SharedString; }

	public void notifyWhenSignup() { }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// A result with no pay_result text (no Intent, or no such extra) is ignored and no pay
		// result is reported.
		if(data==null) return;

		int ret = 0;
		String msg = "";
		String str = data.getStringExtra("pay_result");
		// A pay_result other than the three values below leaves ret 0 and msg empty.
		if(str==null) return;

		// Matched case-insensitively: success maps to 0, fail to 1, cancel to 2.
		if(str.equalsIgnoreCase("success")){
			msg = "\u934f\u546d\ufffd\u517c\u579a\u9354\ufffd";
			ret = 0;
		}
		else if(str.equalsIgnoreCase("fail")){
			msg = "\u934f\u546d\ufffd\u714e\u3051\u7490\ufffd";
			ret = 1;
		}
		else if(str.equalsIgnoreCase("cancel")){
			msg = "\u9359\u6828\u79f7\u934f\u546d\ufffd\ufffd";
			ret = 2;
		}

		IAPUppay.payResult(ret,msg);
	}
}
