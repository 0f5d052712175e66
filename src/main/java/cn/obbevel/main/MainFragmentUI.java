/*
 * Main screen with a left sliding menu whose eight entries each swap a different page view into
 * one FrameLayout container. onCreateView sets up the menu, inflates the layout, builds every page
 * object, binds the views, then fills the menu list and its titles. A menu tap highlights the row
 * and stores its index in mSelectedPosition, pos and beforeclick. It then posts the index to a
 * handler whose switchView clears the container, adds the chosen page and toggles the menu. The
 * stored index also controls two other things: a dribble on index 1 opens the warm-up end screen,
 * and a touch while index 4 is chosen reloads the avatar and name. Pressing back twice within two
 * seconds finishes the activity.
 */
package cn.obbevel.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbevel.app.bean.MainFragmentBean;
import cn.obbevel.app.ui.base.BaseSlidingFragmentActivity;
import cn.obbevel.app.ui.leftui.CarnivalUI;
import cn.obbevel.app.ui.leftui.CompetitionUI;
import cn.obbevel.app.ui.leftui.DekaronUI;
import cn.obbevel.app.ui.leftui.GetSmartballUI;
import cn.obbevel.app.ui.leftui.MainPageUI;
import cn.obbevel.app.ui.leftui.SettingUI;
import cn.obbevel.app.ui.leftui.TrainingUI;
import cn.obbevel.app.ui.leftui.WarmUpUI;
import cn.obbevel.app.ui.warmup.WarmUpEndUI;
import cn.obbevel.app.utils.Common;
import cn.obbevel.widgets.CircleImageView;
import cn.obbevel.widgets.SlidingMenu;

import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.usermanager.Users;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragmentUI extends BaseSlidingFragmentActivity implements
		View.OnClickListener {

	private String pageName = "MainFragmentUI";

	/**获取智能篮球*/
	private GetSmartballUI getballUI;
	/** 个人主页 */
	private MainPageUI mainUI;
	/** 热身 */
	private WarmUpUI warmUpUI;
	/** 训练 */
	private TrainingUI trainUI;
	/** 比赛 */
	private DekaronUI dekaronUI;
	/** 设置 */
	private SettingUI settingUI;
	/** 嘉年华投篮 */
	private CarnivalUI carnivalUI;
	/** 多人比赛 */
	private CompetitionUI competitionUI;
	/**
	 * Single host for the current page; every switch removes all children first, so only one page
	 * view is attached at a time.
	 */
	private FrameLayout mainlayout;

	private TextView mainleftbtn;
	private TextView maintitle;

	private ListView leftlistview;
	private SimpleAdapter adapter;
	private List<MainFragmentBean> mainlist;
	/**
	 * Index of the highlighted menu row; 0 matches the main page that initControl attaches at
	 * start-up.
	 */
	private int mSelectedPosition = 0;
	/**
	 * Keys shared by the maps from getData and the adapter's from-array; both must use the same
	 * strings or rows render empty.
	 */
	private final String LIST_TEXT = "text", LIST_IMAGEVIEW = "img";
	private SlidingMenu sm;
	private CircleImageView leftimage;
	private TextView username;
	private String height;

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		// Order matters: initControl needs the inflated layout and the page objects from
		// initClass, initListView uses the list view found by initControl, and initBeans writes to
		// maintitle.
		super.onCreateView(savedInstanceState);
		initSlidingMenu();
		setContentView(R.layout.mainfragment_act);
		initClass();
		initControl();
		initListView();
		initBeans();
		initConnParams();
	}

	/**
	 * Attaches the menu layout as the behind view and configures the menu to open from the left,
	 * with full-screen touch on the content.
	 */
	private void initSlidingMenu() {
		setBehindContentView(R.layout.left_slidingmenu);// 设置左菜单
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(null);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindScrollScale(0);
	}

	/**
	 * Each page object is built once here and kept for the activity's lifetime; switchView asks
	 * the same instance for its views on every switch.
	 */
	private void initClass() {
		mainUI = new MainPageUI(this);
		trainUI = new TrainingUI(this);
		warmUpUI = new WarmUpUI(this);
		dekaronUI = new DekaronUI(this);
		settingUI = new SettingUI(this);
		getballUI = new GetSmartballUI(this);
		carnivalUI = new CarnivalUI(this);
		competitionUI = new CompetitionUI(this);
	}

	private void initConnParams() {
		mDisconnectDeviceWhenFinishing = true;
		mDisableSeviceWhenFinishing = true;
	}

	private void initControl() {
		mainlayout = (FrameLayout) findViewById(R.id.main_layout);
		mainleftbtn = (TextView) findViewById(R.id.ntt_left);
		maintitle = (TextView) findViewById(R.id.ntt_center);
		leftlistview = (ListView) findViewById(R.id.left_listview);
		leftimage = (CircleImageView) findViewById(R.id.left_menu_photo);
		username = (TextView) findViewById(R.id.left_menu_name);

		mainleftbtn.setOnClickListener(this);
		// Common.preferences is assigned before any getPreference call below, which depends on it.
		Common.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Common.setImagePic(Common.getPreference(Common.PHOTOPATH, ""),
				leftimage);
		username.setText(Common.getPreference(Common.USERNAME, "Ball"));
		Log.i("TAG", "" + Common.getPreference(Common.PHOTOPATH, ""));
		height = Common.getPreference("height", "");

		mainlayout.removeAllViews();
		// With a stored default device address the scan dialog is turned off for the main page;
		// otherwise the flag keeps whatever value the base class holds.
		if (Common.hasContent(Users.getUsers()
				.getDefaultBasketballDeviceAddress())) {
			setIsshowScanDialog(false);
		}
		mainlayout.addView(mainUI.getViews());
		// Consumes every touch that reaches the container itself; on press, if the last chosen
		// entry was settings (4), avatar and name are reloaded so edits made there show in the
		// menu.
		mainlayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:

					if (beforeclick == 4) {
						Common.setImagePic(
								Common.getPreference(Common.PHOTOPATH, ""),
								leftimage);
						username.setText(Common.getPreference(Common.USERNAME,
								"Ball"));
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	private void initListView() {
		// Maps LIST_IMAGEVIEW to leftlist_item1 and LIST_TEXT to leftlist_item2; getView is
		// overridden to paint the selection.
		adapter = new SimpleAdapter(MainFragmentUI.this, getData(),
				R.layout.left_list_item, new String[] { LIST_IMAGEVIEW,
						LIST_TEXT }, new int[] { R.id.leftlist_item1,
						R.id.leftlist_item2 }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Row views are recycled, so every non-selected position is reset to transparent.
				// The selected row's view is stored as the list's tag so the click handler can
				// clear it later.
				if (position == mSelectedPosition) {
					view.setBackgroundResource(R.drawable.leftmenuchoosebg);
					leftlistview.setTag(view);
				} else {
					view.setBackgroundColor(Color.TRANSPARENT);
				}
				return view;
			}

		};

		leftlistview.setAdapter(adapter);
		leftlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The title follows the tapped entry even when that entry is already
						// selected.
						MainFragmentBean mfb = mainlist.get(position);
						maintitle.setText(mfb.getName());
						if (leftlistview.getTag() != null) {
							// Re-tapping the current entry only shows the content again and skips
							// reloading the page.
							if (mSelectedPosition == position) {
								showContent();
								return;
							} else {
								((View) leftlistview.getTag())
										.setBackgroundColor(Color.TRANSPARENT);
							}
						}

						leftlistview.setTag(view);
						view.setBackgroundResource(R.drawable.leftmenuchoosebg);

						// All three indices take the same value; for example tapping the second
						// row sets pos to 1, which makes onDribble open the warm-up end screen.
						pos = mSelectedPosition = position;
						Message msg = new Message();
						msg.what = position;
						// The switch runs on the handler's thread queue after this click callback
						// returns, not inline.
						handler.sendMessage(msg);
						beforeclick = position;
					}

				});
	}

	/**
	 * Last chosen entry, read by the container's touch listener; 0 until a row is tapped.
	 */
	private int beforeclick = 0;
	private MyHandler handler = new MyHandler(this);
	/**
	 * Index read by onDribble to decide whether a dribble ends warm-up.
	 */
	private int pos;

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep the activity
	 * itself reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<MainFragmentUI> mActivity;

		MyHandler(MainFragmentUI activity) {
			mActivity = new WeakReference<MainFragmentUI>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainFragmentUI theActivity = mActivity.get();
			super.handleMessage(msg);
			theActivity.switchView(msg);

		}
	}

	/**
	 * msg.what is the menu position, so cases 0 to 7 must follow the order of getData and
	 * initBeans. Entries 1, 2, 3, 6 and 7 always turn the scan dialog on, while 0, 4 and 5 turn it
	 * off only when a default device address is stored. Each page case ends with toggle().
	 */
	private void switchView(Message msg) {
		mainlayout.removeAllViews();
		switch (msg.what) {
		case 0:// 个人首页
			if (Common.hasContent(Users.getUsers()
					.getDefaultBasketballDeviceAddress())) {
				setIsshowScanDialog(false);
			}
			mainlayout.addView(mainUI.getViews());
			toggle();
			break;
		case 1:// 热身
			setIsshowScanDialog(true);
			mainlayout.addView(warmUpUI.getViews());
			toggle();
			break;
		case 2:// 训练首页
			setIsshowScanDialog(true);
			mainlayout.addView(trainUI.getViews());
			toggle();
			break;
		case 3:// 比赛
			setIsshowScanDialog(true);
			mainlayout.addView(dekaronUI.getViews());
			toggle();
			break;
		case 4:// 设置
			if (Common.hasContent(Users.getUsers()
					.getDefaultBasketballDeviceAddress())) {
				setIsshowScanDialog(false);
			}
			mainlayout.addView(settingUI.getViews());
			// Settings also refreshes the menu's avatar and name from preferences on entry.
			Common.setImagePic(Common.getPreference(Common.PHOTOPATH, ""),
					leftimage);
			username.setText(Common.getPreference(Common.USERNAME, "Ball"));
			toggle();
			break;
		case 5:// 获取智能篮球
			if (Common.hasContent(Users.getUsers()
					.getDefaultBasketballDeviceAddress())) {
				setIsshowScanDialog(false);
			}
			mainlayout.addView(getballUI.getViews());
			toggle();
			break;
		case 6:// 嘉年华投篮
			setIsshowScanDialog(true);
			mainlayout.addView(carnivalUI.getViews());
			toggle();
			break;
		case 7:// 多人比赛
			setIsshowScanDialog(true);
			mainlayout.addView(competitionUI.getViews());
			toggle();
			break;
		case 8:
			// This case clears the stored ID and leaves the container empty.
			Common.setPreference(Common.ID, "");
			break;
		}
	}

	private void initBeans() {
		// Builds the titles in the same order as getData; the click handler reads names by
		// position, so the two lists must stay aligned.
		mainlist = new ArrayList<MainFragmentBean>();
		MainFragmentBean mainPage = new MainFragmentBean(getResources().getString(
				R.string.mainpage), "");
		MainFragmentBean hotBody = new MainFragmentBean(getResources().getString(
				R.string.hotbody), "");
		MainFragmentBean training = new MainFragmentBean(getResources().getString(
				R.string.training), "");
		MainFragmentBean dekaron = new MainFragmentBean(getResources().getString(
				R.string.dekaron), "");
		MainFragmentBean setting = new MainFragmentBean(getResources().getString(
				R.string.setting), "");
		  MainFragmentBean getBall = new MainFragmentBean(getResources()
		  .getString( R.string.getball), "");
		MainFragmentBean carnival = new MainFragmentBean(getResources()
				.getString(R.string.menu_carnival), "");
		MainFragmentBean competition = new MainFragmentBean(getResources()
				.getString(R.string.menu_competition), "");
		Collections.addAll(mainlist, new MainFragmentBean[] { mainPage, hotBody, training,
				dekaron, setting , getBall, carnival, competition});
		// The title starts as the first entry's name, matching the main page shown at launch.
		MainFragmentBean main = mainlist.get(0);
		maintitle.setText(main.getName());
	}

	private List<Map<String, Object>> getData() {
		// One map per menu row, in switchView's case order; the carnival row reuses the training
		// icon and the competition row reuses the dekaron icon.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(LIST_IMAGEVIEW, R.drawable.mainpage);
		map.put(LIST_TEXT, getResources().getString(R.string.mainpage));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put(LIST_IMAGEVIEW, R.drawable.hotbody);
		map.put(LIST_TEXT, getResources().getString(R.string.hotbody));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put(LIST_IMAGEVIEW, R.drawable.training);
		map.put(LIST_TEXT, getResources().getString(R.string.training));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put(LIST_IMAGEVIEW, R.drawable.dekaron);
		map.put(LIST_TEXT, getResources().getString(R.string.dekaron));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put(LIST_IMAGEVIEW, R.drawable.setting);
		map.put(LIST_TEXT, getResources().getString(R.string.setting));
		list.add(map);

		 map = new HashMap<String, Object>();
		 map.put(LIST_IMAGEVIEW, R.drawable.getball);
		 map.put(LIST_TEXT,getResources().getString(R.string.getball));
		 list.add(map);

		map = new HashMap<String, Object>();
		map.put(LIST_IMAGEVIEW, R.drawable.training);
		map.put(LIST_TEXT, getResources().getString(R.string.menu_carnival));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put(LIST_IMAGEVIEW, R.drawable.dekaron);
		map.put(LIST_TEXT, getResources().getString(R.string.menu_competition));
		list.add(map);

		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title button opens the menu.
		case R.id.ntt_left:
			showMenu();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the analytics session, paired with onResume below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/** 热身页面运球后进入热身结束页 */
	@Override
	public void onDribble(DiscreteDribbleEvent discreteDribble) {
		super.onDribble(discreteDribble);
		// Only while warm-up is the chosen page does a dribble open the end screen; a new activity
		// is started for each dribble event received in that state.
		if (pos == 1) {
			Intent intent = new Intent(this, WarmUpEndUI.class);
			startActivity(intent);
			
		} 
	}

	/**
	 * Time of the last back press that showed the toast; it starts at 0, so the first press always
	 * shows the toast.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t shows the toast and stores t. A press at t+1500 finishes the
			// activity, while one at t+2500 toasts again and resets the stored time. Back is
			// always consumed.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
