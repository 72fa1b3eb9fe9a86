package com.alvedor.solfree;

import android.os.Handler;
import android.widget.TextView;

/**
 * mm:ss timer ticking once a second on the handler of the thread that started it. Hours are
 * counted but never shown.
 */
public class SolTimer {
	private int hour = 0;
	private int min = 0;
	private int sec = 0;
	private Handler myHandler;
	private boolean isStopped=true;
	private TextView timeView;
	String mTimeFormat = "%02d:%02d";
	Runnable myUpdateTime = null;


	public void setTimerTextView(TextView tv) {
		if (timeView != null)
			timeView = null;
		timeView = tv;
	}
	
	
	public void startTimer() {
		hour = 0;
		min = 0;
		sec = 0;
		
		reStartTimer(0,0);
	}
	
	// reStart from interrupted time
	public void reStartTimer(int intMin, int intSec) {
		
		min = intMin;
		sec = intSec;
		
	 	if (myHandler== null) {
			myHandler=new Handler();
		}
	 	if (myUpdateTime== null) {
	 		myUpdateTime=new Runnable() {
				public void run() {
					updateTimeView();
				}
			};
	 	}
		
		// setTimerTextView must be called first. The start value is shown at once.
		timeView.setText(String.format(mTimeFormat, intMin, intSec));
		
		// A tick already queued is dropped, so a restart keeps one chain of ticks.
		myHandler.removeCallbacks(myUpdateTime);
		myHandler.postDelayed(myUpdateTime, 1000);
		isStopped = false;
		
	}
	/**
	 * Removes a queued tick, and dropping the handler and runnable keeps a pending tick from
	 * posting again.
	 */
	public void stopTimer() {
		if (myHandler != null) myHandler.removeCallbacks(myUpdateTime);
		myHandler = null;
		isStopped = true;
		myUpdateTime = null;
	}
	

	
	public void updateTimeView() {
		// update timer
		sec += 1;
		if (sec >= 60) {
			sec=0;
			min += 1;
			// Minutes wrap at 60, so 59:59 is followed by 00:00.
			if (min >= 60) {
				min=0;
				hour += 1;
			}
					}
		timeView.setText(String.format(mTimeFormat, min, sec));
		if (!isStopped && myHandler != null && myUpdateTime != null)
			myHandler.postDelayed(myUpdateTime, 1000);
	}




	public int getSec() {
		return sec;
	}
	
	
	public int getMin() {
		return min;
	}




}
