/*
 * Shows the user's profile in an editable form and sends changes to the server. The fields are
 * loaded from preferences through Common.getPreference. Tapping a read-only field opens
 * SettingWindow with a code in flag, and the next onResume reloads only that field. Tapping the
 * avatar takes a camera thumbnail, or a gallery image cropped to 300x300, saves it as a PNG on
 * external storage and records its path in photopath and the PHOTOPATH preference. Saving checks
 * height, nickname and birthday, then POSTs everything, with the photo when chosen, to
 * BallURL.USERSET and caches the fields only on a matching status.
 */
package cn.obbevel.app.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.MainFragmentUI;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CircleImageView;
import cn.obbevel.widgets.ClearEditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingMyInfoUI extends BaseActivity {

	/**
	 * edit holds the nickname and is the only field left focusable. initViews makes the other six
	 * non-focusable, so a tap fires their click listeners instead of opening the keyboard.
	 */
	private ClearEditText edit, height, weight, birth, arear, mysex, myhand;
	private CircleImageView image;
	private TextView leftbtn, title;
	private Button savebtn;
	private String setUname;

	// 从相册选取图片
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	// 截取图片
	private static final int PHOTO_CUT = 3;
	/**
	 * Null until SavePicInLocal or saveCropPic writes a file. SetSave uploads the file at this
	 * path.
	 */
	private String photopath;
	private String fileName;
	/**
	 * Code of the field whose picker was opened last: 0 height, 1 weight, 2 birth, 3 arear, 4
	 * mysex, 5 myhand. It is sent to SettingWindow under the key in setting and read back by
	 * onResume.
	 */
	private int flag;
	/**
	 * Intent extra stored under the key "SettingMyInfoUI". The value "LOGIN" makes a successful
	 * save open MainFragmentUI before this screen closes.
	 */
	private String wherecome;
	private String setting = "SETTING";
	/**
	 * Set to true when the avatar is tapped and never reset. SetSave attaches a file only when
	 * this is true and photopath is also non-null, so cancelling the chooser adds no file.
	 */
	private boolean issaveimg = false;
	/**
	 * True until the first onResume has filled the fields.
	 */
	private boolean isfirst = true;
	/**
	 * Camera thumbnail from the last capture result.
	 */
	private Bitmap photo = null;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.setting_myinfo);
		initViews();
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume fills every field. Later resumes follow a return from SettingWindow and
		// reload just the one field that flag names, leaving unsaved edits in the other fields
		// untouched.
		if (isfirst) {
			edit.setText(Common.getPreference(Common.USERNAME, "ball"));
			weight.setText(Common.getPreference("weight", ""));
			height.setText(Common.getPreference("height", ""));
			birth.setText(Common.getPreference("birth", ""));
			arear.setText(Common.getPreference("arear", ""));
			myhand.setText(Common.getPreference("hand", ""));
			mysex.setText(Common.getPreference("mysex", ""));
			isfirst = false;
		} else {
			// A flag outside 0 to 5 (only possible before any picker was opened) refreshes
			// nothing.
			switch (flag) {
			case 0:
				if (height != null) {
					height.setText(Common.getPreference("height", ""));
				}
				break;
			case 1:
				if (weight != null) {
					weight.setText(Common.getPreference("weight", ""));
				}
				break;
			case 2:
				if (birth != null) {
					birth.setText(Common.getPreference("birth", ""));
				}
				break;
			case 3:
				if (arear != null) {
					arear.setText(Common.getPreference("arear", ""));
				}
				break;
			case 4:
				if (mysex != null) {
					mysex.setText(Common.getPreference("mysex", ""));
				}
				break;
			case 5:
				if (myhand != null) {
					myhand.setText(Common.getPreference("hand", ""));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化所有控件
	 */
	private void initViews() {
		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		image = (CircleImageView) findViewById(R.id.set_photo);
		edit = (ClearEditText) findViewById(R.id.set_uname);
		height = (ClearEditText) findViewById(R.id.set_height);
		weight = (ClearEditText) findViewById(R.id.set_weight);
		birth = (ClearEditText) findViewById(R.id.set_birth);
		arear = (ClearEditText) findViewById(R.id.set_arear);
		mysex = (ClearEditText) findViewById(R.id.set_xingbie);
		myhand = (ClearEditText) findViewById(R.id.set_zhuyongshou);
		savebtn = (Button) findViewById(R.id.set_save_btn);
		title.setText(R.string.setting_myinfo);
		// Shows the avatar saved by an earlier photo pick, using the stored path, so the picture
		// persists across visits.
		Common.setImagePic(
				Common.getPreference(Common.PHOTOPATH, ""),
				image);
		height.setFocusable(false);
		weight.setFocusable(false);
		birth.setFocusable(false);
		arear.setFocusable(false);
		mysex.setFocusable(false);
		myhand.setFocusable(false);

		wherecome = getIntent().getStringExtra("SettingMyInfoUI");
		/**
		 * 身高
		 */
		height.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the six field listeners follows this pattern: record the field's code in
				// flag, then open SettingWindow with that code. onResume uses the same code to
				// know which preference to reload.
				isfirst = false;
				flag = 0;
				Intent intent = new Intent(getApplicationContext(),
						SettingWindow.class);
				intent.putExtra(setting, flag);
				startActivity(intent);
			}
		});
		/**
		 * 体重
		 */
		weight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isfirst = false;
				flag = 1;
				Intent intent = new Intent(getApplicationContext(),
						SettingWindow.class);
				intent.putExtra(setting, flag);
				startActivity(intent);
			}
		});
		/**
		 * 生日
		 */
		birth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isfirst = false;
				flag = 2;
				Intent intent = new Intent(getApplicationContext(),
						SettingWindow.class);
				intent.putExtra(setting, flag);
				startActivity(intent);
			}
		});
		/**
		 * 在哪个区
		 */
		arear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isfirst = false;
				flag = 3;
				Intent intent = new Intent(getApplicationContext(),
						SettingWindow.class);
				intent.putExtra(setting, flag);
				startActivity(intent);
			}
		});
		/**
		 * 性别
		 */
		mysex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isfirst = false;
				flag = 4;
				Intent intent = new Intent(getApplicationContext(),
						SettingWindow.class);
				intent.putExtra(setting, flag);
				startActivity(intent);
			}
		});
		/**
		 * 主要用手
		 */
		myhand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isfirst = false;
				flag = 5;
				Intent intent = new Intent(getApplicationContext(),
						SettingWindow.class);
				intent.putExtra(setting, flag);
				startActivity(intent);
			}
		});
		/**
		 * 上传头像
		 */
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				issaveimg = true;
				chooseWay();
			}
		});
		/**
		 * 保存按钮
		 */
		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network connection nothing is validated or stored; only a toast
				// appears.
				if (Common.isConnectNet(getApplicationContext())) {
					SetSave();
				} else {
					showToast(R.string.netnotopen);
				}
			}
		});
		/**
		 * 后退按钮
		 */
		leftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The on-screen back button applies the same checks as the hardware back key in
				// onKeyDown: height first, then nickname. It closes only when both have content.
				String heightStr = height.getText().toString();
				if (!Common.hasContent(heightStr)) {
					showToast(R.string.enterheight);
				} else {
					setUname = edit.getText().toString();
					if (!Common.hasContent(setUname)) {
						showToast(R.string.enterun);
					} else {
						finish();
					}
				}
			}
		});
	}

	/**
	 * Back goes on to its usual handling (it closes) only when height and nickname are both
	 * filled in; otherwise it shows a toast and is dropped. Other keys take their usual handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// rs stays false for a blocked back press, so the key counts as unhandled and super never
		// sees it. With an empty height field, the height toast shows and the nickname is not
		// checked.
		boolean rs = false;
		String heightStr = height.getText().toString();
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			rs = super.onKeyDown(keyCode, event);
		} else if (heightStr == null || heightStr.length() <= 0) {
			showToast(R.string.enterheight);
		} else {
			setUname = edit.getText().toString();
			if (setUname == null || setUname.length() <= 0) {
				showToast(R.string.enterun);
			} else {
				rs = super.onKeyDown(keyCode, event);
			}
		}
		return rs;
	}

	/**
	 * 保存用户信息
	 */
	private void SetSave() {
		String heightStr = height.getText().toString();
		if (heightStr == null || heightStr.length() <= 0) {
			showToast(R.string.enterheight);
		} else {
			setUname = edit.getText().toString();
			if (setUname == null || setUname.length() <= 0) {
				showToast(R.string.enterun);
			} else {
				// The nickname is stored locally before the birthday check and before the request.
				// If the birthday is empty or the request fails, USERNAME is still updated, while
				// the other fields are cached only on success.
				Common.setPreference(Common.USERNAME, setUname);
				edit.setText(setUname);
				String birstr = Common.getEditStr(birth);
				if (birstr == null || birstr.length() <= 0) {
					showToast(R.string.enterbirth);
				} else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("uid", Common.ID);
					params.addBodyParameter(BallURL.token, BallURL.TOKEN);
					params.addBodyParameter("nickname", setUname);
					params.addBodyParameter("height", heightStr);
					params.addBodyParameter("weight", Common.getEditStr(weight));
					params.addBodyParameter("sex", Common.getEditStr(mysex));
					params.addBodyParameter("birthday", birstr);
					params.addBodyParameter("masterhand",
							Common.getEditStr(myhand));
					params.addBodyParameter("position", Common.getEditStr(arear));
					// Choosing a camera photo or a cropped gallery photo sets photopath, and this
					// line sends that file as the "file" body part, making the POST multipart.
					if (issaveimg && photopath != null) {
						params.addBodyParameter("file", new File(photopath));
					}
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, BallURL.USERSET,
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// The response body is parsed as JSON into JsonDataBean. Only
									// its status is examined.
									String result = String.valueOf(responseInfo.result);
									JsonDataBean data = JSONObject.parseObject(
											result, JsonDataBean.class);
									// Any other status shows no message and keeps the screen open.
									// The six picker values are written to preferences only here,
									// using the same keys onResume reads.
									if (data.getStatus().equals(BallURL.STATUS)) {
										Common.setPreference("height",
												Common.getEditStr(height));
										Common.setPreference("weight",
												Common.getEditStr(weight));
										Common.setPreference("birth",
												Common.getEditStr(birth));
										Common.setPreference("mysex",
												Common.getEditStr(mysex));
										Common.setPreference("hand",
												Common.getEditStr(myhand));
										Common.setPreference("arear",
												Common.getEditStr(arear));
										showToastLong("保存成功!");
										// Coming from login, the main screen is started first and
										// then this one finishes. In every other case it just
										// finishes.
										if (Common
												.hasContent(wherecome)
												&& wherecome
														.equals("LOGIN")) {
											Intent intent = new Intent(
													getApplicationContext(),
													MainFragmentUI.class);
											startActivity(intent);
											finish();
										} else {
											finish();
										}
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// A failed request is only logged. The nickname stored earlier
									// stays, and the screen stays open.
									Log.i("TAG", msg);
								}
							});
				}
			}
		}
	}

	/**
	 * 选择获取图片的方式
	 */
	private void chooseWay() {
		// Item index 0 takes a photo and 1 opens the gallery. The negative button has no listener,
		// so it only dismisses the dialog.
		String[] items = new String[] { getString(R.string.takephoto),
				getString(R.string.xiangce) };
		new AlertDialog.Builder(SettingMyInfoUI.this)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							takePhotos();
							break;
						case 1:
							getPhoto();
							break;
						}
					}
				})
				.setNegativeButton(getString(R.string.canclebtn), null).show();
	}

	/**
	 * 获取照相
	 */
	private void takePhotos() {
		// A mounted external storage is required because SavePicInLocal writes the result under
		// getExternalStorageDirectory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// No output URI is given, so the camera app returns a small thumbnail in the "data"
			// extra, which onActivityResult reads.
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			showToastLong(getString(R.string.nosdcard));
		}
	}

	/**
	 * 获取相册
	 */
	private void getPhoto() {
		try {
			// 开启系统图库
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			// The result comes back with PHOTO_PICKED_WITH_DATA, and the catch turns a failure to
			// start the picker into a toast.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			showToastLong(getString(R.string.unknowerror));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results from any of the three requests are ignored, so photopath and
		// the avatar keep their previous values.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case CAMERA_WITH_DATA: {
			// The camera path skips cropping. The thumbnail is saved and shown exactly as
			// returned.
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = (Bitmap) extras.get("data");
				SavePicInLocal(photo);
				image.setImageBitmap(photo);
			}
			break;
		}
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				// A gallery pick goes on to the crop screen with a 300 pixel square output. The
				// cropped result returns as PHOTO_CUT.
				startPhotoZoom(data.getData(), 300);
			}
			break;
		case PHOTO_CUT:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	/**
	 * 裁剪图片
	 * @param uri
	 * @param size
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例.outputX outputY 是裁剪图片宽高.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// With return-data set to true, the crop activity returns the bitmap in the "data" extra,
		// which setPicToView reads, instead of writing a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The avatar is updated before the save, so it changes even if writing the file fails.
			Bitmap bmp = bundle.getParcelable("data");
			image.setImageBitmap(bmp);
			saveCropPic(bmp);
		}
	}

	/**
	 * 保存裁剪后的图片
	 * @param bmp
	 */
	private void saveCropPic(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileOutputStream fos = null;
		// PNG is lossless, so the quality value of 100 has no effect. The full image is buffered
		// in memory before it is written.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		try {
			final String saveDir = Environment.getExternalStorageDirectory()
					+ Common.sdFileName;
			File dir = new File(saveDir);
			if (!dir.exists()) {
				// mkdir creates only the last path level, so the parent of sdFileName must already
				// exist for the write below to succeed.
				dir.mkdir();
			}
			// Naming the file by the current time in milliseconds gives each save a new file.
			// photopath and the PHOTOPATH preference point at it once its bytes are written.
			fileName = saveDir + "/" + System.currentTimeMillis() + ".PNG";
			File file = new File(fileName);
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			photopath = fileName;
			Common.setPreference(Common.PHOTOPATH, photopath);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Camera request code 0, kept distinct from the gallery code 1 and the crop code 3 so
	 * onActivityResult can tell the three results apart.
	 */
	private static final int CAMERA_WITH_DATA = 0;

	// 复制单个文件
	private void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				Common.setPreference(Common.PHOTOPATH, photopath);
				Bitmap bitmap = BitmapFactory.decodeFile(photopath);
				image.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

	/**
	 * Writes the camera thumbnail as a PNG named by the current millisecond time in the same
	 * folder saveCropPic uses. Once the bytes are flushed, photopath and the PHOTOPATH preference
	 * point at the new file, which SetSave later uploads.
	 */
	private void SavePicInLocal(Bitmap bitmap) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();
			final String saveDir = Environment.getExternalStorageDirectory()
					+ Common.sdFileName;
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdir();
			}
			fileName = saveDir + "/" + System.currentTimeMillis() + ".PNG";
			File file = new File(fileName);
			// Any file already at this name is removed and an empty one is created before the
			// stream opens it. The path is logged only when the file is created.
			file.delete();
			if (!file.exists()) {
				file.createNewFile();
				Log.e("PicDir", file.getPath());
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(byteArray);
			bos.flush();
			photopath = fileName;
			Log.i("TAG", "photopath = " + photopath);
			Common.setPreference(Common.PHOTOPATH, photopath);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the others
			// close.
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
}
