/*
 * Works around per-call log length limits by splitting a message into pieces of at most 900
 * characters. Each piece is logged in order under the same tag at the YLog level named by the
 * method. The five methods are identical apart from that level.
 */
package com.yunos.tv.common.utils;

import com.yunos.tv.common.common.YLog;

/**
 * 输出长日志扩展
 */
public class LongLog {

    private static final int MAX_LENGTH = 900;

    public static void d(String tag, String msg){
        if(null == msg){
            return ;
        }
        int i;
        int urlLength = msg.length();
        // The loop runs only while more than MAX_LENGTH characters remain, so the final call gets
        // 1 to 900 characters; e.g. 2000 characters log as 0-900, 900-1800, then 1800-2000. An
        // empty message logs once as "", and null logs nothing.
        for(i=0; i<urlLength-MAX_LENGTH; i+=MAX_LENGTH){
            String temp1 = msg.substring(i, i+MAX_LENGTH);
            YLog.d(tag, temp1);
        }
        YLog.d(tag, msg.substring(i));
    }

    /**
     * Same chunking as d, at verbose level.
     */
    public static void v(String tag, String msg){
        if(null == msg){
            return ;
        }
        int i;
        int urlLength = msg.length();
        for(i=0; i<urlLength-MAX_LENGTH; i+=MAX_LENGTH){
            String temp1 = msg.substring(i, i+MAX_LENGTH);
            YLog.v(tag, temp1);
        }
        YLog.v(tag, msg.substring(i));
    }

    public static void i(String tag, String msg){
        if(null == msg){
            return ;
        }
        int i;
        int urlLength = msg.length();
        for(i=0; i<urlLength-MAX_LENGTH; i+=MAX_LENGTH){
            String temp1 = msg.substring(i, i+MAX_LENGTH);
            YLog.i(tag, temp1);
        }
        YLog.i(tag, msg.substring(i));
    }

    /**
     * Same chunking as d, at warning level.
     */
    public static void w(String tag, String msg){
        if(null == msg){
            return ;
        }
        int i;
        int urlLength = msg.length();
        for(i=0; i<urlLength-MAX_LENGTH; i+=MAX_LENGTH){
            String temp1 = msg.substring(i, i+MAX_LENGTH);
            YLog.w(tag, temp1);
        }
        YLog.w(tag, msg.substring(i));
    }

    public static void e(String tag, String msg){
        if(null == msg){
            return ;
        }
        int i;
        int urlLength = msg.length();
        for(i=0; i<urlLength-MAX_LENGTH; i+=MAX_LENGTH){
            String temp1 = msg.substring(i, i+MAX_LENGTH);
            YLog.e(tag, temp1);
        }
        YLog.e(tag, msg.substring(i));
    }
}
