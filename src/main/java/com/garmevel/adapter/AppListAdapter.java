package com.garmevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.garmevel.biz.BizManager;
import com.garmevel.model.AppEntity;
import com.garmevel.ui.AppChildView;
import com.garmevel.ui.AppItemView;

import java.util.List;

/**
 * 应用联网规则列表：每个应用一项，展开后为其规则设置
 */
public final class AppListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List apps;
	private final BizManager store;

	public AppListAdapter(Context context, List apps, BizManager store) {
		this.context = context;
		this.apps = apps;
		this.store = store;
	}

	@Override
	public int getGroupCount() {
		return apps.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return apps.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return apps.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return new AppItemView(context, (AppEntity) apps.get(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return new AppChildView(context, (AppEntity) apps.get(groupPosition), store, this);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
