/*
 * Static device helpers: a Bluetooth LE check by API level, paths and an existence check on
 * external storage, copying an asset file there, and a one-line summary of build fields.
 */
package cn.meltavo.thermometer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

	/**
	 * The Bluetooth LE APIs arrived at API level 18, so the check compares SDK_INT against that
	 * level.
	 */
	public static boolean canUseBLE() {
		return Build.VERSION.SDK_INT >= 18;
	}

	public static String getSDCardAbsPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Joins the external storage root and the name with a slash; the name itself is not checked.
	 */
	public static String getSDCardFileFullPath(String fileName) {
		return getSDCardAbsPath() + "/" + fileName;
	}

	/**
	 * Only null or zero length counts as empty; a string of whitespace does not.
	 */
	public static boolean isStringEmpty(String str) {
		return str == null || str.length() < 1;
	}

	/**
	 * Any exception while building or checking the path is reported as false.
	 */
	public static boolean isSDCardFileExists(String fileName) {
		try {
			File file = new File(getSDCardFileFullPath(fileName));
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			;
		}
		return false;
	}

	/**
	 * Copies the asset afileName to filename under external storage in 1024-byte chunks,
	 * overwriting any file already there. A FileNotFoundException is logged at debug level with
	 * the target path, and other I/O errors are printed.
	 */
	public static void copyFileFromAssetsToSDCard(Context context,
			String afileName, String filename) {
		String newpath = getSDCardFileFullPath(filename);
		AssetManager asset = context.getAssets();
		InputStream in;
		try {
			in = asset.open(afileName);

			FileOutputStream ou;
			ou = new FileOutputStream(newpath);
			byte[] bb = new byte[1024];
			while (true) {
				int readed = in.read(bb);
				if (readed == -1) {
					break;
				}
				ou.write(bb, 0, readed);
			}

			ou.flush();
			ou.close();
			in.close();
		} catch (FileNotFoundException e) {
			Log.d("Util.copyFileFromAssetsToSDCard",
					"Failed copy asset file: " + newpath, e);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Concatenates the build fields as "Name: value" pairs separated by commas, in a fixed order.
	 */
	public static String getVersion() {
		String desInfo = "";
		desInfo += "Product: " + android.os.Build.PRODUCT;
		desInfo += ", CPU_ABI: " + Build.CPU_ABI;
		desInfo += ", TAGS: " + Build.TAGS;
		desInfo += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
		desInfo += ", MODEL: " + Build.MODEL;
		desInfo += ", SDK: " + Build.VERSION.SDK_INT;
		desInfo += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;

		desInfo += ", DEVICE: " + Build.DEVICE;
		desInfo += ", DISPLAY: " + Build.DISPLAY;
		desInfo += ", BRAND: " + Build.BRAND;
		desInfo += ", BOARD: " + Build.BOARD;

		desInfo += ", FINGERPRINT: " + Build.FINGERPRINT;
		desInfo += ", ID: " + Build.ID;
		desInfo += ", MANUFACTURER: " + Build.MANUFACTURER;
		desInfo += ", USER: " + Build.USER;

		return desInfo;
	}
}
