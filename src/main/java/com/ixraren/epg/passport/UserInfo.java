/*
 * Plain data holder for the logged-in user's profile, token and VIP status, filled by LoginFactory
 * after a successful login.
 */
package com.ixraren.epg.passport;

public class UserInfo {
    public String username;
    public String userLevel;
    public String nickname;
    public String userPic;
    public String userTotalPoint;
    public String token;
    public String userid;
    public int vipType;
    public boolean isYearVip;
    public String vipValidDate;
    public boolean isVipValid;
    public int vipgrade;
}
