/*
 * Serializable wrapper for the user billing response, whose nested User carries the grade and
 * total points.
 */
package com.ixraren.epg.passport;

import java.io.Serializable;

public class UserInfoObj  implements Serializable{
	
	private static final long serialVersionUID = -2108892267268874423L;	
	private User result;
		
	public static class User implements Serializable {
		 private static final long serialVersionUID = -5860543245531159429L;
		 public String userGrade;//等级
		 public String userTotalPoint;//积分数
	}
	
	/**
	 * With no result, both getters fall back to 1; otherwise they return the nested field, which
	 * may itself be null.
	 */
	public  String getUserLevle(){
		return result != null ?result.userGrade:"1";
	}
	
	public String getUserPoint(){
		return result != null ?result.userTotalPoint:"1";
	}
	
	@Override
	public String toString() {		
		return result != null ?result.userGrade+" point="+result.userTotalPoint:super.toString();
	}

}
