/*
 * Static logging front end that sends each message to two independent sinks: LogFile when the
 * level flags allow it, and LogUpload when DEBUG2UPLOAD is on, which LogUploadUtils sets. LOGLEVEL
 * drives the boolean flags, but they are only recomputed in setDebugMode, so assigning LOGLEVEL
 * directly changes nothing. A null message is replaced by an empty string before any sink sees it.
 * Overloads without a subTag use TAG, the class's simple name.
 */
package com.youku.logger.utils;

public class Logger {
	public final static String TAG = Logger.class.getSimpleName();

	/**
	 * Each flag below is true when the level exceeds its threshold. At 5 all are on; LOGLEVEL 3
	 * would give INFO, WARN and ERROR but not DEBUG or VERBOSE.
	 */
	public static int LOGLEVEL = 5;
	public static boolean VERBOSE = LOGLEVEL > 4;
	public static boolean DEBUG = LOGLEVEL > 3;
	public static boolean INFO = LOGLEVEL > 2;
	public static boolean WARN = LOGLEVEL > 1;
	public static boolean ERROR = LOGLEVEL > 0;

	/**
	 * Upload mode is independent of LOGLEVEL and is switched by setDebug2UploadMode.
	 */
	public static boolean DEBUG2UPLOAD = false;

	public static void setDebugMode(boolean isDebug) {
		// Only levels 5 and 0 come from here: true turns every flag on, false turns every flag
		// off. After false, only the upload sink stays active, and only if DEBUG2UPLOAD is set.
		LOGLEVEL = isDebug ? 5 : 0;
		VERBOSE = LOGLEVEL > 4;
		DEBUG = LOGLEVEL > 3;
		INFO = LOGLEVEL > 2;
		WARN = LOGLEVEL > 1;
		ERROR = LOGLEVEL > 0;
	}

	public static void setDebug2UploadMode(boolean isDebug2Upload) {
		DEBUG2UPLOAD = isDebug2Upload;
	}
	

	public static void v(String subTag, String msg) {
		// Verbose output is gated by DEBUG rather than VERBOSE; setDebugMode always sets both
		// flags to the same value.
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.v(subTag, msg);
		}

		// This check ignores LOGLEVEL, so upload mode keeps recording messages after
		// setDebugMode(false).
		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.v(subTag, msg);
		}
	}

	public static void v(String subTag, String msg, Throwable throwable) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.v(subTag, msg, throwable);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.v(subTag, msg, throwable);
		}
	}

	public static void v(String msg) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.v(TAG, msg);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.v(TAG, msg);
		}
	}

	public static void v(String msg, Throwable throwable) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.v(TAG, msg, throwable);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.v(TAG, msg, throwable);
		}
	}

	public static void d(String subTag, String msg) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(subTag, msg);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(subTag, msg);
		}
	}

	public static void d(String subTag, String msg, Throwable throwable) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(subTag, msg, throwable);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(subTag, msg, throwable);
		}
	}

	public static void d(String msg) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(TAG, msg);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(TAG, msg);
		}
	}

	public static void d(String msg, Throwable throwable) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(TAG, msg, throwable);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(TAG, msg, throwable);
		}
	}
	
	/**
	 * Info messages go to the debug-level methods of both sinks, so they are stored as debug
	 * entries.
	 */
	public static void i(String subTag, String msg) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(subTag, msg);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(subTag, msg);
		}
	}

	public static void i(String subTag, String msg, Throwable throwable) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(subTag, msg, throwable);
		}
		
		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(subTag, msg, throwable);
		}
	}
	
	public static void i(String msg) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(TAG, msg);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(TAG, msg);
		}
	}

	public static void i(String msg, Throwable throwable) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(TAG, msg, throwable);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(TAG, msg, throwable);
		}
	}

	/**
	 * Warnings likewise go to the debug-level methods of the sinks.
	 */
	public static void w(String subTag, String msg) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(subTag, msg);
			LogUpload.d(subTag, msg);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(subTag, msg);
		}
	}

	public static void w(String subTag, String msg, Throwable throwable) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(subTag, msg, throwable);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(subTag, msg, throwable);
		}
	}

	public static void w(String msg) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(TAG, msg);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.d(TAG, msg);
		}
	}

	public static void w(String msg, Throwable throwable) {
		if (DEBUG) {
			if (null == msg) {
				msg = "";
			}
			LogFile.d(TAG, msg, throwable);
			LogUpload.d(TAG, msg, throwable);
		}
	}

	public static void e(String subTag, String msg) {
		// Errors are gated by ERROR, the lowest threshold, so they reach LogFile at any LOGLEVEL
		// above 0.
		if (ERROR) {
			if (null == msg) {
				msg = "";
			}
			LogFile.e(subTag, msg);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.e(subTag, msg);
		}
	}

	public static void e(String subTag, String msg, Throwable throwable) {
		if (ERROR) {
			if (null == msg) {
				msg = "";
			}
			LogFile.e(subTag, msg, throwable);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.e(subTag, msg, throwable);
		}
	}

	public static void e(String msg) {
		if (ERROR) {
			if (null == msg) {
				msg = "";
			}
			LogFile.e(TAG, msg);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.e(TAG, msg);
		}
	}

	public static void e(String msg, Throwable throwable) {
		if (ERROR) {
			if (null == msg) {
				msg = "";
			}
			LogFile.e(TAG, msg, throwable);
		}

		if (DEBUG2UPLOAD) {
			if (null == msg) {
				msg = "";
			}
			LogUpload.e(TAG, msg, throwable);
		}
	}
}
