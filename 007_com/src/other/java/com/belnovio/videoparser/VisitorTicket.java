/*
 * Holds the tid, new-tid flag and confidence that WeiboVideoParser reads from the passport
 * service's visitor response.
 */
package com.belnovio.videoparser;

final class VisitorTicket {
    public String tid;
    public boolean newTid;
    public String confidence;
    final WeiboVideoParser owner;

    public VisitorTicket(WeiboVideoParser weiboVideoParser) {
        this.owner = weiboVideoParser;
        tid = "";
        newTid = false;
        confidence = "";
    }

}
