/*
 * Holds two shared separator strings that stay null until assigned.
 */
package com.ixraren.epg.utils;

public final class ConstantsCn {
    public static String separator_1;
    public static String separator_2;
}
