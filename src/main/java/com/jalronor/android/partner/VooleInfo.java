/*
 * Holds Voole identifiers and a token as a PaidItem that always reports unpaid, has no raw JSON
 * and rejects every update.
 */
package com.jalronor.android.partner;

import java.util.HashMap;
import java.util.Map;

public final class VooleInfo extends PaidItem {
    private String mid;
    private String fid;
    private String sid;
    private String token;

    public final String getToken() {
        return token;
    }

    @Override
    public final boolean isPaid() {
        return false;
    }

    @Override
    public final String getRawJson() {
        return null;
    }

    /**
     * Puts the three identifiers under fixed keys and always sets paid to "0", matching isPaid.
     * Unset fields appear as null values.
     */
    public final Map<String, String> toMap() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("VooleMid", mid);
        m.put("VooleSid", sid);
        m.put("VooleFid", fid);
        m.put("paid", "0");
        return m;
    }

    @Override
    public final boolean updateFrom(PaidItem info) {
        return false;
    }
}
