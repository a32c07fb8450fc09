/*
 * Shows a non-cancelable dialog listing the environment names from the change_env array as soon as
 * the view is set up, and uses the chosen position to pick one block of assignments to
 * HttpRequest2's static host, path, URL and key fields. OK writes those fields, calls
 * HttpRequest2.buildStartUrls() and then opens MainActivity, while Cancel opens MainActivity
 * without touching that configuration. The radio-button listener and the OK listener share
 * selectedEnv, so OK reads the last row tapped, or 0 if none was. Both ways out end in the
 * overridden finish(), which adds the fade transition.
 */
package cn.ellator.thmovie.film.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.dy.BaseActivity;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.Logger;

public class SelectActivity extends BaseActivity {

	/**
	 * Dialog id that showEnvironmentDialog builds content for; any other id gets an empty dialog.
	 */
	private static final int ENVIRONMENT_DIALOG = 1;
	/**
	 * Labels for the dialog, reloaded from resources on every call; only their positions reach the
	 * OK handler, so their order must match the case numbers there.
	 */
	private static String[] envNames;
	/**
	 * Position of the checked row, written by the radio-button listener and read by the OK
	 * listener.
	 */
	private int selectedEnv = 0;

	@Override
	public void onBackPressed() {
		// Finishes directly, so the fade transition set in finish() still applies.
		finish();
	}

	@Override
	public int getLayoutResID() {
		return R.layout.actiity_select;
	}

	@Override
	public void initView() {
		// The dialog opens during view setup, so nothing else on this screen can be used before it
		// is answered.
		showEnvironmentDialog(ENVIRONMENT_DIALOG);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initData() {
	}

	public void showEnvironmentDialog(int id) {
		envNames = getResources().getStringArray(R.array.change_env);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The back key and outside touches don't dismiss it, so it closes only through OK or
		// Cancel, and both of those lead to MainActivity.
		builder.setCancelable(false);
		// Only ENVIRONMENT_DIALOG adds content; with another id, show() displays a dialog with no
		// title, items or buttons.
		switch (id) {
		case ENVIRONMENT_DIALOG:
			// Reset to match the pre-checked row 0 passed below; without it a second showing could
			// keep an old index while row 0 looks checked.
			selectedEnv = 0;
			builder.setTitle("Please select the environment");
			builder.setSingleChoiceItems(envNames, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped row's position in envNames; tapping the fourth
							// row stores 3, which later selects case 3.
							selectedEnv = which;
						}
					});
			// Points the network configuration at the chosen environment, then opens the main screen
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Logger.log("BaseActivity", "mSingleChoiceID = " + selectedEnv);
							// Each case overwrites a set of HttpRequest2's static fields; any
							// field a case leaves out, such as FILM_PLAY_URL and SKIN_URL in case
							// 0, keeps the value it already had.
							switch (selectedEnv) {
							case 0:
								HttpRequest2.HOST = HttpRequest2.TEST_HOST;
								HttpRequest2.HOME_PATH = "/dyh5app/web/index/index?b=dy&ch=0009&a=110100&ci=66778833";
								// Built from HOST, so it must come after the HOST assignment
								// above; moving it earlier would build it from the previous host.
								HttpRequest2.CITY_URL = HttpRequest2.HOST
										+ "/xfk/web/index.php?r=default/city";
								HttpRequest2.CART_URL = HttpRequest2.HOST
										+ "/yspapp/apptest/web/index.php?r=cart/index&_target=blank";
								HttpRequest2.ORDER_LIST_URL = HttpRequest2.HOST
										+ "/yspapp/apptest/web/index.php?r=order/list";

								HttpRequest2.USER_API_URL = "http://172.16.34.3:8657/API/ApiDoing.aspx";
								// The user, key and app-key strings come from resources: cases 0,
								// 1 and 6 read the t_ set, cases 2 and 7 the p_ set, and cases 3,
								// 4, 5 and 8 the r_ set.
								HttpRequest2.USER_NAME = getResources().getString(R.string.t_user_app_key);
								HttpRequest2.USER_PASSWORD = getResources().getString(R.string.t_user_key);
								HttpRequest2.INTERFACE_URL = "http://172.16.34.3:8021/Interface/MobileInterface.ashx";
								HttpRequest2.SIGN_KEY = getResources().getString(R.string.t_key);
								HttpRequest2.APP_KEY = getResources().getString(R.string.t_app_key);
								
								break;
							case 1:
								HttpRequest2.HOST = HttpRequest2.PHP_TEST_HOST;
								// As in cases 0 and 6, HOME_PATH and several URL fields here are
								// paths meant to follow HOST rather than full URLs.
								HttpRequest2.HOME_PATH = "/xfk/web/index.php";
								HttpRequest2.FILM_PLAY_URL = "/xfk/web/index.php?r=film/isplay";
								HttpRequest2.FIND_URL = "/xfk/web/index.php?r=find/index";
								HttpRequest2.JF_URL = "/shop/frontend/web/index.php?r=home/index";
								HttpRequest2.MY_MENU_URL = "/xfk/web/index.php?r=usermenu/mymenu";
								HttpRequest2.CITY_URL = HttpRequest2.HOST
										+ "/xfk/web/index.php?r=default/city&_target=blank";
								HttpRequest2.CART_URL = "http://php-staging.example/yspapp/apptest/web/index.php?r=cart/index&_target=blank";
								HttpRequest2.ORDER_LIST_URL = HttpRequest2.HOST
										+ "/yspapp/apptest/web/index.php?r=order/list&_target=blank";
								HttpRequest2.USER_API_URL = "http://user-staging.example:8657/API/ApiDoing.aspx";
								HttpRequest2.USER_NAME = getResources().getString(R.string.t_user_app_key);
								HttpRequest2.USER_PASSWORD = getResources().getString(R.string.t_user_key);
								HttpRequest2.INTERFACE_URL = "http://172.16.34.3:8021/Interface/MobileInterface.ashx";
								HttpRequest2.SIGN_KEY = getResources().getString(R.string.t_key);
								HttpRequest2.APP_KEY = getResources().getString(R.string.t_app_key);
								break;
							case 2:
								// HOST is emptied and every field assigned here holds a full URL,
								// unlike cases 0, 1 and 6.
								HttpRequest2.HOST = "";
								HttpRequest2.HOME_PATH = "http://php-live.example:8090";
								HttpRequest2.FILM_PLAY_URL = "http://php-live.example:8090/?r=film/isplay";
								HttpRequest2.FIND_URL = "http://php-live.example:8090/?r=find/index";
								HttpRequest2.JF_URL = "http://php-live.example:8090/shop/frontend/web/index.php";
								HttpRequest2.MY_MENU_URL = "http://php-live.example:8090/?r=usermenu/mymenu";
								HttpRequest2.CITY_URL = "http://php-live.example:8090/index.php?r=default/city&_target=blank";
								HttpRequest2.CART_URL = "http://php-live.example:8090/yspapp/apptest/web/index.php?r=cart/index&_target=blank";
								HttpRequest2.ORDER_LIST_URL = "http://php-live.example:8090/yspapp/apptest/web/index.php?r=order/list&_target=blank";
								HttpRequest2.USER_API_URL = "http://user-legacy.example:8567/API/ApiDoing.aspx";
								HttpRequest2.USER_NAME = getResources().getString(R.string.p_user_app_key);
								HttpRequest2.USER_PASSWORD = getResources().getString(R.string.p_user_key);
								HttpRequest2.INTERFACE_URL = "https://mobile.example/Interface/MobileInterface.ashx";
								HttpRequest2.SIGN_KEY = getResources().getString(R.string.p_key);
								HttpRequest2.APP_KEY = getResources().getString(R.string.p_app_key);
								break;
							case 3:
								HttpRequest2.HOST = "";
								HttpRequest2.HOME_PATH = "https://apptest.example";
								// Derived from the HOME_PATH just assigned, so these lines depend
								// on that order; here the film-play field is HOME_PATH followed by
								// the film/isplay query.
								HttpRequest2.FILM_PLAY_URL = HttpRequest2.HOME_PATH
										+ "/?r=film/isplay";
								HttpRequest2.FIND_URL = HttpRequest2.HOME_PATH
										+ "/?r=find/index";
								HttpRequest2.JF_URL = "https://points.example";
								HttpRequest2.MY_MENU_URL = HttpRequest2.HOME_PATH
										+ "/index.php?r=usermenu/mymenu";
								HttpRequest2.CITY_URL = HttpRequest2.HOME_PATH
										+ "/index.php?r=default/city";
								HttpRequest2.CART_URL = HttpRequest2.HOME_PATH
										+ "/yspapp/apptest/web/index.php?r=cart/index&_target=blank";
								HttpRequest2.ORDER_LIST_URL = HttpRequest2.HOME_PATH
										+ "/yspapp/apptest/web/index.php?r=order/list&_target=blank";
								HttpRequest2.USER_API_URL = "http://user.example:8030/API/ApiDoing.aspx";
								HttpRequest2.USER_NAME = getResources().getString(R.string.r_user_app_key);
								HttpRequest2.USER_PASSWORD = getResources().getString(R.string.r_user_key);
								HttpRequest2.INTERFACE_URL = "http://interface.example:8023/Interface/MobileInterface.ashx";
								HttpRequest2.SIGN_KEY = getResources().getString(R.string.r_key);
								HttpRequest2.APP_KEY = getResources().getString(R.string.r_app_key);
								break;
							// Same layout as case 3; the only differences are the scheme of
							// HOME_PATH and of JF_URL, and every field derived from HOME_PATH
							// follows it.
							case 4:
								HttpRequest2.HOST = "";
								HttpRequest2.HOME_PATH = "http://apptest.example";
								HttpRequest2.FILM_PLAY_URL = HttpRequest2.HOME_PATH
										+ "/?r=film/isplay";
								HttpRequest2.FIND_URL = HttpRequest2.HOME_PATH
										+ "/?r=find/index";
								HttpRequest2.JF_URL = "http://points.example";
								HttpRequest2.MY_MENU_URL = HttpRequest2.HOME_PATH
										+ "/index.php?r=usermenu/mymenu";
								HttpRequest2.CITY_URL = HttpRequest2.HOME_PATH
										+ "/index.php?r=default/city";
								HttpRequest2.CART_URL = HttpRequest2.HOME_PATH
										+ "/yspapp/apptest/web/index.php?r=cart/index&_target=blank";
								HttpRequest2.ORDER_LIST_URL = HttpRequest2.HOME_PATH
										+ "/yspapp/apptest/web/index.php?r=order/list&_target=blank";
								HttpRequest2.USER_API_URL = "http://user.example:8030/API/ApiDoing.aspx";
								HttpRequest2.USER_NAME = getResources().getString(R.string.r_user_app_key);
								HttpRequest2.USER_PASSWORD = getResources().getString(R.string.r_user_key);
								HttpRequest2.INTERFACE_URL = "http://interface.example:8023/Interface/MobileInterface.ashx";
								HttpRequest2.SIGN_KEY = getResources().getString(R.string.r_key);
								HttpRequest2.APP_KEY = getResources().getString(R.string.r_app_key);
								break;
							// Differs from case 4 only in JF_URL and in MY_MENU_URL, which drops
							// the index.php segment.
							case 5:
								HttpRequest2.HOST = "";
								HttpRequest2.HOME_PATH = "http://apptest.example";
								HttpRequest2.FILM_PLAY_URL = HttpRequest2.HOME_PATH
										+ "/?r=film/isplay";
								HttpRequest2.FIND_URL = HttpRequest2.HOME_PATH
										+ "/?r=find/index";
								HttpRequest2.JF_URL = "http://points-test.example";
								HttpRequest2.MY_MENU_URL = HttpRequest2.HOME_PATH
										+ "/?r=usermenu/mymenu";
								HttpRequest2.CITY_URL = HttpRequest2.HOME_PATH
										+ "/index.php?r=default/city";
								HttpRequest2.CART_URL = HttpRequest2.HOME_PATH
										+ "/yspapp/apptest/web/index.php?r=cart/index&_target=blank";
								HttpRequest2.ORDER_LIST_URL = HttpRequest2.HOME_PATH
										+ "/yspapp/apptest/web/index.php?r=order/list&_target=blank";
								HttpRequest2.USER_API_URL = "http://user.example:8030/API/ApiDoing.aspx";
								HttpRequest2.USER_NAME = getResources().getString(R.string.r_user_app_key);
								HttpRequest2.USER_PASSWORD = getResources().getString(R.string.r_user_key);
								HttpRequest2.INTERFACE_URL = "http://interface.example:8023/Interface/MobileInterface.ashx";
								HttpRequest2.SIGN_KEY = getResources().getString(R.string.r_key);
								HttpRequest2.APP_KEY = getResources().getString(R.string.r_app_key);
								break;
							case 6:
								// Cases 6, 7 and 8 also set SKIN_URL, which cases 0 to 5 never
								// assign.
								HttpRequest2.HOST = HttpRequest2.TEST_HOST;
								HttpRequest2.HOME_PATH = "/xfkapp4.2/web/index.php";
								// HOME_PATH already ends in index.php, so the query is appended
								// with no slash.
								HttpRequest2.FILM_PLAY_URL = HttpRequest2.HOME_PATH
										+ "?r=film/isplay";
								HttpRequest2.FIND_URL = HttpRequest2.HOME_PATH
										+ "?r=find/index";
								HttpRequest2.JF_URL = "/shop4.2/frontend/web/index.php";
								HttpRequest2.MY_MENU_URL = HttpRequest2.HOME_PATH
										+ "?r=usermenu/mymenu";
								// CITY_URL, CART_URL and ORDER_LIST_URL get HOST as a prefix,
								// while the fields derived from HOME_PATH above stay relative.
								HttpRequest2.CITY_URL = HttpRequest2.HOST
										+ "/xfkapp4.2/web/index.php?r=default/city";
								HttpRequest2.CART_URL = HttpRequest2.HOST
										+ "/yspapp/apptest/web/index.php?r=cart/index&_target=blank";
								HttpRequest2.ORDER_LIST_URL = HttpRequest2.HOST
										+ "/yspapp/apptest/web/index.php?r=order/list&_target=blank";
								HttpRequest2.SKIN_URL = "http://172.16.10.18/xfkapp4.2/web/index.php?r=default/getskin";
								
								HttpRequest2.USER_API_URL = "http://172.16.34.3:8657/API/ApiDoing.aspx";
								HttpRequest2.USER_NAME = getResources().getString(R.string.t_user_app_key);
								HttpRequest2.USER_PASSWORD = getResources().getString(R.string.t_user_key);
								HttpRequest2.INTERFACE_URL = "http://172.16.34.3:8021/Interface/MobileInterface.ashx";
								HttpRequest2.SIGN_KEY = getResources().getString(R.string.t_key);
								HttpRequest2.APP_KEY = getResources().getString(R.string.t_app_key);
								
								break;
							case 7:
								HttpRequest2.HOST = "";
								HttpRequest2.HOME_PATH = "http://php-live.example:8090/xfkapp4.2/web/index.php";
								HttpRequest2.FILM_PLAY_URL = "http://php-live.example:8090/?r=film/isplay";
								HttpRequest2.FIND_URL = "http://php-live.example:8090/xfkapp4.2/web/index.php?r=find/index";
								HttpRequest2.JF_URL = "http://php-live.example:8090/xfkapp4.2/web/shop4.2/frontend/web/index.php";
								HttpRequest2.MY_MENU_URL = "http://php-live.example:8090/xfkapp4.2/web/index.php?r=usermenu/mymenu";
								HttpRequest2.CITY_URL = "http://php-live.example:8090/xfkapp4.2/web/index.php?r=default/city";
								HttpRequest2.CART_URL = "http://php-live.example:8090/yspapp/apptest/web/index.php?r=cart/index&_target=blank";
								HttpRequest2.ORDER_LIST_URL = "http://php-live.example:8090/yspapp/apptest/web/index.php?r=order/list&_target=blank";
								HttpRequest2.SKIN_URL = "http://php-live.example:8090/xfkapp4.2/web/index.php?r=default/getskin";
								HttpRequest2.USER_API_URL = "http://user-legacy.example:8567/API/ApiDoing.aspx";
								HttpRequest2.USER_NAME = getResources().getString(R.string.p_user_app_key);
								HttpRequest2.USER_PASSWORD = getResources().getString(R.string.p_user_key);
								HttpRequest2.INTERFACE_URL = "http://user-legacy.example:8020/Interface/MobileInterface.ashx";
								HttpRequest2.SIGN_KEY = getResources().getString(R.string.p_key);
								HttpRequest2.APP_KEY = getResources().getString(R.string.p_app_key);
								break;
							case 8:
								HttpRequest2.HOST = "";
								HttpRequest2.HOME_PATH = "https://apptest.example/v4.0/index.php";
								HttpRequest2.FILM_PLAY_URL = "http://php-live.example:8090/?r=film/isplay";
								HttpRequest2.FIND_URL = "https://apptest.example/v4.0/index.php?r=find/index";
								HttpRequest2.JF_URL = "https://points.example/v4.0/index.php";
								HttpRequest2.MY_MENU_URL = "https://apptest.example/v4.0/index.php?r=usermenu/mymenu";
								HttpRequest2.CITY_URL = "https://apptest.example/v4.0/index.php?r=default/city";
								HttpRequest2.CART_URL = "https://"+"apptest.example/v4.0/yspapp/apptest/web/index.php?r=cart/index&_target=blank";
								HttpRequest2.ORDER_LIST_URL = "https://"+"apptest.example/v4.0/yspapp/apptest/web/index.php?r=order/list&_target=blank";
								HttpRequest2.SKIN_URL = "https://apptest.example/v4.0/index.php?r=default/getskin";
								HttpRequest2.USER_API_URL = "http://user.example:8030/API/ApiDoing.aspx";
								HttpRequest2.USER_NAME = getResources().getString(R.string.r_user_app_key);
								HttpRequest2.USER_PASSWORD = getResources().getString(R.string.r_user_key);
								HttpRequest2.INTERFACE_URL = "http://interface.example:8023/Interface/MobileInterface.ashx";
								HttpRequest2.SIGN_KEY = getResources().getString(R.string.r_key);
								HttpRequest2.APP_KEY = getResources().getString(R.string.r_app_key);
								break;
							// A position past 8, which happens if change_env has more entries,
							// changes no field but still goes on to buildStartUrls and
							// MainActivity.
							default:
								break;
							}
							// Runs after the switch so it sees the fields just assigned; the
							// Cancel path never calls it.
							HttpRequest2.buildStartUrls();
							startMainActivity();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Leaves HttpRequest2's fields exactly as they were before the dialog
							// opened.
							startMainActivity();
						}
					});
			break;
		}
		builder.create().show();
	}
	
	/**
	 * Starts MainActivity and then finishes this screen, so pressing back in MainActivity doesn't
	 * return here; both dialog buttons end in this method.
	 */
	private void startMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so these fade animations replace the default exit
		// transition.
		overridePendingTransition(R.anim.welcome_alpha_anim_in,
				R.anim.welcome_alpha_anim_out);
	}

}
