/*
 * Plain record of one payment entry: date, name and price strings.
 */
package com.jalronor.android.model;

public class PayHistory
{
  public String date;
  public String name;
  public String price;
}
