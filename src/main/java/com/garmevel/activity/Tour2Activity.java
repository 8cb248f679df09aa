/*
 * Second and last tour page. It marks the second bullet active, shows the previous button and
 * relabels next as finish. Next, or a left fling, goes to MainActivity. Previous, a right fling or
 * back returns to Tour1Activity. Each move finishes this activity, so only one tour page stays on
 * the stack.
 */
package com.garmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garmevel.R;

public class Tour2Activity extends TourActivity {
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tourPrev:
			startActivity(new Intent(this, Tour1Activity.class));
			finish();
			break;
		case R.id.tourNext:
			// In the last tour screen, the "next" button should go to the
			// MainActivity
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bullet1.setImageDrawable(getResources().getDrawable(R.drawable.page_inactive));
		bullet2.setImageDrawable(getResources().getDrawable(R.drawable.page_active));
		prevButton.setVisibility(View.VISIBLE);

		tourTitle.setText(R.string.tour_title_string2);
		tourText.setText(R.string.tour_string2);
		nextButton.setText(R.string.tour_finish);

	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A left swipe of more than 120 pixels finishes the tour: from x 400 to x 250 the
		// difference is 150.
		if (e1.getX() - e2.getX() > 120) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return true;
		}else if (e1.getX() - e2.getX() < -120) {
			// 当手指从左往右划过，往右移
			startActivity(new Intent(this, Tour1Activity.class));
			finish();
			return true;
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the first page rather than leaving the tour.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent intent = new Intent(this, Tour1Activity.class);
			this.startActivity(intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
