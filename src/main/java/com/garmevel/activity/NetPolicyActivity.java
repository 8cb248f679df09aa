/*
 * Lists the recently used apps in an expandable list, one group per app, and marks each one that
 * appears in BizManager's app map as running. onResume rebuilds the list, sorts it with
 * ItemOrderComparator and shows a "(map size/list size)" count. The expand and collapse callbacks
 * flip each entity's visible flag and keep only one group open. Back returns to MainActivity with
 * CLEAR_TOP. The app store is open from onCreate until onDestroy.
 */
package com.garmevel.activity;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.adapter.AppListAdapter;
import com.garmevel.biz.BizManager;
import com.garmevel.model.AppEntity;
import com.garmevel.util.ItemOrderComparator;
import com.garmevel.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NetPolicyActivity extends ExpandableListActivity implements
        ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener
        {

    	private TextView countView;
    	private List appList;
    	private HashMap appStatusMap;
    	private Button returnButton;
    	
        private ExpandableListView appListView;

        private TextView emptyView;
        private AppListAdapter appAdapter;

        private ProgressDialog loadingDialog;
        private BizManager appDataManager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Locks the screen to portrait, so the indicator bounds computed from the width below
            // stay valid.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.net_policy);

            emptyView = (TextView) findViewById(R.id.empty);
            returnButton=(Button) this.findViewById(R.id.netpolicy_return);
            returnButton.setOnClickListener(new NetPolicyToMainListener(this));
            countView=(TextView) this.findViewById(R.id.num);

            appListView = getExpandableListView();
            // The group indicator sits between 60 and 20 pixels from the right edge: a width of
            // 480 gives bounds 420 to 460.
            int width = this.getWindowManager().getDefaultDisplay().getWidth();
            appListView.setIndicatorBounds(width - 60,
                    width - 20);
            appListView.setItemsCanFocus(false);
            appListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The empty view is shown in place of the list whenever the adapter has no groups.
            appListView.setEmptyView(emptyView);

            appListView.setOnGroupExpandListener(this);
            appListView.setOnGroupCollapseListener(this);

            appDataManager = new BizManager(this);

            appDataManager.getAppStore().open();

        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            appDataManager.getAppStore().close();
        }

        @Override
        public void onGroupCollapse(int groupPosition) {
            ((AppEntity) appAdapter.getGroup(groupPosition)).visible = true;
            // A collapsed group gets visible set back to true, and the adapter is notified so that
            // the rows redraw with the new flag.
            appAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGroupExpand(int groupPosition) {

            ((AppEntity) appAdapter.getGroup(groupPosition)).visible = false;

            // Every other group that is still expanded is collapsed and its flag reset to true, so
            // only the group just opened stays expanded with visible set to false.
            for (int i = 0; i < appAdapter.getGroupCount(); i++) {
                if (groupPosition != i) {
                    if (appListView.isGroupExpanded(i)) {
                        appListView.collapseGroup(i);
                        ((AppEntity) appAdapter.getGroup(i)).visible = true;
                    }
                }
            }
            appAdapter.notifyDataSetChanged();
        }

        

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
        	// Back starts MainActivity with CLEAR_TOP and finishes this screen, then still passes
        	// the key to super.
        	if((keyCode==KeyEvent.KEYCODE_BACK)){
        		Intent intent=new Intent(this,MainActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			this.startActivity(intent);
    			this.finish();
    		}
        	return super.onKeyDown(keyCode, event);
    	}
        
        @Override
        protected void onResume() {
            super.onResume();
            Logger.debug("in loadReviews");

            // The lists below load synchronously on the UI thread between show and dismiss.
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setTitle("获取列表中请等待");
            loadingDialog.setMessage("加载中...");
            loadingDialog.show();

            appList= this.appDataManager.getRecentApps();
            appStatusMap=this.appDataManager.getAppMap();
            
            //加上运行状态
            for (Iterator iterator = appList.iterator(); iterator.hasNext();) {
				AppEntity entity = (AppEntity) iterator.next();
				if(appStatusMap.get(entity.packageName)!=null){
					entity.running=true;
				}
			}
            ItemOrderComparator c=new ItemOrderComparator();
            // Sorting runs after the running flags are set, so the comparator sees them.
            Collections.sort(appList, c);
            
            countView.setVisibility(View.VISIBLE);
            // The count is the app map's size over the recent list's size, for example "(3/10)"
            // for 3 map entries and 10 recent apps.
            countView.setText("("+appStatusMap.size()+"/"+appList.size()+")");
            // A new adapter is built on every resume and replaces the previous one.
            appAdapter = new AppListAdapter(this,appList,appDataManager);
            setListAdapter(appAdapter);
            loadingDialog.dismiss();

        }

    }
