/* Stand-in for the cocos2d-x engine's Cocos2dxActivity: not the real engine; it only lays out
 * the GL view in a FrameLayout and runs GL-thread work on the calling thread. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		frameLayout.addView(glSurfaceView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(frameLayout);
	}

	// there is no GL thread here, so the work runs at once
	public void runOnGLThread(Runnable r) {
		// Cocos2d-x instead queues r on the GL view's render thread, so there it runs later and on
		// another thread.
		r.run();
	}
}
