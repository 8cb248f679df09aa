/*
 * Shows the Wi-Fi networks in range as one list row per merged network, enriched with stored notes
 * and system configurations. Through dialogs the user can connect to, forget or rename a network.
 * A WifiStateReceiver, registered from onResume to onPause, feeds Wi-Fi broadcasts into
 * refreshList and onDetailedStateChanged. The latter keeps the previous and current connection
 * state to spot a rejected password and reopen the prompt. The scan lock is held while the screen
 * is in front and released when Wi-Fi is off or an address is being obtained, and the repository's
 * app store stays open from onCreate to onDestroy.
 */
package com.garmevel.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevel.DandelionApplication;
import com.garmevel.R;
import com.garmevel.adapter.WifiListAdapter;
import com.garmevel.biz.BizManager;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.model.ExtendedWifiNetwork;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.util.Logger;
import com.garmevel.util.NotificationHelper;
import com.garmevel.util.WifiScanComparator;
import com.garmevel.wifi.WifiConnector;
import com.garmevel.wifi.WifiScanHandler;
import com.garmevel.wifi.WifiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiListActivity extends ListActivity implements OnItemLongClickListener {
    /**
     * Obtained in onCreate; every list and state method relies on it, so none may run before
     * onCreate.
     */
    private WifiManager wifiManager = null;
    /** WifiScanResult 合并后的数据 */
    List<ExtendedWifiNetwork> entities;
    /** 列表为空时显示的内容 */
    private TextView emptyView;
    /** 列表个数显示 */
    private TextView statusView;
    /** 返回按钮 */
    private Button returnButton;
    /** 定义列表适配器 */
    private WifiListAdapter adapter;
    /** WiFi锁处理 */
    WifiScanHandler wifiLock;
    /**
     * When true, configured networks are re-enabled once a connection attempt settles or the
     * screen pauses; enableAllNetworks resets it to false.
     */
    boolean needEnableNetworks = false;
    /** wifi操作类 */
    WifiConnector networkManager;

    /** 辅助存储类 */
    BizManager entityRepository;

    /**
     * Previous snapshot, compared with the current one in onDetailedStateChanged to recognise the
     * disconnect pattern of a wrong password; refreshList also passes it to each row's connection
     * update.
     */
    private WifiInfo lastWifiInfo;
    private DetailedState lastState;
    private WifiInfo currentWifiInfo;
    private DetailedState currentState;
    /**
     * Network whose connection is being tracked; a networkId of -1 turns off the wrong-password
     * check for it.
     */
    ExtendedWifiNetwork connectingEntity;


    /**
     * Built once in the constructor and reused on every onResume registration.
     */
    private final IntentFilter receiverFilter;
    /** wifi连接、搜索状态改变监听器  */
    private final BroadcastReceiver wifiReceiver;

    /*******************
     * methods
     ******************/

    public WifiListActivity() {
        // The filter covers engine on/off, scan results, network ID changes, supplicant state,
        // network state and signal strength, which are the same actions the receiver's branches
        // handle.
        super();
        // 注册监听事件
        receiverFilter = new IntentFilter();
        // 当Wi-Fi引擎发生改变 (如打开关闭)
        receiverFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Wi-Fi扫描广播,当网络交换列表发生了相应改变
        receiverFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // 当该项被移动、添加、删除
        receiverFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        // supplicant
        receiverFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // 网络连接状态改变
        receiverFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // signal strength changed
        receiverFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

        wifiReceiver = new WifiStateReceiver(this);
    }

    /**
     * 刷新列表，其中合并相同的wifi数据
     */
    final void refreshList() {
        // Builds the new rows in a temporary list and swaps them into entities only at the end, so
        // the shared list is replaced once scanning, merging and sorting are done.
        List<ExtendedWifiNetwork> tmpEntities = new ArrayList<ExtendedWifiNetwork>();

        try {
            List<ScanResult> scanResults = wifiManager.getScanResults();


            if (scanResults != null) {
                for (ScanResult result : scanResults) { // for scanResults
                    // Ignore hidden and ad-hoc networks.
                    if (result.SSID == null || result.SSID.length() == 0
                            || result.capabilities.contains("[IBSS]")) {
                        // Rows need a name, so results with no SSID and ad-hoc networks, marked
                        // [IBSS], are skipped.
                        continue;
                    }
                    // Each existing row is offered the result, and addScanResult reports whether
                    // it took it. The loop does not stop at the first match.
                    boolean found = false;
                    for (ExtendedWifiNetwork entity : tmpEntities) { // for
                        if (entity.addScanResult(result)) {
                            found = true;
                        }
                    } // for tmpEntities
                    if (!found) {
                        // 创建wifi实体对象
                        ExtendedWifiNetwork tmpWifiEntity = new ExtendedWifiNetwork(result);

                        // 读取存储的信息
                        ExtendedWifiNetwork knownEntity = entityRepository
                                .getWifiRecord(result.BSSID);
                        // The stored note, priority and last-seen time are copied from the record
                        // keyed by this result's BSSID. A network that was never stored keeps its
                        // scan-only values.
                        if (knownEntity != null) {
                            tmpWifiEntity.note = knownEntity.note;
                            tmpWifiEntity.priority = knownEntity.priority;
                            tmpWifiEntity.lastSeenTime = knownEntity.lastSeenTime;
                        }

                        tmpEntities.add(tmpWifiEntity);
                    }
                } // for result
            } // if

            // Configurations are matched against every row after merging. Each row's connection
            // flag is set from the last recorded WifiInfo and state, not from a fresh query.
            List<WifiConfiguration> configNetAps = wifiManager.getConfiguredNetworks();
            if (configNetAps != null) {
                for (ExtendedWifiNetwork tmpWifiEntity : tmpEntities) {
                    for (WifiConfiguration configNetAp : configNetAps) {
                        tmpWifiEntity.updateConfig(configNetAp);
                        // 网络连接状态，是否连接上指定的wifi
                        tmpWifiEntity.updateConnection(lastWifiInfo, lastState);
                    } // for
                } // for
            } // if
        } catch (Exception ex) {
            // Any exception stops the collecting, but the rows gathered so far are still sorted
            // and shown.
            ex.printStackTrace();
        }

        Collections.sort(tmpEntities, new WifiScanComparator());
        entities.clear();
        entities.addAll(tmpEntities);
        // With three rows the status reads (3); with none it is hidden, and the list's empty view
        // shows instead.
        if (entities.size() == 0) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("(" + entities.size() + ")");
        }

        // 为适配器设置数据
        adapter = new WifiListAdapter(this, entities);
        // A new adapter is created on every refresh and bound to the same entities list.
        setListAdapter(adapter);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        Logger.debug("onItemLongClick");
        // The long-press dialog reuses the password layout: the description is hidden and the
        // password field becomes the remark input. It is prefilled with the note or, when the note
        // is null or empty, with the SSID.
        final ExtendedWifiNetwork entity = entities.get(position);
        if (entity != null) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.wifi_dialog, null);
            TextView descView = (TextView) layout.findViewById(R.id.description);
            final EditText remark = (EditText) layout.findViewById(R.id.password);

            AlertDialog.Builder builder = new AlertDialog.Builder(WifiListActivity.this);
            builder.setTitle(entity.ssid + "的备注名");
            descView.setVisibility(View.GONE);
            remark.setVisibility(View.VISIBLE);
            if (entity.note != null && !"".equals(entity.note)) {
                remark.setText(entity.note);
            } else {
                remark.setText(entity.ssid);
            }
            builder.setPositiveButton("修改", new RemarkSaveListener(this, remark, entity));
            builder.setNegativeButton("取消", null);
            builder.setView(layout);
            builder.create().show();
        } else {
            Logger.warn("entity.configEntity  is null");
        }
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    /**
     * 点击wifi列表某一项时调用
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final ExtendedWifiNetwork connWifiEntity = entities.get(position);

        // A null message selects the default password prompt.
        showConnectDialog(connWifiEntity, null);
    }

    /**
     * Wi-Fi状态改变时处理
     * @param state 新的连接状态，可为null
     */
    final void onDetailedStateChanged(DetailedState state) {
        // The connection info is read fresh on every call, including signal-only updates where the
        // state is null.
        currentWifiInfo = wifiManager.getConnectionInfo();
        if (!wifiManager.isWifiEnabled()) {
            // With Wi-Fi off, the lock is released and nothing else happens, so the list is not
            // refreshed on this path.
            wifiLock.releaseLock();
        } else {
            // While an IP address is being obtained, the scan lock is released; any other state
            // acquires it again.
            if (state == DetailedState.OBTAINING_IPADDR) {
                wifiLock.releaseLock();
            } else {
                wifiLock.acquireLock();
            }

            // A null state leaves currentState at its previous value.
            if (state != null) {
                currentState = state;
            }

            // Wi-Fi连接成功或失败就清除状态标记
            if (needEnableNetworks
                    && (state == DetailedState.CONNECTED || state == DetailedState.DISCONNECTED || state == DetailedState.FAILED)) {
                // Networks are re-enabled only once the attempt has settled as connected,
                // disconnected or failed.
                enableAllNetworks();
            }

            // 判断是否是密码错误引起的连接失败
            if (connectingEntity != null && connectingEntity.networkId != -1) {
                // For security type 2, an AUTHENTICATING snapshot followed by DISCONNECTED counts
                // as rejection. The network is then forgotten and the password dialog reopens with
                // a hint.
                if (connectingEntity.securityType == 2) {
                    // WPA2密码错误时，这里一个DISCONNECTED
                    if (lastState == DetailedState.AUTHENTICATING
                            && currentState == DetailedState.DISCONNECTED) {
                        networkManager.forgetNetwork(connectingEntity.networkId);
                        showConnectDialog(connectingEntity, "密码可能错误，请重新输入");
                        connectingEntity.networkId = -1;
                    }
                } else if (connectingEntity.securityType == 1) { // WEP密码错误
                    // WEP密码错误时，这里会DISCONNECTED, DORMANT 两次
                    if (lastWifiInfo.getSupplicantState() == SupplicantState.DORMANT
                            && lastState == DetailedState.FAILED
                            && currentWifiInfo.getSupplicantState() == SupplicantState.DORMANT
                            && currentState == DetailedState.DISCONNECTED) {
                        Logger.info("WEP connWifiEntity.networkId:" + connectingEntity.networkId);
                        networkManager.forgetNetwork(connectingEntity.networkId);
                        showConnectDialog(connectingEntity, "密码可能错误，请重新输入");
                        connectingEntity.networkId = -1;
                    }
                }
            }

            if (currentState != null) {
                // The current snapshot becomes the previous one only after the checks, so the next
                // event is compared against this one.
                lastState = currentState;
            } // if
            lastWifiInfo = currentWifiInfo;

            // 正在获取IP地址时，不更新WiFi列表
            if (entityRepository.getAppStore()
                    .isWifiConnecting()
                    && currentState == DetailedState.OBTAINING_IPADDR) {
                Logger.info("不更新WiFi列表");
            } else {
                refreshList();
            }
        } // if
    }

    /**
     * 显示访问WiFi所需要的密码
     * @param entity 要操作的wifi
     * @param message 输入密码时显示的提示，为null时显示默认提示
     */
    final void showConnectDialog(final ExtendedWifiNetwork entity, String message) {
        // Chooses the dialog by network state. A configured and connected network shows its speed
        // and IP with a forget button, and a configured but unconnected one offers connect or
        // forget. An unconfigured open network, security type 0, offers connect. Anything else
        // asks for a password, showing message when one is given.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.wifi_dialog, null);
        TextView descView = (TextView) layout.findViewById(R.id.description);
        final EditText password = (EditText) layout.findViewById(R.id.password);

        AlertDialog.Builder builder = new AlertDialog.Builder(WifiListActivity.this);
        builder.setTitle(entity.ssid);
        if (entity.wifiConfiguration != null) {
            if (entity.wifiInfo != null) {
                String desc = "连接速度：" + entity.wifiInfo.getLinkSpeed()
                        + "Mbps" + "\nIP地址："
                        + WifiUtils.intToIp(entity.wifiInfo.getIpAddress());
                descView.setText(desc);
                password.setVisibility(View.GONE);
                builder.setPositiveButton("忘记", new WifiForgetListener(this, entity));
                builder.setNegativeButton("取消", null);
            } else {
                descView.setText("系统已配置，请选择操作");
                password.setVisibility(View.GONE);
                builder.setPositiveButton("连接", new WifiConnectListener(this, entity));
                builder.setNeutralButton("忘记", new WifiCancelListener(this, entity));
                builder.setNegativeButton("取消", null);
            }
        } else if (entity.securityType == 0) { // 公共无线网点
            descView.setText("开放网络，请选择操作");
            password.setVisibility(View.GONE);
            builder.setPositiveButton("连接", new WifiSavedPasswordListener(this, entity));
            builder.setNegativeButton("取消", null);
        } else {
            if (message != null) {
                descView.setText(message);
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setText("请输入密码");
                descView.setVisibility(View.VISIBLE);
            }
            password.setVisibility(View.VISIBLE);
            builder.setPositiveButton("连接", new WifiPasswordListener(this, entity,
                    password));
            builder.setNegativeButton("取消", null);
        }

        builder.setView(layout);

        // Cancel and dismiss listeners are attached to every variant before the dialog is shown.
        final AlertDialog dialog = builder.create();

        // WiFi对话框取消按钮监听
        dialog.setOnCancelListener(new WifiDialogCancelListener(this));

        // 对话框关闭时的监听器
        dialog.setOnDismissListener(new DialogDismissListener(this));

        dialog.show();

        // 显示输入密码Dialog时，弹出输入法
        if (password.getVisibility() == View.VISIBLE) {
            // For the password variant, the soft keyboard is requested both through the dialog
            // window's input mode and through the input method manager.
            password.findFocus();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(layout, 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only rows in the current list are covered. Each configuration not already ENABLED is enabled
     * with disableOthers false, so other networks stay enabled, and the flag is cleared
     * afterwards.
     */
    final void enableAllNetworks() {
        for (int i = 0; i < entities.size(); i++) {
            WifiConfiguration config = entities.get(i).wifiConfiguration;
            if (config != null && config.status != WifiConfiguration.Status.ENABLED) {
                wifiManager.enableNetwork(config.networkId, false);
            }
        }
        needEnableNetworks = false;
    }

    /*******************
     * events
     ******************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 竖屏模式
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.wifi_list);

        statusView = (TextView) findViewById(R.id.status);
        emptyView = (TextView) findViewById(R.id.empty);
        returnButton = (Button) findViewById(R.id.wifilist_return);
        returnButton.setOnClickListener(new WifiListCloseListener(this));

        // 获取listView实例
        ListView listView = getListView();
        // Wifi列表不需要焦点
        listView.setItemsCanFocus(false);
        // 单选框模式
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // 把该文本框作为该 ListView 的 view
        listView.setEmptyView(emptyView);
        // 长按Item时弹出框
        listView.setOnItemLongClickListener(this);

        // The scan lock, Wi-Fi manager, list and repository are all set up here, before onResume
        // first registers the receiver that calls into them.
        wifiLock = new WifiScanHandler(this);

        // 获取wifi服务
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        entities = new ArrayList<ExtendedWifiNetwork>();

        // 获取存储类的实例
        entityRepository = new BizManager(this);
        // The app store is opened here and closed in onDestroy.
        entityRepository.getAppStore().open();

        networkManager = new WifiConnector(this);

        // 标记该activity处于活动状态
        ((DandelionApplication) getApplicationContext()).wifiListVisible = true;

        // 关闭状态栏的WiFi关闭提醒
        entityRepository.getAppStore().clearWifiCloseState();
        // Opening the list clears any pending Wi-Fi-closed notification together with its stored
        // state.
        NotificationHelper.cancelNotification(this, GlobalConstants.msgTypeWifiClose);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        entityRepository.getAppStore().close();

        // 当前activity已不在栈中
        ((DandelionApplication) getApplicationContext()).wifiListVisible = false;

        // 判断当前模式是否为WIFI
        boolean isWifi = "1".equals(new PreferenceStore(this).getStringOrEmpty(
                PreferenceKeys.modeWifiKey));
        // A Wi-Fi shutdown, with the value 60, is scheduled on closing only when the mode
        // preference holds exactly "1".
        if (isWifi) {
            entityRepository.getAppStore().scheduleWifiOff(60);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration here pairs with unregistration in onPause, so broadcasts reach the list
        // only while it is in front.
        registerReceiver(wifiReceiver, receiverFilter);
        wifiLock.acquireLock();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(wifiReceiver);
        wifiLock.releaseLock();
        // Pausing during a connection attempt still re-enables any networks left disabled.
        if (needEnableNetworks) {
            enableAllNetworks();
        }
    }

}
