/*
 * Lenient parsing helpers that return zero or a caller-chosen default instead of throwing, plus
 * date formatting and reflective reads of Android system properties.
 */
package com.ixraren.epg.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public final class CommonUtils {
	    public static final String cStandarPatten = "yyyy-MM-dd HH:mm:ss";
	
		/**
		 * Accepts only unsigned digit strings of any length: "123" passes, while "-5" and "1.5"
		 * fail, and null is caught and gives false. A match does not guarantee the value fits in
		 * an int.
		 */
		public static boolean tryParseInt(String s){
			boolean flag = false;
			try{
				Pattern pattern= Pattern.compile("[0-9]*");
                flag = pattern.matcher(s).matches();
			}catch(Exception e){
			}
			return flag;
		}
		
		public static int parseInt(String s){
			return parseInt(s, 0);
		}
		
		/**
		 * Returns base whenever parsing fails; for example, parseInt("abc", 7) is 7 while
		 * parseInt("42", 7) is 42.
		 */
		public static int parseInt(String s, int base){
			try{
				base = Integer.parseInt(s);
			}catch(Exception e){
			}
			return base;
		}
		
		public static long parseLong (String s, long base){
			try{
				base = Long.parseLong(s);
			} catch (Exception e){
				
			}
			return base;
		}
		
		public static float parseFloat (String s){
			float f = 0;
			try {
				f = Float.parseFloat(s);
			} catch (Exception e){
				
			}
			return f;
		}
		
		/**
		 * Boolean.parseBoolean never throws, so base is always replaced: only a case-insensitive
		 * "true" gives true, and anything else, null included, gives false.
		 */
		public static boolean parseBoolean(String str, boolean base){
			try{
				base = Boolean.parseBoolean(str);
			} catch (Exception e){
				
			}
			
			return base;
		}
		   /**
		    * Returns epoch milliseconds in the default time zone, or 0 for a null or unparseable
		    * date. An invalid pattern raises IllegalArgumentException from the constructor, which
		    * propagates to the caller.
		    */
		   public static long tryParseLong(String dateString, String pattenString){
	            long time = 0;
	            try {
	                SimpleDateFormat sdf = new SimpleDateFormat(pattenString);
	                if (dateString != null) {
	                    Date date = sdf.parse(dateString);
	                    time = date.getTime();
	                }
	            } catch (ParseException e) {

	            }
	            return time;
	        }
	        
	        public static String getCurrentDate(){
	            java.util.Date dt = new Date();
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	            return sdf.format(dt);
	        }
		
		public static long getCurrentTime() {
		    return System.currentTimeMillis();
		}
		
		/**
		 * Calls the static SystemProperties.get through reflection, so the receiver argument is
		 * ignored; returns null when the class or method can't be reached.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public static String getSystemPropty(String prop) {
		    Class classType = null;
	        Method getMethod = null;
		    String ret = null;
	
		    try {
		        if (classType == null || getMethod == null) {
		            classType = Class.forName("android.os.SystemProperties");
		            getMethod = classType.getDeclaredMethod("get", new Class[] {String.class});
		        }
	            ret = (String) getMethod.invoke(classType, new Object[] {prop});
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    return ret;
		}
		
		/**
		 * Uses PropName as the fallback when the property is null or empty; on success the
		 * property is read twice.
		 */
		public static String getSystemPropty(String prop, String PropName) {
		    String ret = null;
		    if (!TextUtils.isEmpty(getSystemPropty(prop))) {
		        ret = getSystemPropty(prop);
		    } else {
		        ret = PropName;
		    }
		    return ret;
		    
		}
		
		
		/**
		 * 通过反射读取整数型系统属性，失败时返回args
		 */

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public static int getSystemProptyGetInt(String prop,int args) {
		    Class classType = null;
			Method getMethod = null;
			int ret = args;
			try {
			if (classType == null || getMethod == null) {
			classType = Class.forName("android.os.SystemProperties");
			getMethod = classType.getDeclaredMethod("getInt",new Class[] { String.class,int.class });
			}
			// args is also passed to getInt as its default, so a missing property returns args
			// too, not only a reflection failure.
			ret = (Integer) getMethod.invoke(classType, new Object[] { prop,args });
			} catch (Exception e) {
			e.printStackTrace();
			}
			return ret;
			}
}
