/*
 * Keeps a rolling success and failure record for one domain and turns it into a score. The success
 * percentage is raised by a run of trailing successes or lowered by a run of trailing failures,
 * then clamped to -100..100. Recording results and reading the score both lock the history list.
 */
package com.jalronor.android.model;

import java.util.ArrayList;

public class DomainExperence {
	private String domain;
	private ArrayList<Boolean> history = new ArrayList<Boolean>();
	private int defaultScore = 0;
	private int score = 0;
	
	/**
	 * getScore adds this bias to the computed score, so with no history the total equals this
	 * value.
	 */
	public void setDefaultScore(int defaultScore) {
		this.defaultScore = defaultScore;
	}
	
	public DomainExperence(String domain) {
		this.domain = domain;
	}
	
	public String getDomian() {
		return domain;
	}
	
	public void onFail() {
		synchronized(history) {
			history.add(false);
			updateScore();
		}
	}
	
	public void onSuccess() {
		synchronized(history) {
			history.add(true);
			updateScore();			
		}
	}
	
	public int getScore() {
		synchronized (history) {
			return defaultScore + score;			
		}
	}
	
	private void updateScore() {
		// Once the record passes 200 entries, the 50 oldest are dropped, so it shrinks from 201 to
		// 151.
		if(history.size() > 200) {
			for(int i = 0; i < 50; i++) {
				history.remove(0);
			}
		}

		if(history.size() == 0) {
			score = 0;
			return;
		}
		
		int total = 0;
		for(Boolean result : history) {
			total += result ? 1 : 0;
		}
		
		int currentScore = (total * 100 / history.size());
		boolean isSuccess = history.get(history.size() - 1); 
		// Walks back over the trailing run that matches the newest result, adding or subtracting 5
		// times the entry's distance from the end. For [fail, success, success] the rate 66
		// becomes 71, then 81, and the fail stops the run.
		for(int i = history.size() - 1; i >= 0; i--) {
			if(isSuccess) {
				if(history.get(i)) {
					if(currentScore > 100) {
						break;
					}
					
					currentScore += (5) * (history.size() - i);
				} else {
					break;
				}
			} else {
				if(!history.get(i)) {
					if(currentScore < -100) {
						break;
					}
					currentScore -= (5) * (history.size() - i);
				} else {
					break;
				}
			}
		}
		
		if(currentScore > 100) {
			currentScore = 100;
		} else if(currentScore < -100) {
			currentScore = -100;
		}
		score = currentScore;
	}
}
