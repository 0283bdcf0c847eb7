/*
 * Empty base class extended by CibnPaidManager; it declares no members.
 */
package com.jalronor.android.partner;

public class PartnerBase {
}
