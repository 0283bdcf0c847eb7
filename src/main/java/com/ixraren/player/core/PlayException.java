/*
 * Runtime error for playback that carries a class string, an integer code and a message. It is
 * built either from those three parts or from one "clazz:extra:msg" text. In both cases the parent
 * message is that text prefixed with "PlayException:".
 */
package com.ixraren.player.core;

/**
 * @class PlayException
 * 
 * 播放异常。播放过程抛出的异常
 */
public class PlayException extends RuntimeException
{
    private static final long serialVersionUID = -2762421852985551641L;

    private String mClazz;
    private int mExtra;
    private String mMsg;
    
    public PlayException(String clazz, int extra)
    {
        // Passes an empty message, so message() returns "" rather than null for this form.
        this(clazz, extra, "");
    }

    public PlayException(String text)
    {
        super("PlayException:" + text);
        
        // The limit of 3 keeps extra colons in the message: "net:404:a:b" gives clazz "net", extra
        // 404, msg "a:b". Text with no colon leaves extra at 0 and msg null. A non-numeric second
        // field makes parseInt throw NumberFormatException.
        String[] info = text.split(":", 3);
        if (info.length > 0) {
            mClazz = info[0];
        }
        if (info.length > 1) {
            mExtra = Integer.parseInt(info[1]);
        }
        if (info.length > 2) {
            mMsg = info[2];
        }
    }
    
    public PlayException(String clazz, int extra, String msg)
    {
        super("PlayException:" + clazz + ":" + extra + ":" + msg);
        
        mClazz = clazz;
        mExtra = extra;
        mMsg = msg;
    }

    public String clazz()
    {
        return mClazz;
    }
    
    public int extra()
    {
        return mExtra;
    }
    
    public String message()
    {
        return mMsg;
    }
}
