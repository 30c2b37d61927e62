/*
 * Tracks one long press through to its end with three states. onLongPressTriggered, called from
 * outside when a long press is detected, records the down point, moves to LONG_TOUCH and reports
 * onLongTouchStarted. onTouchEvent then watches moves: once the finger is more than
 * MOVEMENT_TOLERANCE pixels from the down point the state becomes LONG_DRAG and every later move
 * is reported as a drag. Lifting the finger reports the matching completion and resets to NONE; a
 * cancel resets with no callback.
 */
package com.peldevo.dlreader;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.peldevo.dlreader.jni.RMLog;

public class LongTouchDetector {

    private static final String TAG = "DL Reader [LongTouchDetector]";
    public static final int MOVEMENT_TOLERANCE = 10; //Need to move at least this many pixels to be considered a drag
    
    private enum LongTouchType {
		NONE, LONG_TOUCH, LONG_DRAG
	};
    
    public interface OnLongTouchListener {
        boolean onLongTouchStarted(MotionEvent ev);
    	boolean onLongTouchCompleted(MotionEvent ev);
        boolean onLongDragMoved(MotionEvent ev);
        boolean onLongDragCompleted(MotionEvent ev);
    };
        		
	private LongTouchType type;
	private PointF downLocation;
	private OnLongTouchListener listener;
	
	public LongTouchDetector(Context context, OnLongTouchListener ln) {
	    listener = ln;
	    type = LongTouchType.NONE;
	}
	
	public boolean onLongPressTriggered(MotionEvent e) {	
		type = LongTouchType.LONG_TOUCH;
		downLocation = new PointF(e.getX(), e.getY());
		return listener.onLongTouchStarted(e);
	}
	
	public boolean onTouchEvent(MotionEvent e){
	    boolean result = false;
		PointF lastLocation;
		PointF delta;
		
		int actionMasked = e.getActionMasked();
		switch (actionMasked){
		case MotionEvent.ACTION_MOVE:		
			switch (type) {
			// Moves with no long press in progress are ignored and return false.
			case NONE:
				break;
			case LONG_TOUCH:
				lastLocation = new PointF(e.getX(), e.getY());
				delta = new PointF(lastLocation.x - downLocation.x, lastLocation.y - downLocation.y);						
				// Distance is straight-line from the down point: moving 6 px right and 8 px down
				// gives 10, which is not above the tolerance, so it stays a long touch; 7 and 8
				// gives about 10.6 and turns it into a drag.
				if (delta.length() > MOVEMENT_TOLERANCE){
                    type = LongTouchType.LONG_DRAG;							
                    RMLog.d(TAG, "Long drag movement event detected!");
                    if (listener != null){
                        // The move that crosses the tolerance is itself reported as the first drag
                        // move.
                        result = listener.onLongDragMoved(e);
                    }								
				}
				break;
			case LONG_DRAG:
                RMLog.d(TAG, "Long drag movement event detected!");
				if (listener != null){
				    result = listener.onLongDragMoved(e);
				}
				break;
			}
			break;			
		case MotionEvent.ACTION_UP:			
			switch (type){
			case NONE:
				break;
			case LONG_TOUCH:
                RMLog.d(TAG, "Long touch event detected!");
				type = LongTouchType.NONE;
				if (listener != null){
				    result = listener.onLongTouchCompleted(e);
				}
				break;
			case LONG_DRAG:
                RMLog.d(TAG, "Long drag completed event detected!");
				type = LongTouchType.NONE;
				if (listener != null){
				    result = listener.onLongDragCompleted(e);
				}
				break;
			}
		    break;
		// A cancelled gesture drops the state silently, so no completion callback fires for it.
		case MotionEvent.ACTION_CANCEL:
			type = LongTouchType.NONE;
			break;
		default:
			break;
		}
		// False unless a listener callback ran, in which case its answer is passed on.
		return result;
	}
}
