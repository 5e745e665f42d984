/* Stand-in for the cocos2d-x plugin framework's PluginWrapper: not the real framework; it only
 * keeps the context and the GL view it is given. */
package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class PluginWrapper {
	private static Context sContext;
	private static GLSurfaceView sGLSurfaceView;

	/**
	 * In this stub it only stores the context, unlike cocos2d-x, whose init also creates the
	 * main-thread Handler.
	 */
	public static void init(Context context) {
		sContext = context;
	}

	public static void setGLSurfaceView(GLSurfaceView value) {
		sGLSurfaceView = value;
	}
}
