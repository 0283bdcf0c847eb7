package com.letv.pp.service;

/**
 * Stand-in for the Letv CDE service (com.letv.pp.service, a native library that is not part of
 * this program): initLink stays below 0, as the native link never comes up.
 */
public class CdeService {
	public static int initLink = -1;
}
