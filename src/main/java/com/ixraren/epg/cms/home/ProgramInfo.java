/*
 * A program entry: begin and end times that getMatched compares, an "HH:mm-HH:mm" display range
 * and a name.
 */
package com.ixraren.epg.cms.home;

public class ProgramInfo {
    public long begin;
    public long end;
    public String time;
    public String name;

    public ProgramInfo() {
    }

    public ProgramInfo(String n) {
        name = n;
    }

    @Override
    public String toString() {
        return " time=" + time + " name=" + name;
    }
}
