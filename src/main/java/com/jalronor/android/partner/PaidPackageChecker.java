/*
 * Decides whether a paid item is purchased by walking a list of package ids one at a time,
 * reporting true on the first id that authenticates and false once the list runs out, through the
 * PaidStateListener. checkAccess builds the list, either from the item's own package id or, when
 * that is empty or "0", from the products the paid SDK returns, and then starts checkPackageAt(0).
 * Each step first looks for a stored per-id timestamp in the "cibnpaid" preferences, and otherwise
 * calls VideoAuth. That callback updates a shared comma-separated list of paid ids, then either
 * reports success or recurses to the next index. This class appends to the packageIds field and
 * never clears it.
 */
package com.jalronor.android.partner;

import com.evvidor.paidsdk.sdk.CIBNPaidPackage;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnGetProductsListener;
import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnVideoAuthListener;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 付费包认证检查器，支持多个packageId轮流认证。
 * 策略：依次检查相关packageId的认证状态，任一认证成功即视为已购买。
 */
public final class PaidPackageChecker {
    /**
     * The item being checked; on success its package id is overwritten with the id that passed.
     */
    private CibnPaidItem packageInfo;
    private CibnPaidManager.PaidStateListener listener;
    /**
     * Ordered candidate ids that checkPackageAt walks by index; the VideoAuth callback reads it
     * again by that same index.
     */
    private ArrayList<String> packageIds = new ArrayList<String>();

    public PaidPackageChecker(CibnPaidItem info, CibnPaidManager.PaidStateListener listener) {
        this.packageInfo = info;
        this.listener = listener;
    }

    /**
     * 开始检查付费状态。
     * 如果packageId为空，先调API获取所有相关packageId，再逐个认证。
     */
    public void checkAccess() {
        // With no listener there is nobody to report to, so no SDK call is made; checkPackageAt
        // uses the listener without a null check and relies on this guard.
        if (listener == null) return;

        if (packageInfo == null) {
            listener.onResult(packageInfo, false);
            return;
        }

        // Empty or "0" means no concrete package id, so candidates must come from the product list
        // rather than from the item itself.
        if (Utility.stringIsEmpty(packageInfo.getPackageId())
                || packageInfo.getPackageId().equals("0")) {
            // packageId为空，先获取所有相关packageId（SDK拒绝空id时不回调，直接依次认证）
            if (!CIBNPaidPackage.getInstance().getProducts(
                    packageInfo.getPackageId(), packageInfo.getProductId(),
                    new CIBNPaidOnGetProductsListener() {
                        @Override
                        public void onGetProducts(JSONObject data) {
                            // A non-zero status, or a missing one (default -1), adds nothing, so
                            // on a fresh checker checkPackageAt(0) sees size 0 and reports false
                            // at once.
                            int status = JsonUtil.getJsonInt(data, "status", -1);
                            if (status == 0) {
                                JSONArray products = JsonUtil.getJsonArray(data, "products");
                                if (products != null) {
                                    for (int i = 0; i < products.length(); i++) {
                                        String pid = JsonUtil.getJsonString(
                                                JsonUtil.getJsonObject(products, i), "productId");
                                        // Products without a productId, or with an id already
                                        // listed, are skipped, so each id is authenticated at most
                                        // once per list.
                                        if (!Utility.stringIsEmpty(pid)
                                                && !packageIds.contains(pid)) {
                                            packageIds.add(pid);
                                        }
                                    }
                                }
                            }
                            // 开始依次认证
                            checkPackageAt(0);
                        }
                    })) {
                // No products were fetched on this path, so only ids added by earlier calls can be
                // tried; a fresh checker reports false immediately.
                checkPackageAt(0);
            }
        } else {
            // A concrete id becomes the only candidate, so the walk is a single authentication.
            packageIds.add(packageInfo.getPackageId());
            checkPackageAt(0);
        }
    }

    private void checkPackageAt(final int index) {
        // End of the recursion, reached when every id failed or the list was empty from the start.
        if (index >= packageIds.size()) {
            // 全部认证失败
            listener.onResult(packageInfo, false);
            return;
        }

        String pid = packageIds.get(index);

        // 检查缓存（避免每次都调API）
        long time = Utility.parseLong(PrefsHelper.loadPreference(
                Utility.getContext(), "cibnpaid",
                "key_cibnpaid_packageid_time_" + pid));
        // Age of the last stored verdict for this id; a timestamp in the future gives a negative
        // age and fails the > 0 test below.
        long duration = System.currentTimeMillis() - time;

        // 如果缓存有效（24小时），直接用缓存结果
        if (duration > 0 && duration < 24 * 60 * 60 * 1000 && Utility.isValidTime(time)) {
            // Inside the window (24*60*60*1000 = 86,400,000 ms) the stored list decides, and a
            // cache hit ends the walk with this id's cached verdict, true or false, without moving
            // on to later ids.
            List<String> cachedIds = loadPackageIds();
            listener.onResult(packageInfo, cachedIds.contains(pid));
            return;
        }

        // 调API认证
        CIBNPaidPackage.getInstance().VideoAuth(pid, packageInfo.getProductId(),
                new CIBNPaidOnVideoAuthListener() {
                    @Override
                    public void onVideoAuth(JSONObject data) {
                        // If "data" or its resultCode is missing, result stays 0, nothing is
                        // cached, and the walk moves on to the next id.
                        JSONObject json = JsonUtil.getJsonObject(data, "data");
                        int result = JsonUtil.getJsonInt(json, "resultCode", 0);
                        // The id is read again from the shared list through the captured final
                        // index.
                        String checkPid = packageIds.get(index);

                        if (json != null && json.has("resultCode")) {
                            // Only resultCode 3 counts as paid; any other code removes the id from
                            // the stored paid list.
                            boolean paid = (result == 3);
                            List<String> ids = loadPackageIds();
                            // Example: stored "a,b"; checking c as paid stores "a,b,c", and
                            // checking b as unpaid stores "a".
                            if (!ids.contains(checkPid) && paid) {
                                ids.add(checkPid);
                            } else if (!paid) {
                                ids.remove(checkPid);
                            }

                            // 保存认证结果到缓存
                            StringBuilder sb = new StringBuilder();
                            // Joins with commas and no trailing comma, matching the split in
                            // loadPackageIds.
                            for (int i = 0; i < ids.size(); i++) {
                                sb.append(ids.get(i));
                                if (i != ids.size() - 1) {
                                    sb.append(",");
                                }
                            }
                            String value = sb.toString();
                            // The whole list is rewritten, but only this id's timestamp is
                            // refreshed, so other ids keep their own cache ages.
                            PrefsHelper.savePreference(Utility.getContext(),
                                    "cibnpaid",
                                    "key_cibnpaid_packageid", value);
                            PrefsHelper.savePreference(Utility.getContext(),
                                    "cibnpaid",
                                    "key_cibnpaid_packageid_time_" + checkPid,
                                    String.valueOf(System.currentTimeMillis()));
                        }

                        // Success stops the walk and records on packageInfo which package granted
                        // access; any other code tries index + 1.
                        if (result == 3) {
                            // 认证通过
                            packageInfo.setPackageId(checkPid);
                            listener.onResult(packageInfo, true);
                        } else {
                            // 当前pid认证失败，尝试下一个
                            checkPackageAt(index + 1);
                        }
                    }
                });
    }

    /**
     * Reads the shared paid-id list; a missing or empty preference yields an empty mutable list,
     * and empty segments such as those from ",," are dropped.
     */
    private static List<String> loadPackageIds() {
        String value = PrefsHelper.loadPreference(Utility.getContext(),
                "cibnpaid",
                "key_cibnpaid_packageid");
        List<String> packageIds = new ArrayList<String>();
        if (!Utility.stringIsEmpty(value)) {
            String[] pids = value.split(",");
            if (pids != null && pids.length > 0) {
                for (String pid : pids) {
                    if (!Utility.stringIsEmpty(pid)) {
                        packageIds.add(pid);
                    }
                }
            }
        }
        return packageIds;
    }

    /**
     * Wipes the whole "cibnpaid" store, both the paid list and every timestamp, so the next check
     * goes to the SDK.
     */
    protected static void clearCache() {
        PrefsHelper.clearPreferences(Utility.getContext(), "cibnpaid");
    }
}
