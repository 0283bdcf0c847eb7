package com.ixraren.player.menu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a player menu: a name to find it by, a title to show, an optional icon resource and
 * an object the menu's owner attaches (kept in this process only; a parcel carries name, title and
 * icon).
 */
public class MenuItem implements Parcelable {

	public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {

		@Override
		public MenuItem createFromParcel(Parcel source) {
			return new MenuItem(source);
		}

		@Override
		public MenuItem[] newArray(int size) {
			return new MenuItem[size];
		}
	};

	public String name;
	public String title;
	public int icon;
	public Object object;

	public MenuItem(Parcel source) {
		name = source.readString();
		title = source.readString();
		icon = source.readInt();
	}

	public MenuItem(String name, String title, Object object) {
		this.name = name;
		this.title = title;
		this.object = object;
	}

	public MenuItem(String name, String title) {
		this(name, title, null);
	}

	public MenuItem(String name) {
		this(name, name, null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(title);
		dest.writeInt(icon);
	}

	@Override
	public String toString() {
		return title;
	}
}
