/*
 * Carries the page id parsed by LetvParser.parse; vid starts null.
 */
package com.belnovio.videoparser;

 final class LetvRequest {
    final LetvParser owner;
    public String vid;

    LetvRequest(LetvParser parser) {
        this.owner = parser;
    }
}
