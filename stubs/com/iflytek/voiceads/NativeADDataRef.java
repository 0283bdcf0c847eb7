/*
 * Stand-in for the iFLYTEK voiceads SDK's loaded native ad (com.iflytek.voiceads.NativeADDataRef),
 * which is not part of this program. The stand-in loader never delivers one.
 */
package com.iflytek.voiceads;

import android.view.View;

public interface NativeADDataRef {
	public String getImage();

	public String getAdSourceMark();

	public boolean onExposured(View view);

	public boolean onClicked(View view);
}
