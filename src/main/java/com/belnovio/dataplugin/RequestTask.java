/*
 * Background job that sends the built URL as a GET, discarding the result and any error.
 */
package com.belnovio.dataplugin;

final class RequestTask implements Runnable{
	final StringBuilder builder;
	
	RequestTask(StringBuilder b){
		builder = b;
	}
	
	

	@Override
	public final void run() {
		try {
			HttpSender.sendRequest(builder.toString(), null);
		} catch (Exception e) {
			
		}
	}
}
