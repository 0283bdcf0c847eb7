package com.cyledor.cocosplay.tiny;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the CocosPlay game SDK's Parcelable.Creator of SwitchInfo.SwitchValue.
 */
final class SwitchValueCreator implements Parcelable.Creator<SwitchInfo.SwitchValue>
{
	@Override
	public SwitchInfo.SwitchValue createFromParcel(Parcel source)
	{
		return new SwitchInfo.SwitchValue(source);
	}

	@Override
	public SwitchInfo.SwitchValue[] newArray(int size)
	{
		return new SwitchInfo.SwitchValue[size];
	}
}
