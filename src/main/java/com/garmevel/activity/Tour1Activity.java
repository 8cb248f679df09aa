/*
 * First page of the two-page tour. It marks the first bullet active, hides the previous button and
 * sets this page's title and text. The next button, or a right-to-left fling of more than 120
 * pixels, opens Tour2Activity and finishes this page. Back goes to MainActivity.
 */
package com.garmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garmevel.R;

public class Tour1Activity extends TourActivity {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The previous button is invisible on this page, and its click does nothing.
		case R.id.tourPrev:
			break;
		case R.id.tourNext:
			startActivity(new Intent(this, Tour2Activity.class));
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bullet1.setImageDrawable(getResources().getDrawable(R.drawable.page_active));
		bullet2.setImageDrawable(getResources().getDrawable(R.drawable.page_inactive));
		prevButton.setVisibility(View.INVISIBLE);

		tourTitle.setText(R.string.tour_title_string1);
		tourText.setText(R.string.tour_string1);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The start x minus the end x must exceed 120: a swipe from x 400 to x 250 gives 150 and
		// moves forward. Anything else returns false.
		if (e1.getX() - e2.getX() > 120) {
			// 当手指从右到左划过，往左移
			startActivity(new Intent(this, Tour2Activity.class));
			finish();
			return true;
		} else if (e1.getX() - e2.getX() > 120) {
			return false;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts MainActivity without extra flags, finishes, and still passes the key to
		// super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
