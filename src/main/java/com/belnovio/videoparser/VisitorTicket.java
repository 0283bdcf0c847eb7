/*
 * Holds the visitor tid, new_tid flag and confidence from the visitor endpoint, with empty or
 * false defaults before they are filled.
 */
package com.belnovio.videoparser;

final class VisitorTicket {
    final VideoParserBase owner;
    public String tid;
    public boolean newTid;
    public String confidence;
    
    public VisitorTicket(final VideoParserBase weiboParser) {
        this.owner = weiboParser;
        this.tid = "";
        this.newTid = false;
        this.confidence = "";
    }
}
