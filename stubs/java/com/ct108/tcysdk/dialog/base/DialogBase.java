/* Stand-in for the TCY social SDK's dialog base: not the real SDK. */
package com.ct108.tcysdk.dialog.base;

import android.view.View;

import com.ct108.tcysdk.tools.Tools;

public abstract class DialogBase {
	/** Finds a child of root by the name of its id. */
	protected View findViewByName(View root, String name) {
		return root.findViewById(Tools.getIdByName(root.getContext(), "id", name));
	}

	public void backToLastDialog() {
	}
}
