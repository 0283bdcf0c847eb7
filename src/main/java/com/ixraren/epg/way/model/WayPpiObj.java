/*
 * Holds an error id, a ppi string and two int codes, and decides from the error id whether the
 * result counts as a success. The only constructor sets all four fields, and the setters can
 * change them later.
 */
package com.ixraren.epg.way.model;

import java.io.Serializable;

public class WayPpiObj implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The compared text has no spaces, because isErrorIdSuccess removes the spaces from errorId
	 * before comparing.
	 */
	public static final String NO_ERROR = "0-NoError";
	public static final String AUTH_ERROR = "403-PassportTokenInvalid";

	protected String errorId = null;
	protected String ppi = null;
	/**
	 * The only constructor assigns both fields, so these initial values of 2 and 1 are always
	 * overwritten.
	 */
	protected int localcode = 2;
	protected int usertype = 1;

	public WayPpiObj(String errorId, String ppi, int localcode, int usertype) {
		super();
		this.errorId = errorId;
		this.ppi = ppi;
		this.localcode = localcode;
		this.usertype = usertype;
	}

	public String getErrorId() {
		return errorId;
	}

	public void setErrorId(String errorId) {
		this.errorId = errorId;
	}

	public String getPpi() {
		return ppi;
	}

	public void setPpi(String ppi) {
		this.ppi = ppi;
	}

	public int getLocalcode() {
		return localcode;
	}

	public void setLocalcode(int localcode) {
		this.localcode = localcode;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	@Override
	public String toString() {
		return "WayPpiObj [errorId=" + errorId + ", ppi=" + ppi + ", localcode="
				+ localcode + ", usertype=" + usertype + "]";
	}

	/**
	 * Removes space characters and then compares exactly and case-sensitively. For example, "0 -
	 * NoError" becomes "0-NoError" and returns true, while null or "0-noerror" returns false. An
	 * id equal to AUTH_ERROR also returns true.
	 */
	public boolean isErrorIdSuccess() {
		boolean isSuccess = false;
		if (errorId != null) {
			String errorid = errorId.replace(" ", "");
			if (errorid.equals(NO_ERROR) || errorid.equals(AUTH_ERROR)) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}

}
