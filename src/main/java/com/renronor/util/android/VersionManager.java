package com.renronor.util.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renronor.data.android.DBParam;

public class VersionManager {
	public static String getVersion(Context context) {
		// Stays "" if the context or package manager is missing or the package lookup fails.
		String versionName = "";

		if (context != null && context.getPackageManager() != null) {
			PackageInfo pi;
			try {
				pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return versionName;
	}

	public static int getVersionCode(Context context) {
		// Stays 0 on the same failures as getVersion.
		int versionCode = 0;

		if (context != null && context.getPackageManager() != null) {
			PackageInfo pi;
			try {
				pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionCode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return versionCode;
	}

	/**
	 * 获得本地的 版本号
	 * 
	 * @return 本地版本号
	 */
	public static int getVersionCodeLocal(Context context) {
		int versionCode = 0;

		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences("www.indoorstar.com", Context.MODE_PRIVATE);
			// 0 when no code has been saved yet.
			versionCode = settings.getInt(DBParam.VERSION_CODE, 0);
		}

		return versionCode;
	}

	public static boolean checkAndUpdateVersionCode(Context context) {
		boolean bNeedUpdate = false;

		if (context != null) {
			int verCodeOld = getVersionCodeLocal(context); // 老版本号
			int verCodeNew = getVersionCode(context); // 新版本号

			// Example: saved 5 and installed 7 returns true and saves 7; the next call then
			// returns false. On first run the saved default 0 makes any positive code count as an
			// upgrade.
			if (verCodeNew == verCodeOld) {
				bNeedUpdate = false;
			} else if (verCodeNew > verCodeOld) { // 升级版本
				// 新版本高，更新之
				bNeedUpdate = true;
			} else if (verCodeNew < verCodeOld) { // 降级版本，不建议！
				// 新版本低
				bNeedUpdate = false;
			}

			if (bNeedUpdate) {
				SharedPreferences settings = context.getSharedPreferences("www.indoorstar.com", Context.MODE_PRIVATE);
				// A downgrade writes nothing, so the higher saved code stays and later calls
				// return false until the installed code passes it.
				settings.edit().putInt(DBParam.VERSION_CODE, verCodeNew).commit();
			}
		}

		return bNeedUpdate;
	}
}
