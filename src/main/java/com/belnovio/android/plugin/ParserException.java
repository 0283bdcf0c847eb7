/*
 * Unchecked exception that carries an integer error code and, optionally, the page being parsed
 * when the failure happened; the page can also be attached later through setSourcePage.
 */
package com.belnovio.android.plugin;

public class ParserException extends RuntimeException {

	private static final long serialVersionUID = 6732266449890282474L;
	private int mErrorCode;
	private String mSourcePage;

	/**
	 * The source page stays null until setSourcePage is called.
	 */
	public ParserException(int errorCode, String detailMsg) {
		super(detailMsg);
		this.mErrorCode = errorCode;
	}

	public ParserException(int errorCode, String sourcePage, String detailMsg) {
		super(detailMsg);
		this.mSourcePage = sourcePage;
		this.mErrorCode = errorCode;
	}

	public String getSourcePage() {
		return mSourcePage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setSourcePage(String page) {
		this.mSourcePage = page;
	}
}
