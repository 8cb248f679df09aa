/*
 * Main screen of a network helper that shows mobile-data and Wi-Fi status, lets the user toggle
 * each radio, pick a management mode, and check for app updates. Three broadcast receivers feed
 * network events into a handler as message types 0 and 1, and the two refresh methods redraw each
 * panel from the BizManager's app store. The activity and the static helpers share its views, the
 * store, preferences and the running async tasks. The store is opened in onCreate and closed in
 * onDestroy; the receivers are registered and unregistered at those same two points.
 */
package com.garmevel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.adapter.ItemAdapter;
import com.garmevel.biz.BizManager;
import com.garmevel.callback.ConnectProgressTask;
import com.garmevel.callback.HealthCheckTask;
import com.garmevel.callback.HttpTask;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.service.DandelionService;
import com.garmevel.util.AppUtils;
import com.garmevel.util.HttpUtil;
import com.garmevel.util.Logger;
import com.garmevel.util.NotificationHelper;
import com.garmevel.util.ServiceController;
import com.garmevel.util.WifiCheckCodes;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The static helpers below take the activity as an explicit parameter instead of using this, and
 * read or change its package-visible fields directly.
 */
public class MainActivity extends BaseActivity {
	Button changeMobileButton;
	private ImageView mobileImage;
	private TextView mobileStatusView;
	ProgressBar mobileOpeningBar;
	private View manualMobileView;
	private Context context;
	BizManager networkController;
	
	/**
	 * Only the latest Wi-Fi internet check; refreshWifiStatus replaces it once it is no longer
	 * running or pending, and toggleWifi and onPause cancel it.
	 */
	HealthCheckTask wifiHealthTask;
	
	private Button changeWifiButton;
	ImageView wifiImage;
	TextView wifiStatusView;
	
	private View manualWifiView;
	
	/**
	 * Set only by the update menu item; onUpdateConnectFinished cancels it along with updateTask.
	 */
	ProgressDialog checkProgressDialog;
	ConnectProgressTask updateTask;
	PreferenceStore preferences;
	
	/**
	 * Receives message type 0 from connectivity events and type 1 from Wi-Fi events; onPause drops
	 * any still queued.
	 */
	private Handler handler = new MainHandler(this);
	final void sendStatusMessage(int type){
		handler.sendEmptyMessage(type);
	}
	
	/**
	 * Has three outcomes. If Wi-Fi is connected, it only asks for confirmation, and the positive
	 * button is handled by MainDisconnectListener. Otherwise it flips mobile data to the opposite
	 * of isNetworkEnabled().
	 */
	static void toggleMobileNetwork(MainActivity activity){
		if(activity.networkController.getAppStore().getWifiDetailedState() == NetworkInfo.DetailedState.CONNECTED){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.txt_dialog_notice);
			builder.setMessage(R.string.txt_dialog_open_network_msg);
			builder.setPositiveButton(R.string.txt_dialog_open_network_positive, new MainDisconnectListener(activity));
			builder.setNegativeButton(R.string.btn_cancel, null);
			builder.create();
			builder.show();
		}else if(activity.networkController.getAppStore().isNetworkEnabled()){
			activity.networkController.getAppStore().setMobileDataEnabled(false);
		}else{
			activity.networkController.getAppStore().setMobileDataEnabled(true);
		}
	}
	
	/**
	 * Appends a diagnosis to the current status text rather than replacing it. This works because
	 * refreshWifiStatus resets the text to "ssid connected" before each health check starts. An ok
	 * code, or an unknown code, which is only logged, writes the text back unchanged.
	 */
	static void showWifiCheckResult(MainActivity activity, int code){
		String txt = activity.wifiStatusView.getText().toString();
		if(code != WifiCheckCodes.ok){
			if(code == WifiCheckCodes.webAuth){
				txt = txt + activity.getString(R.string.txt_wifi_network_check_http_webauth);
				activity.wifiImage.setImageResource(R.drawable.ic_wifi_weblogin);
			}else if(code == WifiCheckCodes.httpError){
				txt = txt + activity.getString(R.string.txt_wifi_network_check_http_error);
				activity.wifiImage.setImageResource(R.drawable.ic_wifi_limited);
			}else if(code == WifiCheckCodes.dnsError){
				txt = txt + activity.getString(R.string.txt_wifi_network_check_dns_error);
				activity.wifiImage.setImageResource(R.drawable.ic_wifi_limited);
			}else{
				Logger.debug("wifi internet status: unkown code");
			}
		}
		activity.wifiStatusView.setText(txt);
	}
	
	/**
	 * Ignores the intent's payload apart from logging it; every connectivity broadcast just queues
	 * message 0.
	 */
	static void handleNetworkEvent(MainActivity activity, Intent intent){
		Logger.debug("handleNetworkEvent:" + intent.getAction());
		activity.sendStatusMessage(0);
	}
	
	static void toggleWifi(MainActivity activity){
		// When switching off, the running health check is cancelled and its progress indicator
		// hidden, so no check result is applied to a radio that is going down.
		if(activity.networkController.getAppStore().isWifiEnabled()){
			if(activity.wifiHealthTask != null){
				activity.wifiHealthTask.cancel(true);
			}
			activity.networkController.getAppStore().setWifiEnabled(false);
			activity.findViewById(R.id.wifiHealthChecking).setVisibility(View.GONE);
		}else{
			activity.networkController.getAppStore().setWifiEnabled(true);
		}
	}
	
	/**
	 * Every Wi-Fi broadcast, whichever of the three actions it is, just queues message 1.
	 */
	static void handleWifiEvent(MainActivity activity, Intent intent){
		Logger.debug("handleWifiEvent:" + intent.getAction());
		activity.sendStatusMessage(1);
	}
	
	/**
	 * Builds a GET URL of host + update path + query string; no separator is inserted between the
	 * path and the query here. Only the model is URL-encoded, so a model of "Nexus S" becomes
	 * "model=Nexus+S", while version, platform, release and sdk go in as is. The response goes to
	 * MainUpdateCallback.
	 */
	final void checkForUpdate(){
		String host = getString(R.string.dandelion_host);
		String update = getString(R.string.url_update);
		String platform = getString(R.string.client_platform);
		String model=android.os.Build.MODEL; 
		String release=android.os.Build.VERSION.RELEASE;
		String sdk=android.os.Build.VERSION.SDK; 
		String prarmUrl = "appVersion="+AppUtils.getVersionName(this)+"&";
		prarmUrl += "platform="+platform+"&"; 
		prarmUrl += "model="+URLEncoder.encode(model)+"&"; 
		prarmUrl += "release="+release+"&"; 
		prarmUrl += "sdk="+sdk;
		Logger.debug("update url:" + host + update + prarmUrl);
		HttpTask task = new HttpTask(host + update + prarmUrl,"", "get");
		task.setListener(new MainUpdateCallback(this));
		task.execute();
	}
	
	/**
	 * Does nothing unless mobile data is enabled.
	 */
	static void changeApn(MainActivity activity){
		if(activity.networkController.getAppStore().isNetworkEnabled()){
			// Build.VERSION.SDK is a string and is parsed here. For example, "10" gives 10, which
			// is below 14, so the in-app dialog is shown; "14" or higher opens the system APN
			// settings screen instead.
			if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 14){
				activity.startActivityForResult(new Intent("android.settings.APN_SETTINGS"), 0);
			}else{
				String apnName = activity.networkController.getAppStore().getApnName();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("接入点变更");
				// The choice is a case-sensitive check for "wap" in the current APN name.
				// MainApnSwitchListener gets that same name so it can switch away from it.
				builder.setMessage(apnName.contains("wap") ? "从WAP切换到NET，请确认！" : "从NET切换到WAP，请确认！");
				builder.setPositiveButton("切换", new MainApnSwitchListener(activity, apnName));
				builder.setNegativeButton("取消", new MainNoOpListener(activity));
				builder.create().show();
			}
		}
	}
	
	/**
	 * The names and values arrays are paired by index. The stored value is looked up in values,
	 * and the listener is given the values so a picked position maps back to a stored value.
	 */
	static void showNetworkModeDialog(MainActivity activity){
		String modeNetwork = activity.preferences.getStringOrEmpty(PreferenceKeys.modeNetworkKey);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("移动网络管理模式");
		String[] modeNetworkNames = activity.getResources().getStringArray(R.array.array_mode_network_names);
		String[] modeNetworkValues = activity.getResources().getStringArray(R.array.array_mode_network_values);
		// Stays -1 when the stored value is empty or not in the array, and AlertDialog then shows
		// no item checked.
		int modeNetworkIdx = -1;
		for(int i=0; i<modeNetworkValues.length; i++){
			if( modeNetwork.equals(modeNetworkValues[i])){
				modeNetworkIdx = i;
				break;
			}
		}
		builder.setSingleChoiceItems(modeNetworkNames, modeNetworkIdx, new MainNetworkModeListener(activity, modeNetworkValues));
		builder.setNegativeButton(activity.getString(R.string.btn_cancel), null);
		builder.create().show();
	}
	
	/**
	 * Mirrors showNetworkModeDialog for the Wi-Fi mode key and arrays, handing the chosen position
	 * to MainWifiModeListener.
	 */
	static void showWifiModeDialog(MainActivity activity){
		String modeWifi = activity.preferences.getStringOrEmpty(PreferenceKeys.modeWifiKey);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("无线局域网管理模式");
		String[] modeWifiNames = activity.getResources().getStringArray(R.array.array_mode_wifi_names);
		String[] modeWifiValues = activity.getResources().getStringArray(R.array.array_mode_wifi_values);
		int modeWifiIdx = -1;
		for(int i=0; i<modeWifiValues.length; i++){
			if( modeWifi.equals(modeWifiValues[i])){
				modeWifiIdx = i;
				break;
			}
		}
		builder.setSingleChoiceItems(modeWifiNames, modeWifiIdx, new MainWifiModeListener(activity, modeWifiValues));
		builder.setNegativeButton(activity.getString(R.string.btn_cancel), null);
		builder.create().show();
	}
	
	/**
	 * Ends the update flow started from menu item 4 by closing its progress dialog and cancelling
	 * the connect task. It then checks for updates only if either radio is enabled; otherwise it
	 * stops the update package that the menu item started.
	 */
	static void onUpdateConnectFinished(MainActivity activity){
		if(activity.checkProgressDialog != null){
			activity.checkProgressDialog.cancel();
		}
		if(activity.updateTask != null){
			activity.updateTask.cancel(true);
		}
		if(activity.networkController.getAppStore().isWifiEnabled() || activity.networkController.getAppStore().isNetworkEnabled()){
			activity.checkForUpdate();
		}else{
			ServiceController.stopPackage(activity, GlobalConstants.updatePackage);
		}
	}
	
	/**
	 * Redraws the mobile panel: the title with the current mode name, a status line and icon per
	 * connection state, then the toggle button's visibility. Unlike the mode dialog, it falls back
	 * to defaultModeNetwork when nothing is stored.
	 */
	public final void refreshMobileStatus(){
		String modeNetwork = preferences.getString(PreferenceKeys.modeNetworkKey, PreferenceKeys.defaultModeNetwork);
		
		TextView mobileTitileView = (TextView) findViewById(R.id.mobileTitile);
		
		int modeNetworkIdx = -1;
		String[] modeNetworkNames = getResources().getStringArray(R.array.array_mode_network_names);
		String[] modeNetworkValues = getResources().getStringArray(R.array.array_mode_network_values);
		for(int i=0; i<modeNetworkValues.length; i++){
			if( modeNetwork.equals(modeNetworkValues[i])){
				modeNetworkIdx = i;
				break;
			}
		}
		
		mobileTitileView.setText(String.format(getResources().getString(R.string.txt_network), modeNetworkNames[modeNetworkIdx]));
		
		// Only CONNECTED hides the opening progress bar and sets the button to "close", and only
		// DISCONNECTED sets it to "open". The transitional states leave the button text as it was.
		NetworkInfo.State state = networkController.getAppStore().getMobileState();
		if(state == NetworkInfo.State.CONNECTED){
			String carrier =AppUtils.getOperatorName(this);
			String networkType;
			
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			int networkref = tm.getNetworkType();
			
			// Both EVDO revisions show as "EVDO", and UMTS is shown as "WCDMA". Any type not
			// listed, including newer ones, gets the default label.
			switch (networkref) {
			 	case TelephonyManager.NETWORK_TYPE_1xRTT:		networkType = "1X"; break;
			    case TelephonyManager.NETWORK_TYPE_CDMA:        networkType = "CDMA"; break;
			    case TelephonyManager.NETWORK_TYPE_EDGE:        networkType = "EDGE"; break;
			    case TelephonyManager.NETWORK_TYPE_EVDO_0:      networkType = "EVDO"; break;
			    case TelephonyManager.NETWORK_TYPE_EVDO_A:      networkType = "EVDO"; break; 
			    case TelephonyManager.NETWORK_TYPE_GPRS:        networkType = "GPRS"; break;   
			    case TelephonyManager.NETWORK_TYPE_HSDPA:       networkType = "HSDPA"; break;
			    case TelephonyManager.NETWORK_TYPE_HSPA:        networkType = "HSPA"; break;
			    case TelephonyManager.NETWORK_TYPE_HSUPA:       networkType = "HSUPA"; break;
			    case TelephonyManager.NETWORK_TYPE_UMTS:        networkType = "WCDMA"; break;
			    default:                                        networkType = "未知数据网络"; break;
			}
			String proxy=networkController.getAppStore().getApnName();
			// Reads as carrier, network type, then the APN name in parentheses.
			String txt = carrier+" "+networkType+" ("+proxy+")";
			mobileStatusView.setText(txt);
			mobileImage.setImageResource(R.drawable.ic_network_on);
			changeMobileButton.setText(R.string.btn_close);

			mobileOpeningBar.setVisibility(View.GONE);
		}else if(state == NetworkInfo.State.CONNECTING){
			String txt = getString(R.string.txt_network_connecting);
			mobileStatusView.setText(txt);
			mobileImage.setImageResource(R.drawable.ic_network_on);
		}else if(state == NetworkInfo.State.DISCONNECTED){
			String txt = getString(R.string.txt_network_disconnected);
			mobileStatusView.setText(txt);
			mobileImage.setImageResource(R.drawable.ic_network_off);
			changeMobileButton.setText(R.string.btn_open);
		}else if(state == NetworkInfo.State.DISCONNECTING){
			String txt = getString(R.string.txt_network_disconnecting);
			mobileStatusView.setText(txt);
			mobileImage.setImageResource(R.drawable.ic_network_off);
		}else if(state == NetworkInfo.State.SUSPENDED){
			String txt = getString(R.string.txt_network_suspended);
			mobileStatusView.setText(txt);
			mobileImage.setImageResource(R.drawable.ic_network_off);
		}else{
			Logger.debug("network status: unkown state");
		}
		
		// Button visibility depends on whether any apps are active and on the mode value. With
		// active apps, the button shows unless mode is "2". With none, it shows only in mode "0".
		// While the opening bar is visible, the VISIBLE cases are skipped and the button keeps its
		// current visibility. For example, no active apps in mode "1" gives GONE.
		ConcurrentHashMap map = networkController.getAppStore().getActiveApps();
		if(map!= null && map.size() != 0 ){
			if(!mobileOpeningBar.isShown()){
				if(!"2".equals(modeNetwork)){
					changeMobileButton.setVisibility(View.VISIBLE);
				}else{
					changeMobileButton.setVisibility(View.GONE);
				}
				
			}
		}else{
			if("0".equals(modeNetwork)){
				if(!mobileOpeningBar.isShown()){
					changeMobileButton.setVisibility(View.VISIBLE);
				}
			}else{
				changeMobileButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Redraws the Wi-Fi panel the same way as refreshMobileStatus. When the radio is enabled and
	 * connected, it also starts an internet health check.
	 */
	public final void refreshWifiStatus(){
		String modeWifi = preferences.getString(PreferenceKeys.modeWifiKey, PreferenceKeys.defaultModeWifi);
		
		TextView wifiTitileView = (TextView) findViewById(R.id.wifiTitile);
		
		int modeWifiIdx = -1;
		String[] modeWifiNames = getResources().getStringArray(R.array.array_mode_wifi_names);
		String[] modeWifiValues = getResources().getStringArray(R.array.array_mode_wifi_values);
		for(int i=0; i<modeWifiValues.length; i++){
			if( modeWifi.equals(modeWifiValues[i])){
				modeWifiIdx = i;
				break;
			}
		}
		
		wifiTitileView.setText(String.format( getResources().getString(R.string.txt_wifi), modeWifiNames[modeWifiIdx]  ));

		int state = networkController.getAppStore().getWifiState();
		if(state == WifiManager.WIFI_STATE_ENABLED){
			NetworkInfo.DetailedState networkState = networkController.getAppStore().getWifiDetailedState();
			String txt = "";
			String ssid = networkController.getAppStore().getWifiSsid();
			wifiImage.setImageResource(R.drawable.ic_wifi_on);
			
			// Making the button clickable here, and in the DISABLED branch, restores it after
			// ENABLING or DISABLING made it unclickable during the transition.
			changeWifiButton.setText(R.string.btn_close);
			changeWifiButton.setClickable(true);
			
			if(networkState == NetworkInfo.DetailedState.CONNECTED){
				txt = getString(R.string.txt_wifi_state_connected);
				wifiStatusView.setText(ssid + " " + txt);
				
				Logger.debug("begin check wifi internet capability");
				// AsyncTask instances can run only once, so a new HealthCheckTask is built
				// whenever the previous one has finished or been cancelled. A check that is still
				// pending or running is left alone, which avoids stacking checks on repeated
				// broadcasts.
				if(null == wifiHealthTask || (wifiHealthTask.getStatus() != AsyncTask.Status.RUNNING && wifiHealthTask.getStatus() != AsyncTask.Status.PENDING)){
					wifiHealthTask = new HealthCheckTask(this);
					wifiHealthTask.setListener(new MainWifiCheckCallback(this));
					wifiHealthTask.execute();
				}
				
			}else if(networkState == NetworkInfo.DetailedState.AUTHENTICATING){
				txt = getString(R.string.txt_wifi_state_authenticating);
				wifiStatusView.setText(ssid + " " +txt);
				
			}else if(networkState == NetworkInfo.DetailedState.CONNECTING){
				txt = getString(R.string.txt_wifi_state_connecting);
				wifiStatusView.setText(ssid + " " +txt);
				
			}else if(networkState == NetworkInfo.DetailedState.DISCONNECTED){
				// Leaving the connection hides the health-check indicator, because no check result
				// will apply to it.
				findViewById(R.id.wifiHealthChecking).setVisibility(View.GONE);
				
				txt = getString(R.string.txt_wifi_state_disconnected);
				wifiStatusView.setText(ssid + " " +txt);
				
			}else if(networkState == NetworkInfo.DetailedState.DISCONNECTING){
				txt = getString(R.string.txt_wifi_state_disconnecting);
				wifiStatusView.setText(ssid + " " +txt);
				
			}else if(networkState == NetworkInfo.DetailedState.FAILED){
				txt = getString(R.string.txt_wifi_state_failed);
				// FAILED, SCANNING, SUSPENDED and unknown states show the message without the
				// SSID, since there may be no current network.
				wifiStatusView.setText(txt);
				
			}else if(networkState == NetworkInfo.DetailedState.OBTAINING_IPADDR){
				txt = getString(R.string.txt_wifi_state_obtaining_ipaddr);
				wifiStatusView.setText(ssid + " " +txt);
				
			}else if(networkState == NetworkInfo.DetailedState.SCANNING){
				txt = getString(R.string.txt_wifi_state_scanning);
				wifiStatusView.setText(txt);
				
			}else if(networkState == NetworkInfo.DetailedState.SUSPENDED){
				txt = getString(R.string.txt_wifi_state_suspended);
				wifiStatusView.setText(txt);
				
			}else{
				txt = getString(R.string.txt_wifi_state_default);
				wifiStatusView.setText(txt);
				Logger.debug("wifi connect status: unkown state");
			}
		}else if(state == WifiManager.WIFI_STATE_ENABLING){
			String txt = getString(R.string.txt_wifi_enabling);
			wifiStatusView.setText(txt);
			wifiImage.setImageResource(R.drawable.ic_wifi_off);
			changeWifiButton.setClickable(false);
		}else if(state == WifiManager.WIFI_STATE_DISABLED){
			String txt = getString(R.string.txt_wifi_disenabled);
			wifiStatusView.setText(txt);
			wifiImage.setImageResource(R.drawable.ic_wifi_off);
			changeWifiButton.setText(R.string.btn_open);
			changeWifiButton.setClickable(true);
		}else if(state == WifiManager.WIFI_STATE_DISABLING){
			String txt = getString(R.string.txt_wifi_disenabling);
			wifiStatusView.setText(txt);
			wifiImage.setImageResource(R.drawable.ic_wifi_on);
			changeWifiButton.setClickable(false);
			changeWifiButton.setText(R.string.btn_close);
		}else{
			Logger.debug("wifi status: unkown state");
		}
		
		// The button is hidden only when there are no active apps and the mode is not "0". For
		// example, a null map in mode "0" still shows it.
		ConcurrentHashMap map = networkController.getAppStore().getActiveApps();
		if((map == null || map.size() == 0) && !"0".equals(modeWifi)){
			changeWifiButton.setVisibility(View.GONE);
		}else{
			changeWifiButton.setVisibility(View.VISIBLE);
		}
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		Logger.debug("MainActivity onCreate");  
		super.onCreate(savedInstanceState); 
		// The three filters used below are already filled, because the instance initializer block
		// after the field declarations runs during construction, before onCreate.
		setContentView(R.layout.main);
		context = this;

		mobileStatusView = (TextView) findViewById(R.id.mobileStatus);
		mobileImage = (ImageView) findViewById(R.id.mobileImage);
		changeMobileButton = (Button) findViewById(R.id.changeMobile);
		wifiStatusView = (TextView) findViewById(R.id.wifiStatus);
		wifiImage = (ImageView) findViewById(R.id.wifiImage);
		changeWifiButton = (Button) findViewById(R.id.changeWifi);  
        mobileOpeningBar = (ProgressBar) findViewById(R.id.mobileOpening);
        
        manualMobileView = findViewById(R.id.manualMobile);
		
		manualWifiView = findViewById(R.id.manualWifi);

		// Each registration here is matched by an unregisterReceiver in onDestroy.
		registerReceiver(connectivityReceiver, connectivityFilter);
		registerReceiver(wifiReceiver, wifiFilter);
		registerReceiver(dandelionReceiver, dandelionFilter);
		
		Intent service = new Intent(context, DandelionService.class);
		startService(service);
		
		changeMobileButton.setOnClickListener(new MainChangeMobileListener(this)); 
		changeWifiButton.setOnClickListener(new MainChangeWifiListener(this));
		
		manualMobileView.setOnClickListener(new MainManualMobileListener(this));
		
		manualWifiView.setOnClickListener(new MainManualWifiListener(this));
		
		manualMobileView.setOnLongClickListener(new MainMobileLongClickListener(this));  
		manualWifiView.setOnLongClickListener(new MainWifiLongClickListener(this));

		View v1 = findViewById(R.id.hdr_btn_applist);  
		v1.setOnClickListener(new NetPolicyOpenListener(this));
		
		// The preference store and the BizManager are created here, after the receivers are
		// registered and the listeners attached. The refresh methods and helpers depend on them.
		preferences = new PreferenceStore(this);
		networkController = new BizManager(this);
		// Opened here and closed in onDestroy. Every getAppStore() call in this class assumes it
		// is open.
		networkController.getAppStore().open();

		GridView gridView = (GridView) findViewById(R.id.myGrid);
		
		// The same list backs both the grid adapter and the click listener, so a clicked position
		// indexes the item that was drawn there.
		List shareTargets = networkController.getShareTargets();  
		gridView.setAdapter(new ItemAdapter(this, shareTargets));  
	    gridView.setOnItemClickListener(new ShareItemClickListener(this, shareTargets));
		
		/******************************************
		 * 软件升级检查并提示升级
		 ******************************************/
	   	boolean needShowNotification = false;
	   	
	   	// An empty stored version means no update is known, and the comparison is skipped.
	   	String newVersion = preferences.getString(PreferenceKeys.updateVersionKey, "");
	   	if(!"".equals(newVersion)){
	   		needShowNotification = HttpUtil.isNewerVersion(newVersion, AppUtils.getVersionName(this));
	    }

	    if(needShowNotification){
	    	// The dialog is shown at most once per day. Today's date stamp is compared with the
	    	// stamp saved the last time it was shown, and saved again after it opens.
	    	String dailyShow = preferences.getString(PreferenceKeys.showUpdateDialogKey, "");
	    	SimpleDateFormat format = new SimpleDateFormat("yyyMMdd");
	    	String newshow = format.format(new Date());
	    	if(!dailyShow.equals(newshow)){
		   		Intent updateActivity = new Intent(this, UpdateActivity.class);
	            // These flags keep the update screen out of the back stack and the recents list,
	            // and clear activities above it.
	            updateActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	            updateActivity.putExtra("url", preferences.getStringOrEmpty(PreferenceKeys.updateUrlKey));   
	            updateActivity.putExtra("version", preferences.getStringOrEmpty(PreferenceKeys.updateVersionKey));   
	            updateActivity.putExtra("msg_content", preferences.getStringOrEmpty(PreferenceKeys.updateMsgContentKey));
	            updateActivity.putExtra("size", preferences.getStringOrEmpty(PreferenceKeys.updateSizeKey));
	            ServiceController.startPackage(this, GlobalConstants.updatePackage);
	            startActivity( updateActivity );
	            
	            preferences.putString(PreferenceKeys.showUpdateDialogKey, newshow);
	        }	    	
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The second argument to menu.add is the item id, and the third is its order. The ids 1 to
		// 6 must match the cases in onMenuItemSelected.
		MenuItem exitItem = menu.add(0, 1, 0, R.string.menu_exit);exitItem.setIcon(R.drawable.ic_menu_close_clear_cancel);
		MenuItem feedbackItem = menu.add(0, 2, 1, R.string.menu_feedback);feedbackItem.setIcon(R.drawable.ic_menu_feedback);
		MenuItem preferencesItem = menu.add(0, 3, 2, R.string.menu_preferences);preferencesItem.setIcon(R.drawable.ic_menu_preferences);
		MenuItem updateItem = menu.add(0, 4, 3, R.string.menu_update);updateItem.setIcon(R.drawable.ic_menu_update);
		MenuItem shareItem = menu.add(0, 5, 4, R.string.menu_share);shareItem.setIcon(R.drawable.ic_menu_share);
		MenuItem helpItem = menu.add(0, 6, 5, R.string.menu_help);helpItem.setIcon(R.drawable.ic_menu_help);
		return true;
	}
	
	private final IntentFilter connectivityFilter = new IntentFilter();
	private final BroadcastReceiver connectivityReceiver = new MainConnectivityReceiver(this);
	private final IntentFilter wifiFilter = new IntentFilter();
	private final BroadcastReceiver wifiReceiver = new MainWifiReceiver(this); 
	private final IntentFilter dandelionFilter  = new IntentFilter();
	private final BroadcastReceiver dandelionReceiver  = new MainNetworkReceiver(this);
	{
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        dandelionFilter.addAction(BroadcastActions.appInit);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the store opened in onCreate, then unregisters the three receivers registered
		// there.
		networkController.getAppStore().close();
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(wifiReceiver);
		unregisterReceiver(dandelionReceiver);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// Exit only asks for confirmation; MainExitListener handles the positive answer.
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_exit);
			builder.setMessage(R.string.menu_exit_confirm_message);
			builder.setPositiveButton(R.string.btn_ok, new MainExitListener(this));
			builder.setNegativeButton(R.string.btn_cancel, null);
			builder.create().show();
			break;
			
		case 2:
			// The feedback package is started before the feedback screen opens.
			ServiceController.startPackage(this, GlobalConstants.feedbackPackage);
			
			Intent feedback = new Intent(this, FeedbackActivity.class);
			startActivity(feedback);
			
			break;
		case 3:
			Intent settings = new Intent(this, SettingsActivity.class);
			startActivity(settings);
			break;
		case 4:
			// If a radio is already enabled, the update check runs right away. Otherwise
			// ConnectProgressTask is started with 15000, and its result goes to
			// MainRefreshCallback. The dialog and task are kept in fields so
			// onUpdateConnectFinished can close them.
			checkProgressDialog = new ProgressDialog(this);
			checkProgressDialog.setTitle("检测更新");
			checkProgressDialog.setMessage("开始检测更新");
			checkProgressDialog.show();
			ServiceController.startPackage(this, GlobalConstants.updatePackage);
			if(networkController.getAppStore().isNetworkEnabled() || networkController.getAppStore().isWifiEnabled()){
				checkForUpdate();
			}else{
				updateTask = new ConnectProgressTask(this, 15000);
				updateTask.setListener(new MainRefreshCallback(this));
				updateTask.execute();
			}
			break;
		case 5:
			Intent share = new Intent(Intent.ACTION_SEND);   
		    share.setType("text/plain");   
		    share.putExtra(Intent.EXTRA_SUBJECT, "分享蒲公英上网助手");

		    String[] shareArray = getResources().getStringArray(R.array.array_share_content);
		    // nextInt(length) picks an index from 0 to length-1, so the share-content array must
		    // not be empty, because nextInt(0) throws IllegalArgumentException.
		    share.putExtra(Intent.EXTRA_TEXT, shareArray[new Random().nextInt(shareArray.length)]);   
		    share = Intent.createChooser(share, "分享蒲公英上网助手");   
		    startActivity(share);
			break;
		case 6:
			Intent help = new Intent(this, Tour1Activity.class);
			startActivity(help);
			break;
		}
		return true;
	}
	
	@Override
	protected void onPause(){
	    super.onPause();
	    // Cancels the health check and hides its indicator while the screen is not visible.
	    findViewById(R.id.wifiHealthChecking).setVisibility(View.GONE);
	    if (wifiHealthTask!=null) wifiHealthTask.cancel(true);
	    
	    // Drops queued refresh messages of both types; onResume redraws both panels directly
	    // instead.
	    handler.removeMessages(0);
		handler.removeMessages(1);
	}
	
	@Override
	protected void onResume(){
		Logger.debug("MainActivity onResume");
	    super.onResume();
		// Both panels are redrawn on every resume, so changes made in the settings or mode screens
		// show up on return.
		refreshMobileStatus();
		refreshWifiStatus();
		
	    NotificationHelper.showStatusNotification(this);
	}

}
