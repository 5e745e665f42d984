/* Stand-in for the TCY social SDK's big-image dialog: not the real SDK. It shows a picture over the
 * activity given to Tcysdk.init, from the local file where it exists, else from the remote URL
 * through ImageLoader; a tap closes it. */
package com.ct108.tcysdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class DialogBigImage extends DialogBase {
	private String localUrl;
	private String remoteUrl;

	/** The secret is what the real server wants for a remote image; the stand-in needs none. */
	public DialogBigImage(String localUrl, String remoteUrl, String secret) {
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
	}

	public void show() {
		Activity activity = Tcysdk.getInstance().getActivity();
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imageView = new ImageView(activity);
		if (localUrl != null && new File(localUrl).exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(localUrl));
		} else {
			ImageLoader.getInstance().displayImage(remoteUrl, imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.show();
	}
}
