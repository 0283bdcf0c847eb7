/*
 * Carries the SUB and SUBP values sent as cookies; callers need both non-empty.
 */
package com.belnovio.videoparser;

final class WeiboSession {
    final WeiboParser owner;
    public String sub;
    public String subp;
    
    public WeiboSession(final WeiboParser weiboParser) {
        this.owner = weiboParser;
        this.sub = "";
        this.subp = "";
    }
}
