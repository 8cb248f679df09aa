package com.garmevel.activity;

import android.view.View;

/**
 * long click listener of the main page
 */
final class MainMobileLongClickListener implements View.OnLongClickListener {

    final MainActivity activity;
    
    /**
     * @param mainActivity activity reference
     */
    MainMobileLongClickListener(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public final boolean onLongClick(View arg0) {
        MainActivity.changeApn(activity);
        return true;
    }

}
