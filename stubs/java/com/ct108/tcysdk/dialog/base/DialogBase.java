/* Stand-in for the TCY social SDK's dialog base: not the real SDK. */
package com.ct108.tcysdk.dialog.base;

import android.content.Context;
import android.view.View;

public abstract class DialogBase {
	/** Finds a child of root by the name of its id. */
	protected View findViewByName(View root, String name) {
		Context context = root.getContext();
		return root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
	}

	public void backToLastDialog() {
	}
}
