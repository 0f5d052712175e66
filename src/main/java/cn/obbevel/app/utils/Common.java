package cn.obbevel.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shared state and helpers of the app: the preferences every screen reads and writes.
 */
public class Common {

	public static SharedPreferences preferences;

	/** The uid of the logged-in user, in every query and upload. */
	public static String ID;
	/** Preference keys of the nickname and of the avatar file. */
	public static final String USERNAME = "USERNAME";
	public static final String PHOTOPATH = "PHOTOPATH";
	/** Folder under external storage for the avatar and share pictures. */
	public static final String sdFileName = "/wanshi";

	/** Session types posted as "type" and stored with the records. */
	public static final String TYPE_HOTBODY = "1";
	public static final String TYPE_SHOT = "2";
	public static final String TYPE_RELEASE = "3";
	public static final String TYPE_DIRRBLE = "4";
	public static final String TYPE_COMPE = "5";
	public static String TYPE = TYPE_HOTBODY;
	/** Shooting spot, dribble hand and challenge seconds chosen for the current session. */
	public static String SHOOTTYPE = "1";
	public static String DIRRBLETYPE = "1";
	public static String DEKARONTYPE = "5";
	/** Set once an upload has been accepted. */
	public static boolean ISUPLOAD;

	public static String getPreference(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void setPreference(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public static boolean getPreference(String key) {
		return preferences.getBoolean(key, false);
	}

	public static void setPreference(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/** True when the string has content. */
	public static boolean hasContent(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static boolean isHadInfo(EditText edit) {
		return hasContent(getInfo(edit));
	}

	public static String getInfo(EditText edit) {
		return edit.getText().toString().trim();
	}

	public static String getEditStr(EditText edit) {
		return getInfo(edit);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isConnectNet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Today as yyyy-MM-dd. */
	public static String getDateStr() {
		return getDateStr(0);
	}

	/** The day that lies the given number of days from today, as yyyy-MM-dd. */
	public static String getDateStr(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
	}

	/** A chart maximum: the number rounded up to a multiple of ten, at least ten. */
	public static int getIntNum(String num) {
		int number = Integer.parseInt(num.trim());
		return number <= 10 ? 10 : (number + 9) / 10 * 10;
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public static void closeDB(BallDB db) {
		if (db != null) {
			db.close();
		}
	}

	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** True when WeChat is installed. */
	public static boolean isWeixinAvilible(Context context) {
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if ("com.tencent.mm".equals(info.packageName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Where a share picture is written before it is uploaded. */
	public static String getTemporPath() {
		return Environment.getExternalStorageDirectory() + sdFileName + "/share.jpg";
	}

	/** The avatar at the path, if that file exists; otherwise the view keeps its picture. */
	public static void setImagePic(String path, ImageView image) {
		if (hasContent(path) && new File(path).exists()) {
			image.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}

	/** The view drawn into a bitmap; a ScrollView with all of its content. */
	public static Bitmap getBitmapByView(View view) {
		int height = view instanceof ScrollView && ((ScrollView) view).getChildCount() > 0
				? ((ScrollView) view).getChildAt(0).getHeight() : view.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The picture as JPEG, lowered in quality until it is at most 100 KB. */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > 100 * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
		return bitmap != null ? bitmap : image;
	}

	public static boolean savePic(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}
}
