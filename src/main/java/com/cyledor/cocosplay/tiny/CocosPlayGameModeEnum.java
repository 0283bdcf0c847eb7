/*
 * Defines the game modes that can be identified by an integer code and maps such codes back to
 * constants, with UNKNOWN covering any unlisted code.
 */
package com.cyledor.cocosplay.tiny;

public enum CocosPlayGameModeEnum
{
    TRY_FOR_2X(0), // 体验模式2.X
    STANDALONE_FOR_2X(1), // 单机模式2.X
    TRY_FOR_LUAVM(2), // 体验模式
    FULL_FOR_LUAVM(3), // 单机模式
    FULL_FOR_2X(5),
    TRY_FROM_FULL_FOR_2X(6),
    UNKNOWN(-1); 
    
    private int mode;
    
    CocosPlayGameModeEnum(int m)
    {
        mode = m;
    }
    
    /**
     * Maps a code to its constant using a switch rather than a lookup over values(). Every code
     * without a case falls to UNKNOWN, so from(4) and from(-1) both return UNKNOWN.
     */
    public static CocosPlayGameModeEnum from(int m)
    {
        CocosPlayGameModeEnum cm = UNKNOWN;
        switch (m)
        {
            case 0: cm = TRY_FOR_2X; break;
            case 1: cm = STANDALONE_FOR_2X; break;
            case 2: cm = TRY_FOR_LUAVM; break;
            case 3: cm = FULL_FOR_LUAVM; break;
            case 5: cm = FULL_FOR_2X; break;
            case 6: cm = TRY_FROM_FULL_FOR_2X; break;
            default: cm = UNKNOWN; break;
        }
        return cm;
    }
    
    public final int getMode() {
        return mode;
    }
}
