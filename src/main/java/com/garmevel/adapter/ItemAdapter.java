package com.garmevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmevel.model.AppEntity;
import com.garmevel.ui.GridItemView;

import java.util.List;

/**
 * 主界面网格的适配器
 */
public final class ItemAdapter extends BaseAdapter {
	private final Context context;
	private final List items;

	public ItemAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new GridItemView(context, (AppEntity) items.get(position));
	}
}
