package com.belnovio.dataplugin;

public interface DataHandler {
	public Object invoke(Object[] params);
}
