package com.garmevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmevel.model.ExtendedWifiNetwork;
import com.garmevel.ui.WifiItemView;

import java.util.List;

/**
 * Wi-Fi列表的适配器
 */
public final class WifiListAdapter extends BaseAdapter {
	private final Context context;
	private final List<ExtendedWifiNetwork> entities;

	public WifiListAdapter(Context context, List<ExtendedWifiNetwork> entities) {
		this.context = context;
		this.entities = entities;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new WifiItemView(context, entities.get(position));
	}
}
