/*
 * Decoder choice mapped to a fixed integer code: system decoding is 0 and native decoding is 1.
 */
package com.evvidor.paidsdk.model;

public  enum VideoDecodeType {
    
   SystemDecode(0) ,
	
   NativeDecode(1) ;
    
    private int _value;
	private VideoDecodeType(int value){
		 this._value = value ;
	}
	
	public final int getValue(){
		return _value ;
	}
}
