/*
 * Video definition levels, each with a fixed integer code from 0 (none) through 3; getValue
 * returns that code.
 */
package com.evvidor.paidsdk.model;

public enum VideoDefinitionType{
	 VideoDefinition_None(0) ,
     VideoDefinition_SD(1) ,
     VideoDefinition_HD(2) ,
     VideoDefinition_HD2(3) ;
      
      private int _value ;
      
      private VideoDefinitionType(int value){
    	  this._value = value ;
      }
      public final int getValue(){
    	  return _value ;
      }
  }
