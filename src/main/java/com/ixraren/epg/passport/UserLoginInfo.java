/*
 * Login outcome: errCode and message, plus userInfo only when errCode is 0.
 */
package com.ixraren.epg.passport;

public class UserLoginInfo {
    public UserInfo userInfo;
    public int errCode;
    public String message;
}
