/*
 * Static helpers: noop does nothing, and getVersionName reads the app's versionName from its own
 * PackageInfo and returns an empty string when the lookup throws NameNotFoundException.
 */
package com.rz.livetv.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class AppUtils {

	public static void noop() {
		// intentionally empty
	}
	  
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			version = info.versionName;

		} catch (NameNotFoundException e) {
			version = "";
		}
		return version;
	}
}
