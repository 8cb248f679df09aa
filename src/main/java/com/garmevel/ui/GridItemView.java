/*
 * Builds one grid cell for an app: the app icon over its name, centred in this LinearLayout.
 */
package com.garmevel.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.model.AppEntity;
import com.garmevel.util.AppUtils;

/**
 * 网格项
 * 
 */
public final class GridItemView extends LinearLayout {
	public GridItemView(Context context, AppEntity entity) {
		super(context);
		this.setGravity(Gravity.CENTER);
		LayoutInflater inflater = LayoutInflater.from(context);
        View gridView = inflater.inflate(R.layout.grid_item, null);
        ImageView ivIcon = (ImageView) gridView.findViewById(R.id.SubItemIcon);
        TextView tvText = (TextView) gridView.findViewById(R.id.SubItemText);

        ivIcon.setBackgroundDrawable(AppUtils.getAppIcon(context, entity
                .packageName));
        // A null or empty appName falls back to the label AppUtils reads for the package, so
        // entities without a stored name still show text.
        if (entity.appName != null && !"".equals(entity.appName)) {
            tvText.setText(entity.appName);
        } else {
            tvText.setText(AppUtils.getAppLabel(context, entity.packageName));
        }

        this.addView(gridView);
	}


}
