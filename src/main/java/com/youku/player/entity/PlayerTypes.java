/*
 * Holds one int code per stream format: flvhd, hd, hd2, hd3 and h265. The no-arg constructor sets
 * all five to 0, and the other sets all five to the same code. toString prints each name with its
 * value.
 */
package com.youku.player.entity;

public class PlayerTypes {
    public int flvhd;
    public int hd;
    public int hd2;
    public int hd3;
    public int h265;
    
    public static final String TAG = PlayerTypes.class.getSimpleName();
    
    public PlayerTypes(){
        this.flvhd = 0;
        this.hd = 0;
        this.hd2 = 0;
        this.hd3 = 0;
        this.h265 = 0;
    }

    public PlayerTypes(int code){
        this.flvhd = code;
        this.hd  = code;
        this.hd2 = code;
        this.hd3 = code;
        this.h265 = code;
        
    }
    
    @Override
    public String toString(){
        
        return " flvhd : " + this.flvhd +
               " ,hd : " + this.hd +
               " ,hd2 : " + this.hd2 +
               " ,hd3 : " + this.hd3 +
               " ,h265 : " + this.h265;
               
        
    }
}
