/*
 * Stand-in for the iFLYTEK voiceads native-ad SDK's load callback
 * (com.iflytek.voiceads.IFLYNativeListener), which is not part of this program.
 */
package com.iflytek.voiceads;

import java.util.List;

public interface IFLYNativeListener {
	public void onADLoaded(List list);

	public void onAdFailed(AdError error);

	public void onCancel();

	public void onConfirm();
}
