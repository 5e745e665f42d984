package com.uc108.mobile.gamecenter;

import android.content.Intent;
import android.widget.Toast;

import com.uc108.mobile.common.CommonActivity;
import com.uc108.mobile.common.R;

/**
 * Base of the game's activity that opens the game centre app.
 */
public class GameCenterActivity extends CommonActivity {

	@Override
	public void gotoGameCenter(int userid, int promoter) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getString(R.string.game_center_package));
		if (intent == null) {
			Toast.makeText(this, getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
		} else {
			intent.putExtra("userid", userid);
			intent.putExtra("promoter", promoter);
			startActivity(intent);
		}
	}
}
