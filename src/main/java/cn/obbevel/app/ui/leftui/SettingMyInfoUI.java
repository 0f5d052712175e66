/*
 * Profile-edit screen that fills nickname, height, weight, birth date, area, sex and hand fields
 * from stored preferences, lets the user change the non-name fields through SettingWindow, picks
 * an avatar from the camera or gallery, and posts everything to the server. Each field tap stores
 * an index in flag before opening SettingWindow, and on return onResume reloads only the
 * preference for that index. The avatar path runs chooseWay, then takePhotos or getPhoto, then
 * onActivityResult, and gallery picks also go through a crop. The result is saved as a PNG under
 * external storage, and its path goes to photopath and the PHOTOPATH preference. SetSave attaches
 * that file when issaveimg is set, and leaving by Back or the left button is refused until height
 * and nickname have content.
 */
package cn.obbevel.app.ui.leftui;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.ui.setting.SettingWindow;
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
	 * Every field except edit is made non-focusable in initViews, so it acts as a button that
	 * opens SettingWindow; only edit, the nickname, is typed into directly.
	 */
	private ClearEditText edit, height, weight, birth, arear, mysex, myhand;
	private TextView title, leftbtn;
	private CircleImageView image;
	private Button savebtn;
	private String setUname;
	/**
	 * Read from the "SettingMyInfoUI" extra; when it equals "LOGIN", a successful save starts
	 * MainFragmentUI before this screen finishes.
	 */
	private String wherecome;// 判断是否是login页进入的
	/**
	 * Index of the field last opened in SettingWindow (0 height, 1 weight, 2 birth, 3 area, 4 sex,
	 * 5 hand); sent under the SETTING key and read by onResume to pick which preference to reload.
	 */
	private int flag;

	private String setting = "SETTING";

	/**
	 * Set when the avatar is tapped, even if the dialog is then cancelled; SetSave uploads a file
	 * only when this is true and photopath is non-null.
	 */
	private boolean issaveimg = false;

	// 拍照的request code
	private static final int CAMERA_WITH_DATA = 0;
	// 从相册中选择的request code
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	// 剪裁的request code
	private static final int PHOTO_CUT = 3;

	/**
	 * Absolute path of the newest PNG written by SavePicInLocal or saveCropPic; null until one of
	 * them finishes writing.
	 */
	private String photopath;
	/**
	 * Path being written by a save method; it is copied into photopath only after the bytes are
	 * flushed.
	 */
	private String fileName;

	/**
	 * True until the first onResume has filled every field from preferences.
	 */
	private boolean isfirst = true;

	/**
	 * Camera bitmap, kept after it is saved and shown.
	 */
	private Bitmap photo = null;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.setting_myinfo);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume fills every field; the nickname falls back to "ball" and the others to
		// an empty string when nothing is stored.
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
			// Later resumes reload only the field named by flag, so a nickname typed since the
			// first resume is not overwritten. Example: after tapping weight, flag is 1, and on
			// return only weight is refreshed from the "weight" preference.
			switch (flag) {
			case 0:
				if (height != null)
					height.setText(Common.getPreference("height", ""));
				break;
			case 1:
				if (weight != null)
					weight.setText(Common.getPreference("weight", ""));
				break;
			case 2:
				if (birth != null)
					birth.setText(Common.getPreference("birth", ""));
				break;
			case 3:
				if (arear != null)
					arear.setText(Common.getPreference("arear", ""));
				break;
			case 4:
				if (mysex != null)
					mysex.setText(Common.getPreference("mysex", ""));
				break;
			case 5:
				if (myhand != null)
					myhand.setText(Common.getPreference("hand", ""));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * onResume reads these fields on its first pass, so they must be bound here before that runs.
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

		// Shows the avatar stored under PHOTOPATH, with an empty string passed when none is
		// stored.
		Common.setImagePic(
				Common.getPreference(Common.PHOTOPATH, ""), image);

		// Without focus, a tap runs the click listener below instead of placing a cursor in the
		// field.
		height.setFocusable(false);
		weight.setFocusable(false);
		birth.setFocusable(false);
		arear.setFocusable(false);
		mysex.setFocusable(false);
		myhand.setFocusable(false);

		wherecome = getIntent().getStringExtra("SettingMyInfoUI");

		// Each field listener follows the same pattern: it clears isfirst, stores its index in
		// flag, and passes it as the SETTING extra. flag must be set before startActivity because
		// onResume reads it on return.
		height.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isfirst = false;
				flag = 0;
				Intent intent = new Intent(getApplicationContext(),
						SettingWindow.class);
				intent.putExtra(setting, flag);
				startActivity(intent);
			}
		});
		weight.setOnClickListener(new OnClickListener() {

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
		birth.setOnClickListener(new OnClickListener() {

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
		arear.setOnClickListener(new OnClickListener() {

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
		mysex.setOnClickListener(new OnClickListener() {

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
		myhand.setOnClickListener(new OnClickListener() {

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

		// The dialog itself decides between camera and gallery; a cancelled dialog leaves
		// photopath as it was.
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				issaveimg = true;
				
				chooseWay();
			}

		});

		savebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SetSave();
			}
		});

		// Applies the same checks as Back in onKeyDown: height first, then nickname. A missing
		// value shows its toast and the screen stays open.
		leftbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String heightStr = height.getText().toString();

				if (!Common.hasContent(heightStr)) {
					showToast(R.string.enterheight);
				} else {
					setUname = edit.getText().toString();
					if (!Common.hasContent(setUname)) {
						showToast(R.string.enterun);
					} else {
						SettingMyInfoUI.this.finish();
					}
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves only when height and nickname are filled in; other keys take their usual way.
		boolean flag = false;
		String heightStr = height.getText().toString();
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			flag = super.onKeyDown(keyCode, event);
		} else if (heightStr != null && heightStr.length() > 0) {
			setUname = edit.getText().toString();
			if (setUname != null && setUname.length() > 0) {
				flag = super.onKeyDown(keyCode, event);
			} else {
				showToast(R.string.enterun);
			}
		} else {
			showToast(R.string.enterheight);
		}

		return flag;
	}

	/**
	 * Checks height, nickname and birth in that order; each failure shows its own toast and stops
	 * without a request.
	 */
	private void SetSave() {
		final String heightStr = height.getText().toString();

		if (heightStr != null && heightStr.length() > 0) {
			setUname = edit.getText().toString();
			if (setUname != null && setUname.length() > 0) {
				// The nickname is stored locally right away, so it is kept even if the request
				// later fails.
				Common.setPreference(Common.USERNAME, setUname);
				edit.setText(setUname);
				final String birstr = Common.getEditStr(birth);
				if (birstr != null && birstr.length() > 0) {
					// Only height, nickname and birth are checked, so weight, sex, hand and area
					// may be sent empty.
					RequestParams params = new RequestParams();
					params.addBodyParameter("uid", Common.ID);
					params.addBodyParameter(BallURL.token, BallURL.TOKEN);
					params.addBodyParameter("nickname", setUname);
					params.addBodyParameter("height", heightStr);
					params.addBodyParameter("weight", Common.getEditStr(weight));
					params.addBodyParameter("sex", Common.getEditStr(mysex));
					params.addBodyParameter("birthday", birstr);
					params.addBodyParameter("masterhand", Common.getEditStr(myhand));
					params.addBodyParameter("position", Common.getEditStr(arear));

					// Either save method sets photopath once its file is written, so it names the
					// newest saved camera or crop image.
					if (issaveimg && photopath != null) { //判断是否设了头像
						File file = new File(photopath);
						params.addBodyParameter("file", file);
					}

					// The request is asynchronous; nothing on the screen changes until one of the
					// callbacks runs.
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, BallURL.USERSET,
							params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> info) {
									Log.i("TAG", info.result);
									String result = String.valueOf(info.result);
									JsonDataBean data = JSONObject.parseObject(
											result, JsonDataBean.class);

									// Only a status equal to BallURL.STATUS counts as success. Any
									// other status leaves the other preferences unchanged and the
									// screen open with no message, and onFailure only logs.
									if (data.getStatus().equals(BallURL.STATUS)) {

										// Values are read from the fields again when the response
										// arrives, not taken from the request.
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

										// When opened from login, the main screen is started
										// before this one finishes; otherwise the screen just
										// finishes.
										if (Common.hasContent(wherecome)&&(wherecome
												.equals("LOGIN"))) {
											Intent intent = new Intent(
													getApplicationContext(),
													MainFragmentUI.class);
											startActivity(intent);
											SettingMyInfoUI.this.finish();
										} else{
											SettingMyInfoUI.this.finish();
										}
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Log.i("TAG", msg);
								}

							});
				}else{
					showToast(R.string.enterbirth);
				}
			} else {
				showToast(R.string.enterun);
			}
		} else {
			showToast(R.string.enterheight);
		}
	}

	/**
	 * Item 0 takes a photo, item 1 opens the gallery, and the cancel button closes the dialog with
	 * no action.
	 */
	private void chooseWay() {
		String[] items={
				getString(R.string.takephoto),getString(R.string.xiangce)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingMyInfoUI.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					takePhotos();
					break;
				case 1:
					getPhoto();
					break;
				}
				
				
			}
		}).setNegativeButton(getString(R.string.canclebtn), null).show();
	}

	/**
	 * The camera is started only when external storage is mounted, because SavePicInLocal later
	 * writes the picture there.
	 */
	private void takePhotos() {
		 // 判断存储卡是否可以用，可用进行存储  
        if (Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) {  
            // No output target is given, so the camera returns its picture as the "data" extra
            // read in onActivityResult.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
            startActivityForResult(intent, CAMERA_WITH_DATA);  
        } else {
        	showToastLong(getString(R.string.nosdcard));
        }  
	}

	// 选择照片
	private void getPhoto() {
		try{
		// The catch turns any failure to start the picker into a generic error toast.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}catch(Exception e){
			showToastLong(getString(R.string.unknowerror));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. Camera pictures are saved and shown uncropped,
		// gallery picks go to the crop at 300, and crop results are shown and saved.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:// 拍照
				Bundle extras = data.getExtras();
				if (extras != null) {
					photo = (Bitmap) extras.get("data");
					SavePicInLocal(photo);
					image.setImageBitmap(photo);
				}
				break;
			case PHOTO_PICKED_WITH_DATA:// 选择照片
				if (data != null)
					startPhotoZoom(data.getData(), 300);
				break;
			case PHOTO_CUT:// 剪裁照片
				if (data != null)
					setPicToView(data);
				break;
			}
		}
	}
	
	 /** 
     * 剪裁图片 
     */  
    private void startPhotoZoom(Uri uri, int size) {
        // Example: with size 300, aspect 1:1 and output 300 by 300 ask for a square image.
        // return-data makes the cropper put the bitmap in the "data" extra that setPicToView
        // reads.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
        intent.putExtra("crop", true);  
  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
  
        // outputX outputY 是剪裁图片的宽高  
        intent.putExtra("outputX", size);  
        intent.putExtra("outputY", size);  
        intent.putExtra("return-data", true);  
  
        startActivityForResult(intent, PHOTO_CUT);  
    }
    
    /**
     * The view is updated before saving, so if the save fails the new picture is shown while
     * photopath keeps its earlier value.
     */
    private void setPicToView(Intent data) {  
        Bundle extras = data.getExtras();  
        if (extras != null) {  
            Bitmap bmp = extras.getParcelable("data");    
            image.setImageBitmap(bmp);  
            saveCropPic(bmp);  
        }  
    }  
    
    private void saveCropPic(Bitmap bmp) {  
        FileOutputStream fos = null;  
        ByteArrayOutputStream baos = null;  
        baos = new ByteArrayOutputStream();  
        // The whole PNG is built in memory first; only then is a file opened.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        try {  
            File dir = new File(Environment.getExternalStorageDirectory()  
                    + "/wanshi");  
            // mkdir creates only this last folder, under the storage root.
            if (!dir.exists()) {  
                dir.mkdir();  
            }  
            // Each name comes from the current millisecond count, so every save makes a new file
            // and earlier ones stay on disk.
            fileName = Environment.getExternalStorageDirectory()  
                    + "/wanshi/" + System.currentTimeMillis() + ".PNG";  
            
            File file = new File(fileName);  
              
            fos = new FileOutputStream(file);  
            fos.write(baos.toByteArray());  
            fos.flush(); 
            
            // photopath and the PHOTOPATH preference change only after the write and flush
            // succeed, so an exception leaves the previous avatar path in place.
            photopath=fileName;
            
            Common.setPreference(Common.PHOTOPATH,photopath);
        } catch (Exception e) {  
            e.printStackTrace();  
        }finally{  
            // Both streams are closed here whether or not the write threw.
            try {  
                if(baos!=null){  
                    baos.close();  
                }  
                if(fos!=null){  
                    fos.close();  
                }  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
    }  
    
    // 复制单个文件
    private void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                // read returns -1 at end of file; each chunk is written with its actual length, so
                // a short final read adds no extra bytes.
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();

                Common.setPreference(Common.PHOTOPATH,photopath);
                
                Bitmap bitmap = BitmapFactory.decodeFile(photopath);
                image.setImageBitmap(bitmap);
                
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }

		// 保存图片到本地
		private void SavePicInLocal(Bitmap bitmap) {
			FileOutputStream fos = null;  
			BufferedOutputStream bos = null;  
			ByteArrayOutputStream baos = null;
	        try {
	        	baos = new ByteArrayOutputStream();  
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
                byte[] bitmapByte = baos.toByteArray();  
                
	            File dir = new File(Environment.getExternalStorageDirectory()
	                    + "/wanshi");
	            if (!dir.exists()) {
	                dir.mkdir();
	            }
	            fileName = Environment.getExternalStorageDirectory()
	                    + "/wanshi/" + System.currentTimeMillis() + ".PNG";
	            
	            File file = new File(fileName);
	            // Deleting and then creating gives an empty file to write into; with a timestamped
	            // name the delete usually finds nothing.
	            file.delete();
	            if (!file.exists()) {
	                file.createNewFile();
	                Log.e("PicDir", file.getPath());
	            }
	            fos = new FileOutputStream(file);
	            bos = new BufferedOutputStream(fos);
	            bos.write(bitmapByte);
	            bos.flush();
	            
	            photopath=fileName;
	            
	            Log.i("TAG","photopath = "+photopath);
	            
	            Common.setPreference(Common.PHOTOPATH,photopath);
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {  
                if (baos != null) {  
                    try {  
                        baos.close();  
                    } catch (Exception e) {  
                        e.printStackTrace();  
                    }  
                }  
                if (bos != null) {  
                    try {  
                        bos.close();  
                    } catch (Exception e) {  
                        e.printStackTrace();  
                    }  
                }  
                if (fos != null) {  
                    try {  
                        fos.close();  
                    } catch (Exception e) {  
                        e.printStackTrace();  
                    }  
                }  
	        }
	    }
}
