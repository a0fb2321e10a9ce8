/*
 * Support-library Fragment base with an empty, overridable loadLayoutColor hook.
 */
package com.albeto.easytrading;

import android.support.v4.app.Fragment;

public class ThemeFragment extends Fragment {
	public void loadLayoutColor() {
	}
}
