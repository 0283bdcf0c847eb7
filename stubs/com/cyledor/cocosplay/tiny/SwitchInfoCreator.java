package com.cyledor.cocosplay.tiny;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the CocosPlay game SDK's Parcelable.Creator of SwitchInfo.
 */
final class SwitchInfoCreator implements Parcelable.Creator<SwitchInfo>
{
	@Override
	public SwitchInfo createFromParcel(Parcel source)
	{
		return new SwitchInfo(source);
	}

	@Override
	public SwitchInfo[] newArray(int size)
	{
		return new SwitchInfo[size];
	}
}
