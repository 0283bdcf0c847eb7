package com.jalronor.android.partner;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A CIBN paid item, identified by its package, product and episode ids.
 */
public final class CibnPaidItem extends PaidItem {
	/**
	 * Starts unpaid and changes only through setPaid or updateFrom.
	 */
	private boolean paid = false;
	/**
	 * Starts true, so buildPlayUrl emits preview=1 until setPreview(false) is called.
	 */
	private boolean preview = true;
	private String packageId;
	private String productId;
	private String episodeId;
	/**
	 * Holds the caller's map reference as given, or the JsonUtil.toMap result for the JSON
	 * constructor.
	 */
	private Map<String, String> extras;
	/**
	 * Stays null for items built from ids or from a null JSON object.
	 */
	private String rawJson = null;

	public CibnPaidItem(String packageId, String productId, String episodeId,
			Map<String, String> extras) {
		super();
		this.packageId = Utility.checkNullString(packageId);
		this.productId = Utility.checkNullString(productId);
		this.episodeId = Utility.checkNullString(episodeId);
		this.extras = extras;
	}

	/**
	 * Reads the "packageId", "productId" and "episodeId" keys; the same object also feeds extras
	 * and, when non-null, rawJson.
	 */
	public CibnPaidItem(JSONObject json) {
		super();
		this.packageId = Utility.checkNullString(JsonUtil.getJsonString(json,
				"packageId"));
		this.productId = Utility.checkNullString(JsonUtil.getJsonString(json,
				"productId"));
		this.episodeId = Utility.checkNullString(JsonUtil.getJsonString(json,
				"episodeId"));
		this.extras = JsonUtil.toMap(json);
		if (json != null) {
			rawJson = json.toString();
		}
	}

	/**
	 * True if at least one id is non-empty, e.g. ids ("", "42", "") give true.
	 */
	public final boolean hasAnyId() {
		return (!Utility.stringIsEmpty(packageId)
				|| !Utility.stringIsEmpty(productId) || !Utility
				.stringIsEmpty(episodeId));
	}

	@Override
	public final boolean isPaid() {
		return paid;
	}

	public final void setPaid(boolean paid) {
		this.paid = paid;
	}

	public final String getPackageId() {
		return packageId;
	}

	/**
	 * Stores the value as given, without the checkNullString pass the constructors apply.
	 */
	public final void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public final String getProductId() {
		return productId;
	}

	public final String getEpisodeId() {
		return episodeId;
	}

	public final Map<String, String> getExtras() {
		return extras;
	}

	/**
	 * <p/>
	 * Builds a moli://cibn.paid uri describing this item.
	 * 
	 * @param vid
	 *            the video id appended to the uri
	 * @return a moli:// schemed uri that represents this item
	 */
	public final String buildPlayUrl(int vid) {
		StringBuilder url = new StringBuilder();
		url.append(String.format("moli://cibn.paid/?packageId=%s&productId=%s&episodeId=%s&paid=%d&preview=%d&vid=%d",
				packageId,productId,episodeId,paid?1:0,preview?1:0,vid));
		return url.toString();
	}

	@Override
	public final String getRawJson() {
		return rawJson;
	}

	@Override
	public final boolean equals(Object o) {
		// Only another CibnPaidItem with the same productId matches; when this productId is empty,
		// the result is false for every object, itself included.
		if (o == null || !(o instanceof CibnPaidItem)) {
			return false;
		} else {
			return (!Utility.stringIsEmpty(productId)) ? productId
					.equals(((CibnPaidItem) o).productId) : false;
		}
	}

	@Override
	public final int hashCode() {
		// Hashes productId only, matching the single field equals compares.
		return productId == null ? 0 : productId.hashCode();
	}

	public final Map<String, String> toTrackingMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CibnProgramId", productId);
		map.put("CibnPackageId", packageId);
		map.put("CibnEpisodeId", episodeId);
		// The user id is read from the manager singleton at call time, so it reflects the latest
		// registration.
		map.put("CibnUserId", CibnPaidManager.getInstance().getCibnUserId());
		map.put("paid", paid ? "1" : "0");
		return map;
	}

	@Override
	public final boolean updateFrom(PaidItem other) {
		// Copies only the paid flag, and only when equals holds; a different or empty productId
		// leaves this item unchanged and returns false.
		if (equals(other)) {
			this.paid = other.isPaid();
			return true;
		}
		return false;
	}

	public final void setPreview(boolean preview) {
		this.preview = preview;
	}

	public final boolean isPreview() {
		return preview;
	}
}
