/*
 * Holds a mutable player start position, zero by default, through a getter and setter.
 */
package com.evvidor.paidsdk.sdk;

public class CIBNPlayerParams {
	private int _mStartPos = 0;

	public CIBNPlayerParams () {
		_mStartPos = 0;
	}


	public int getStartPos () {
		return _mStartPos;
	}

	/**
	 * Stores any value unchecked, including negative numbers.
	 */
	public void setStartPos (int startPos) {
		_mStartPos = startPos;
	}
}
