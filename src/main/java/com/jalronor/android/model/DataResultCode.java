/*
 * Defines integer result codes for data handling: zero means none, one means success, and each
 * failure kind has its own negative value from -101 to -107. A lookup turns a code back into its
 * constant name.
 */
package com.jalronor.android.model;

public class DataResultCode {
	public static final int RESULT_CODE_NONE = 0;
	public static final int RESULT_CODE_SUCCESS = 1;
	public static final int RESULT_CODE_KEYNOTMATCH = -101;
	public static final int RESULT_CODE_WIDGETNULL = -102;
	public static final int RESULT_CODE_EMPTY = -103;
	public static final int RESULT_CODE_PARSERERROR = -104;
	public static final int RESULT_CODE_FORMATERROR = -105;
	public static final int RESULT_CODE_ARRAYEMPTY = -106;
	public static final int RESULT_CODE_NOTEXIST = -107;
	/**
	 * Each declared code maps to its own constant name. Any other value, such as 2 or -108, falls
	 * to the default and yields "UNKNOWN", so a new constant needs its own case here.
	 */
	public static String toString(int resultCode)
	{
		switch(resultCode)
		{
		case RESULT_CODE_NONE:
			return "RESULT_CODE_NONE";
		case RESULT_CODE_SUCCESS:
			return "RESULT_CODE_SUCCESS";
		case RESULT_CODE_KEYNOTMATCH:
			return "RESULT_CODE_KEYNOTMATCH";
		case RESULT_CODE_WIDGETNULL:
			return "RESULT_CODE_WIDGETNULL";
		case RESULT_CODE_EMPTY:
			return "RESULT_CODE_EMPTY";
		case RESULT_CODE_ARRAYEMPTY:
			return "RESULT_CODE_ARRAYEMPTY";
		case RESULT_CODE_PARSERERROR:
			return "RESULT_CODE_PARSERERROR";
		case RESULT_CODE_FORMATERROR:
			return "RESULT_CODE_FORMATERROR";			
		case RESULT_CODE_NOTEXIST:
			return "RESULT_CODE_NOTEXIST";			
		default:
			return "UNKNOWN";
		}
	}
}
