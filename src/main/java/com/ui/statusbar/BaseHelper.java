/*
 * Declares an empty base class that SmartBarCheck extends; it adds no members.
 */
package com.ui.statusbar;

public class BaseHelper {

}
