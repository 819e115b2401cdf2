/*
 * Holds static state shared across screens: the screen size written by the activities and the
 * bitmap handed from the gallery pick to the next screen. It also has helpers to create a
 * directory, build a loading dialog and check connectivity.
 */
package com.mivotor.menfashionjacketphotosuit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Window;

import java.io.File;

public class AppUtils {

	public static  File externalStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
	public static  String creationsFolderName = "Creations";
	public  static String folderPath = "";
	/**
	 * Set by StartActivity after a gallery pick; it holds the downsampled image, or null when
	 * decoding failed.
	 */
	public static Bitmap selectedBitmap;

    public static int screenHeight;
	public static int screenWidth;

	public static String defaultName="default";


	/**
	 * mkdirs runs only when the directory is missing and also creates missing parents; the File is
	 * returned whether or not creation succeeded.
	 */
	public static File createDirectory(File parentDir, String childDirName) {
		File file = new File(parentDir, childDirName);

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	public static Dialog createLoadingDialog(Context context, String message)
	 {
		  final Dialog dialog = new Dialog(context);
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog.setContentView(R.layout.dialog_loading);
		  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		  // Back presses do not cancel this dialog, so the caller must dismiss it.
		  dialog.setCancelable(false);

		  return dialog;
	 }

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo normalNwinfo = connect.getActiveNetworkInfo();
		// No active network yields null and so false; a connection still being set up counts as
		// available.
		if ((normalNwinfo != null
				&& (normalNwinfo.isConnectedOrConnecting()))) {

			return true;
		} else {

			return false;
		}
	}

}
