/*
 * Serializable holder of the activation response's isbind flag; toString prints it as
 * isbind=value.
 */
package com.ixraren.epg.passport;

import java.io.Serializable;

public class ActivateObj implements Serializable{
	
	private static final long serialVersionUID = 880315575576087963L;	
	public int isbind;
	
	@Override
	public String toString() {		
		return "isbind="+isbind;
	}

}
