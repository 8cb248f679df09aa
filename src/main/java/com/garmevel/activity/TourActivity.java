/*
 * Base class for the tour pages. It inflates the tour layout and stores its bullets, image, title,
 * text and buttons in protected fields, which subclasses fill in their own onCreate. It registers
 * itself as the click listener for both buttons and as the listener of a GestureDetector.
 * onTouchEvent forwards touches to the detector, which calls back into onFling and the other
 * gesture methods. Here they all do nothing or return false; subclasses override onFling and
 * onClick to move between pages.
 */
package com.garmevel.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.R;

public class TourActivity extends BaseActivity implements GestureDetector.OnGestureListener,
		View.OnClickListener {
	protected ImageView bullet1;
	protected ImageView bullet2;
	protected ImageView bullet3;
	protected ImageView bullet4;
	protected ImageView tourImage;
	protected TextView tourText;
	protected TextView tourTitle;
	protected Button prevButton;
	protected Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate first, because every view field is assigned only
		// here.
		setContentView(R.layout.tour);
		bullet1 = (ImageView) this.findViewById(R.id.page1_bullet);
		bullet2 = (ImageView) this.findViewById(R.id.page2_bullet);
		bullet3 = (ImageView) this.findViewById(R.id.page3_bullet);
		bullet4 = (ImageView) this.findViewById(R.id.page4_bullet);

		tourImage = (ImageView) this.findViewById(R.id.tourImage);
		tourText = (TextView) this.findViewById(R.id.tourText);
		tourTitle = (TextView) this.findViewById(R.id.tourTextTitle);

		prevButton = (Button) this.findViewById(R.id.tourPrev);
		nextButton = (Button) this.findViewById(R.id.tourNext);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// The activity itself is the gesture listener, so flings the detector recognises reach the
		// subclass's onFling override.
		gestureDetector = new GestureDetector(this); 
	}

	private GestureDetector gestureDetector;

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes reach this method, and the detector's result is returned
		// as the activity's answer.
		return this.gestureDetector.onTouchEvent(event);
	}
	
}
