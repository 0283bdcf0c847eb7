/*
 * One picker label; the no-argument constructor lets the parser set name later.
 */
package com.ixraren.epg.epg.list;

public class ListPickerInfo {
    public String name;
    
    public ListPickerInfo() {}
    
    public ListPickerInfo(String _name) {
        name = _name;
    }
}
