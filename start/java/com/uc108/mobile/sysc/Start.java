/*
 * Launches MainActivity with a launcher intent under Robolectric, drains the main looper, then
 * prints the decor view's tree depth first and renders that same view into a PNG. NATIVE graphics
 * mode makes draw give real pixels, and the qualifiers set a 640x360 dp landscape screen, which
 * fixes the window's size and so the bitmap's.
 */
package com.uc108.mobile.sysc;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric, its host here: `mvn test -Dtest=Start`.
 * It starts MainActivity from the launcher as the platform would, prints what the screen
 * holds and writes a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Start {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start, postCreate, resume and visible, so the window is attached
		// and laid out before its sizes are read below.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Runs the work that startup posted to the main looper, so the dump and the picture
		// include it.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		System.out.println("MainActivity started, version " + MainActivity.getVersionName());
		print(root, "");
		// createBitmap throws when either size is 0, as it is if the decor view was never laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("window picture: target/start.png");
	}

	static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			try {
				// Ids with no resource entry, such as generated ones, throw here; the empty catch
				// just leaves the id out of the line.
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
			}
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		// INVISIBLE and GONE both print as (hidden).
		line += view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
		// A line reads like "  TextView #title "OK" 120x48", with two more spaces of indent per
		// tree level.
		System.out.println(line + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
