/*
 * Turns a press and release on a list into a swipe direction and, for horizontal swipes, slides
 * the row under the finger. onTouch records the press point on ACTION_DOWN; on ACTION_UP it
 * compares the release point, sets the Action and a numeric swipe id, and for left or right swipes
 * finds the touched row, stores it with its adapter position and animates its layout. Callers read
 * the result through swipeDetected, getAction, GetswipeID, GetView and GetPosition. The list,
 * adapter, touched row and position are static, so every SwipeDetector shares them and the latest
 * constructor call decides which list and adapter all instances use.
 */
package com.valretra.isnsocial;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class SwipeDetector implements View.OnTouchListener {
 
    private static final String logTag = "SwipeDetector";
    private static ListView mListView;
    private static View mDownView;
    /**
     * Numeric form of the last swipe: 1 left to right, 2 right to left, 3 bottom to top, 4 top to
     * bottom; starts at 0, is not reset on a new press, and SetswipeID lets callers overwrite it.
     */
    public int mSwipeid=0;
    private static int mDownPosition;
    /**
     * Pixel thresholds on the press-to-release distance; horizontal movement is tested first, so a
     * vertical swipe only counts when the horizontal distance is 200 or less.
     */
    private static final int VERTICAL_MIN_DISTANCE = 100;
    private static final int HORIZONTAL_MIN_DISTANCE = 200;
    private float downX, downY, upX, upY;
    private Action mSwipeDetected = Action.None;
    private static Adapter mAdapter;
    
    
    public static enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None // when no action was detected
    }
 
    public SwipeDetector(ListView listView, Adapter mAdapters) {
        mListView = listView;
        mAdapter  = mAdapters;
    }
 
    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }
    
    public void SetswipeID(int id) {
        mSwipeid=id;
    }
    public int GetswipeID() {
    	return mSwipeid;
    }
    public View GetView() {
    	return mDownView;
    }
    public int GetPosition() {
    	return mDownPosition;
    }
 
    public Action getAction() {
        return mSwipeDetected;
    }
 
    /**
     * Returns false on every path, so the touched view's own touch handling still runs.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            downX = event.getX();
            downY = event.getY();
            // Clearing the action on each press means a release that moves too little leaves None.
            mSwipeDetected = Action.None;
            return false; 
        }
        case MotionEvent.ACTION_UP: {
        	if(v==null){
        		mSwipeDetected = Action.None;
                return false;
        	}
            upX = event.getX();
            upY = event.getY();
 
            // Deltas are press minus release, so a negative deltaX means the finger moved right.
            // Example: press at x=300 and release at x=50 give deltaX=250, which is over 200 and
            // positive, so RL.
            float deltaX = downX - upX;
            float deltaY = downY - upY;
 
            // horizontal swipe detection
            if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE) {
                // left or right
                if (deltaX < 0) {
                	mSwipeDetected = Action.LR;
                	mSwipeid=1;
                	Rect hitRect = new Rect();
					int childcount = mAdapter.getCount();					
					
					int[] listViewCoordinates = new int[2];
					mListView.getLocationOnScreen(listViewCoordinates);
					// Raw screen coordinates minus the list's screen position give a point in the
					// list's own coordinates, the same space as each child's hit rect.
					int x = (int) event.getRawX() - listViewCoordinates[0];
					int y = (int) event.getRawY() - listViewCoordinates[1];
					View child;
					mDownView = null;
					
					// find the visible row under the touch point
					for (int i = 0; i < childcount; i++) {							
							// The loop is bounded by the adapter count, but getChildAt only covers
							// rows currently laid out, so it stops at the first null child.
							child = mListView.getChildAt(i);								
							if (child == null)
								break;
							child.getHitRect(hitRect);
							if (hitRect.contains(x, y)) {
							mDownView = child;								
							break;
					}
					}
					if (mDownView != null) {
						// getPositionForView converts the visible row to its adapter position; a
						// negative result means the view is not part of the list, which the check
						// below filters out.
						mDownPosition = mListView
								.getPositionForView(mDownView);

					}
					// The row layout must contain supprimer and globallaytout views; a
					// left-to-right swipe slides the row with rowright and hides supprimer once
					// that animation ends.
					if (mDownPosition >= 0 && mDownView != null) {
                		final RelativeLayout suppib = (RelativeLayout) mDownView
						.findViewById(R.id.supprimer);   
						final RelativeLayout globallayout = (RelativeLayout) mDownView
								.findViewById(R.id.globallaytout);
						Animation anim = AnimationUtils.loadAnimation(mDownView
								.getContext(), R.anim.rowright);
						globallayout.startAnimation(anim);
						anim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationEnd(Animation arg0) {
								suppib.setVisibility(View.GONE);							
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationStart(Animation arg0) {
							}
						});

                	}
					

                    
                	
                	
                    
                } else if (deltaX > 0) {
                	mSwipeDetected = Action.RL;
                	mSwipeid=2;
                	Rect hitRect = new Rect();
					int childcount = mAdapter.getCount();					
					
					int[] listViewCoordinates = new int[2];
					mListView.getLocationOnScreen(listViewCoordinates);
					int x = (int) event.getRawX() - listViewCoordinates[0];
					int y = (int) event.getRawY() - listViewCoordinates[1];
					View child;
					mDownView = null;
					
					// find the visible row under the touch point
					for (int i = 0; i < childcount; i++) {							
							child = mListView.getChildAt(i);								
							if (child == null)
								break;
							child.getHitRect(hitRect);
							if (hitRect.contains(x, y)) {
							mDownView = child;								
							break;
					}
					}
					if (mDownView != null) {
						mDownPosition = mListView
								.getPositionForView(mDownView);

					}
                	// A right-to-left swipe slides the row with rowleft and shows supprimer as
                	// soon as the animation starts.
                	if (mDownPosition >= 0 && mDownView != null)
                	{
                		final RelativeLayout suppib = (RelativeLayout) mDownView
						.findViewById(R.id.supprimer);            	
                		final RelativeLayout globallayout = (RelativeLayout) mDownView
								.findViewById(R.id.globallaytout);
                		Animation anim = AnimationUtils.loadAnimation(mDownView
								.getContext(), R.anim.rowleft);
						globallayout.startAnimation(anim);
						anim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationEnd(Animation arg0) {
								
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationStart(Animation arg0) {
								suppib.setVisibility(View.VISIBLE);

							}
						});
			            	
	            
                }
					
                }
            }// horizontal swipe detection
            else if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE) {
                // top or down
                if (deltaY < 0) {
                	// Vertical swipes only set the action and id; no row is looked up or animated.
                	mSwipeDetected = Action.TB;
                	mSwipeid=4;
                }
                if (deltaY > 0) { 
                	mSwipeDetected = Action.BT;  
                	mSwipeid=3;               	
                	
                }
            }
        }// case MotionEvent.ACTION_UP:
        
        }
        return false;
    }
 
   
}
