/*
 * Runs small scripts of semicolon-separated calls, such as "m_delay(close(),500);return
 * playerPlay(x)", against a ViewCreater. run first lets the data plugin's "viewcreaterhandler"
 * either answer with a Boolean or replace the script. checkScript then rejects any script naming a
 * call outside ALL_METHODNAME, and splitScript cuts the script into top-level statements.
 * runMethod parses each statement's name and arguments and dispatches it; the thread helpers
 * re-enter runMethod with their first argument as a nested statement.
 */
package com.jalronor.android.viewcreater;

import android.app.Activity;
import android.content.Context;

import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.Utility;
import com.belnovio.android.util.QueryStringParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptExecuter {

	public final static String METHOD_PLAYER_PLAY = "playerPlay";
	public final static String METHOD_PLAYER_PAUSE = "playerPause";
	public final static String METHOD_PLAYER_FINISH = "playerFinish";
	public final static String METHOD_PLAYER_FULLSCREEN = "playerFullScreen";
	public final static String METHOD_PLAYER_OVERLAY = "playerOverlay";
	public final static String METHOD_CLOSE = "close";
	public final static String METHOD_GOTO = "goto";
	public final static String METHOD_LOG = "log";
	public final static String METHOD_DELAY = "m_delay";
	public final static String METHOD_ASYNC = "m_async";
	public final static String METHOD_MAINTHREAD = "m_mainThread";
	public final static String METHOD_SUBTHREAD = "m_subThread";
	public final static String METHOD_CLICK = "click";
	
	/**
	 * Allow-list for checkScript: every identifier found before a '(' must be in it, or the whole
	 * script is skipped. Names with no branch in the dispatching runMethod, such as log or goto,
	 * pass the check and then return null.
	 */
	private final static List<String> ALL_METHODNAME = Arrays.asList(new String[] { METHOD_PLAYER_PLAY, METHOD_PLAYER_PAUSE, METHOD_PLAYER_FINISH, METHOD_PLAYER_FULLSCREEN, METHOD_PLAYER_OVERLAY, METHOD_CLOSE, METHOD_GOTO, METHOD_LOG ,METHOD_DELAY, METHOD_ASYNC, METHOD_MAINTHREAD, METHOD_SUBTHREAD, METHOD_CLICK});
		
	/**
	 * Returns true for an empty or rejected script. Otherwise it returns the Boolean from the
	 * plugin or from a final "return" statement, and false in all other cases.
	 */
	public static boolean run(ViewCreater viewCreater, String scriptString) {
		if(Utility.stringIsEmpty(scriptString))
			return true;
        IDataPlugin dp = PluginFactory.single().getDataPlugin();
        if(dp != null){
	        HashMap<String, Object> params = new HashMap<String, Object>();
	        params.put("viewCreater", viewCreater);
	        params.put("scriptString", scriptString);
	        // A Boolean answer ends run at once, and a String answer replaces the script; null or
	        // any other type keeps the original script.
	        Object script = dp.callMethodWithMap("viewcreaterhandler", params);
	        if(script != null){
	        	if(script instanceof Boolean){
	        		return (Boolean)script;
	        	} else
	        	if(script instanceof String)
	        		scriptString = (String)script;
	        }
        }
		if (!checkScript(scriptString)) {
			return true;
		}

		List<String> methodNames = splitScript(scriptString);
		if (methodNames == null || methodNames.size() == 0) {
			return true;
		}

		for (int i = 0; i < methodNames.size(); i++) {
			// Only the last statement may start with "return ". substring(6) keeps a leading space
			// that trim removes, so "return close()" runs close() and returns its false. A
			// non-Boolean result falls through to continue, and run returns false.
			if (i == methodNames.size() - 1) {
				String method = methodNames.get(i);
				if (method.startsWith("return ")) {
					Object result = runMethod(viewCreater, method.substring(6).trim());
					if (result != null) {
						if (result instanceof Boolean) {
							return (Boolean) result;
						}
					}
					continue;
				}
			}
			runMethod(viewCreater, methodNames.get(i));
		}
		return false;
	}

	private static Object runMethod(final ViewCreater viewCreater, final String methodNameWithParam) {

		if (Utility.stringIsEmpty(methodNameWithParam))
			return null;

		int paramStartIndex = methodNameWithParam.indexOf("(");
		int paramEndIndex = methodNameWithParam.lastIndexOf(")");

		// Without parentheses the statement is read as a boolean literal, with true as
		// parseBoolean's fallback; e.g. "close();return false" makes run return false.
		if (paramStartIndex <= 0 && paramEndIndex <= 0 && paramStartIndex >= paramEndIndex) {
			boolean result = Utility.parseBoolean(methodNameWithParam, true);
			return result;
		}
		else {
			// Arguments are split on every comma, including commas inside nested calls:
			// "m_delay(close(),500)" gives name m_delay and params ["close()", "500"].
			String methodName = methodNameWithParam.substring(0, paramStartIndex);
			final String paramString = methodNameWithParam.substring(paramStartIndex + 1, paramEndIndex);
			String[] params = paramString.split(",");
			return runMethod(viewCreater, methodName, params);
		}
	}
	
	private static Object runMethod(final ViewCreater viewCreater, String methodName, String[] params) {
		// Each thread helper takes its first argument as one nested statement and returns null at
		// once, so a final "return" on them makes run return false.
		if (METHOD_DELAY.equals(methodName)) {
			String script = getParams(params, 0);
			long delayMillis = Utility.parseLong(getParams(params, 1));
			return delay(viewCreater, script, delayMillis);
		} else if (METHOD_ASYNC.equals(methodName)) {
			String script = getParams(params, 0);
			return async(viewCreater, script);
		} else if (METHOD_MAINTHREAD.equals(methodName)) {
			String script = getParams(params, 0);
			return mainThread(viewCreater, script);
		} else if (METHOD_SUBTHREAD.equals(methodName)) {
			String script = getParams(params, 0);
			return subThread(viewCreater, script);
		} else if (METHOD_CLOSE.equals(methodName)) {
			return close(viewCreater);
		} else if (METHOD_PLAYER_PLAY.equals(methodName)){
			// Only playerPlay is forwarded to the app context, and its result is returned
			// unchanged.
			return BaseAppContext.getAppContext().runMethod(viewCreater, methodName, params);
		}

		return null;
	}
	
	public static String getParams(String[] params, int index){
		if(params != null && index >= 0 && index < params.length){
			String value = params[index];
			if(value != null)
				return value.trim();
		}
		return null;
	}
	
	/**
	 * Parses query-string style text as UTF-8; if that encoding is reported unsupported, the trace
	 * is printed and null is returned.
	 */
	public static Map<String, String> getParamsMap(String paramString){
		Map<String, String> params = null;
		try {
			params = QueryStringParser.parse(paramString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Finishes the host only when its context is an Activity. The constant false becomes run's
	 * result when a script ends with "return close()".
	 */
	private static boolean close(ViewCreater viewCreater){
		if(viewCreater != null){
			final Context final_context = viewCreater.getContext();
			if (final_context != null && final_context instanceof Activity) {
				((Activity) final_context).finish();
			}
		}
		return false;
	}
	
	private static Object delay(final ViewCreater viewCreater, final String scriptString, long delayMillis) {
		// Negative delays are clamped to 0 before posting to the UI thread.
		Utility.postInUIThread(new Runnable() {
			public final void run() {
				runMethod(viewCreater, scriptString);
			}
		}, delayMillis < 0 ? 0 : delayMillis);
		return null;
	}

	private static Object async(final ViewCreater viewCreater, final String scriptString) {
		Utility.runInBackgroundAsync(new Runnable() {
            public final void run() {
                runMethod(viewCreater, scriptString);
            }
        });
		return null;
	}

	private static Object mainThread(final ViewCreater viewCreater, final String scriptString) {
		Utility.runInUIThread(new Runnable() {
            public final void run() {
                runMethod(viewCreater, scriptString);
            }
        });
		return null;
	}

	private static Object subThread(final ViewCreater viewCreater, final String scriptString) {
		Utility.runInBackground(new Runnable() {
            public final void run() {
                runMethod(viewCreater, scriptString);
            }
        });
		return null;
	}

	/**
	 * A script with no call at all, such as plain "true", yields an empty list and is rejected as
	 * well.
	 */
	private static boolean checkScript(String scriptString) {
		List<String> methodNames = getMethodNames(scriptString);
		if (methodNames == null || methodNames.size() == 0) {
			return false;
		}
		for (String methodName : methodNames) {
			if (!ALL_METHODNAME.contains(methodName)) {
				return false;
			}
		}
		return true;
	}

	private static List<String> splitScript(final String scriptString) {
		if (scriptString == null)
			return null;
		List<String> methodNames = new ArrayList<String>();
		// blockCount tracks parenthesis depth, so a ';' inside arguments does not end a statement;
		// e.g. "m_async(close();close());close()" splits into two statements.
		int blockCount = 0;
		int lastEnterIndex = 0;
		for (int i = 0; i < scriptString.length(); i++) {
			char c = scriptString.charAt(i);
			if (c == '(') {
				blockCount++;
			} else if (c == ')') {
				blockCount--;
			} else if (c == ';') {
				if (blockCount == 0) {
					String name = scriptString.substring(lastEnterIndex, i).trim();
					if (name.length() > 0)
						methodNames.add(name);
					lastEnterIndex = i + 1;
				}
			}
		}

		// Text after the last top-level ';' becomes the final statement. Blank pieces between
		// semicolons are dropped.
		if (lastEnterIndex < scriptString.length()) {
			String name = scriptString.substring(lastEnterIndex).trim();
			if (name.length() > 0)
				methodNames.add(name);
		}

		return methodNames;
	}

	/**
	 * Collects every identifier directly followed by '(' without duplicates; a '(' with no
	 * preceding identifier returns null so the script is rejected.
	 */
	private static List<String> getMethodNames(final String scriptString) {
		if (scriptString == null)
			return null;
		List<String> methodNames = new ArrayList<String>();
		int start = -1;
		for (int i = 0; i < scriptString.length(); i++) {
			char c = scriptString.charAt(i);
			// Digits count as identifier characters, and any other character resets the start, so
			// in "a.b(" only "b" is taken as a name.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || (c >= '0' && c <= '9')) {
				if (start == -1) {
					start = i;
				}
			} else if (c == '(') {
				if (start == -1) {
					return null;
				}
				String mathodName = scriptString.substring(start, i).trim();
				if (mathodName.length() > 0 && !methodNames.contains(mathodName)) {
					methodNames.add(mathodName);
				}
				start = -1;
			} else {
				start = -1;
			}
		}
		return methodNames;
	}
	
	/**
	 * This is a plain substring test: any url containing the text playerPlay anywhere, not only as
	 * a call, returns true.
	 */
	public static boolean isContainPlaySource(String url){
		if(!Utility.stringIsEmpty(url)){
			if(url.contains(METHOD_PLAYER_PLAY)){
				return true;
			}
		}
		
		return false;
	}



}
