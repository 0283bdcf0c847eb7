/*
 * Holds one share path with the user name and password used to open it.
 */
package com.belnovio.android.net.share;

public class SambaAuthorize {	
	public String Path;
	public String UserName;
	public String Password;
	public SambaAuthorize()
	{
		
	}
	public SambaAuthorize(String path,String username,String password)
	{
		Path = path;
		UserName = username;
		Password = password;
	}
}
