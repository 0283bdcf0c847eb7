/*
 * Carries the outcome of a token request: whether it succeeded, and the returned result string.
 */
package cn.pelveno.alidemo;

public class AuthenticateResponse {

	private boolean valid;
	private String result;
	/**
	 * Leaves valid false and result null, so an instance that is never filled in reads as a failed
	 * request.
	 */
	public AuthenticateResponse()
	{
		
	}
	public AuthenticateResponse(boolean bool,String s)
	{
		this.valid=bool;
		this.result=s;
	}
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	public boolean isValid() {
		return valid;
	}
	
	@Override
	public String toString() {
		return "AuthenticateResponseEntity [valid=" + valid + ", result="
				+ result + "]";
	}
	
	
	
}
