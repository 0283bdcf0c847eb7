/*
 * Caches ProgramInfo objects by series code in one shared instance. An unknown code returns null,
 * and the first entry added for a code is kept.
 */
package com.evvidor.paidsdk.model;

import java.util.HashMap;

public class ProgramInfoList
{
    private static ProgramInfoList _sInstance = null; 
    private HashMap<String, ProgramInfo> _mInfoList = new HashMap<String, ProgramInfo>();

    private ProgramInfoList()
    {

    }

    public static ProgramInfoList getInst()
    {
        if (_sInstance == null) {
            _sInstance = new ProgramInfoList();
        }
        return _sInstance;
    }

    /**
     * Returns null when the series code has not been added.
     */
    public ProgramInfo GetProgramInfo(String seriesCode)
    {
        if (_mInfoList.containsKey(seriesCode)) {
            return _mInfoList.get(seriesCode);
        }
        return null;
    }

    /**
     * The first entry for a series code wins; adding the same code again is ignored and does not
     * replace the stored entry.
     */
    public void AddProgramInfo(String seriesCode, ProgramInfo programInfo)
    {
        if (!_mInfoList.containsKey(seriesCode)) {
            _mInfoList.put(seriesCode, programInfo);
        }
    }
}
