/*
 * Describes a saved shortcut to a network share (a title, a resource string, a type code, a child
 * count and a JSON object of extra data) and stores lists of them in the ShotCut database table.
 * Objects move between components either as a Parcelable or through Java serialization, where the
 * JSON object travels as its string form. Each static method gets the database from
 * BaseContentProvider.Default, runs its statements and closes it, and does nothing when the
 * provider or the database is unavailable. parserFromDatabase turns one query row back into an
 * object.
 */
package com.belnovio.android.net.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetShareShotcut implements Parcelable, Serializable
{
	private static final long serialVersionUID = -2648157815438874673L;

	public static final int SHORTCUT_TYPE_UNKNOWN = -1;
	public static final int SHORTCUT_TYPE_UPNP_DEVICE = 0;
	public static final int SHORTCUT_TYPE_UPNP_DEVICE_CONTENT = 1;
	public static final int SHORTCUT_TYPE_SAMBA = 3;

	public static final String kShotcutCreatorName = "SC_CREATOR";
	
	public static interface ShotCutCreator<T>{
		abstract T createFromShotcut(NetShareShotcut shotcut);
	}
	
	/* 
	 * An object implementing the Parcelable interface must also have a 
	 * static field called CREATOR, which is an object implementing the 
	 * Parcelable.Creator interface.  
	 */
     public static final Parcelable.Creator<NetShareShotcut> CREATOR = new Parcelable.Creator<NetShareShotcut>() 
	 {         
		 public final NetShareShotcut createFromParcel(Parcel in) 
		 {             
			return new NetShareShotcut(in);         
		 }          
		 public final NetShareShotcut[] newArray(int size) 
		 {             
			return new NetShareShotcut[size];         
		 }     
	 };

	/**
	 * Stays -1 unless loaded from a row's Id column; equals compares by id alone only when both
	 * ids are non-negative.
	 */
	private int id = -1;
	private boolean isCheckValid = true;
	private String title = null;
	private String resource = null;
	private int shortCutType = SHORTCUT_TYPE_UNKNOWN;
	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it as a
	 * string instead.
	 */
	private transient JSONObject extraInfo = new JSONObject();
	private int childCount = 0;
     
 	public boolean isCheckValid(){
		return isCheckValid;
	}
	public void setCheckValid(boolean isCheckValid){
		this.isCheckValid = isCheckValid;
	}
	public int getChildCount(){
		return childCount;
	}
	public void setChildCount(int childCount){
		this.childCount = childCount;
	}
	/**
	 * The title is stored as given and decoded only here; equals, the parcel and the database all
	 * use the raw stored value.
	 */
	public String getTitle()
	{
		return Utility.decode(title);
	}
	public void setTitle(String title){
		this.title = title;
	}
	public String getResource(){
		return resource;
	}
	public void setResource(String resource){
		this.resource = resource;
	}
	public int getShortCutType(){
		return shortCutType;
	}
	public void setShortCutType(int shortCutType){
		this.shortCutType = shortCutType;
	}
	public JSONObject getExtraInfo(){
		return extraInfo;
	}
	public void setExtraInfo(JSONObject extraInfo){
		this.extraInfo = extraInfo;
	}

	public NetShareShotcut(){}

	 /**
	  * Two loaded shortcuts with ids 3 and 3 are equal whatever their titles; if either id is -1,
	  * title and type are compared, plus resource when both resources are non-null.
	  */
	 @Override
	 public boolean equals(Object object){
		if(!(object instanceof NetShareShotcut)) return false;
		boolean ret = true;
		NetShareShotcut newShotcut = (NetShareShotcut)object;

		if((id >= 0 && newShotcut.id >= 0)) {
			ret = id == newShotcut.id;
			return ret;
		}

		if(newShotcut.resource == null || resource == null) {
			ret = (newShotcut.title.equals(title) && newShotcut.shortCutType == shortCutType);
			return ret;
		}
		
		ret = (newShotcut.title.equals(title) && newShotcut.resource.equals(resource) && newShotcut.shortCutType == shortCutType);
		return ret;
	 }

	 public int describeContents() 
	 {
		return 0;
	 }

  	/**
  	 * The order must match the Parcel constructor. id, isCheckValid and childCount are not
  	 * written, so a parceled copy has id -1, validity true and zero children.
  	 */
  	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeString(title);
		out.writeString(resource);
		out.writeInt(shortCutType);
		out.writeString(extraInfo.toString());
	}
  	
  	private NetShareShotcut(Parcel in) 
  	{    
    		title = in.readString();
    		resource = in.readString();
    		shortCutType = in.readInt();
    		try
	    	{
	    		// If parsing fails, extraInfo keeps the empty object from its field initializer.
	    		extraInfo = new JSONObject(in.readString());
	    	}
	    	catch (JSONException e)
	    	{
	    		e.printStackTrace();
	    	}
  	}

	/**
	 * defaultWriteObject writes the non-transient fields, then the extra data follows as a string,
	 * or null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		out.writeObject(extraInfo == null ? null : extraInfo.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		String extra = (String) in.readObject();
		// Deserialization skips the field initializer, so a null string leaves extraInfo null; a
		// parse failure keeps the empty object set on the next line.
		if (extra == null) return;
		extraInfo = new JSONObject();
		try {
			extraInfo = new JSONObject(extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAll()
	{
		if(BaseContentProvider.Default == null) return;
		DBApi db = BaseContentProvider.Default.getDB();
		if (db == null) return;
		else{	
			db.executeNonQuery("delete from ShotCut");
			db.close();
		}
	}
  
	/**
	 * With no rows returned, every given shortcut is inserted. Otherwise each given shortcut
	 * rewrites the row of its title with its values.
	 */
	public static void addToDB(List<NetShareShotcut> shotcuts)
	{
		if(BaseContentProvider.Default == null) return;
		DBApi db = BaseContentProvider.Default.getDB();
		if (db == null) return;
		else {
			// Only the row count picks the branch: with no rows every shortcut is inserted, and
			// flushToDB calls deleteAll first, so it always takes this branch.
			ArrayList<HashMap<String, Object>> result = db.query("select * from ShotCut");
			if(result.size() == 0){
				for(NetShareShotcut shotcut : shotcuts){
					db.executeNonQuery("insert into ShotCut (Title, Resource, Type, Extra, Child) values (?,?,?,?,?)",
							new Object[]{shotcut.title, shotcut.resource, shotcut.shortCutType, shotcut.extraInfo.toString(),shotcut.childCount});
				}
			}
			else{
				// A title with no matching row changes nothing here.
				for(NetShareShotcut shotcut : shotcuts){
					db.executeNonQuery("update ShotCut set Resource=?, Type=?, Extra=?, Child=? where Title=?",
							new Object[]{shotcut.resource, shotcut.shortCutType, shotcut.extraInfo.toString(), shotcut.childCount, shotcut.title});
				}
			}
			db.close();
		}
	}
	
	/**
	 * Returns an empty list when the database is unavailable; the database is closed before the
	 * rows are parsed.
	 */
	public static List<NetShareShotcut> getAllShotcut()
	{
		List<NetShareShotcut> allShotcuts = new ArrayList<NetShareShotcut>();
		if(BaseContentProvider.Default == null) return allShotcuts;
		DBApi db = BaseContentProvider.Default.getDB();
		if (db == null) return allShotcuts;
		else {
			ArrayList<HashMap<String, Object>> result = db.query("select * from ShotCut");
			db.close();
			for(HashMap<String, Object> each : result){
				allShotcuts.add(parserFromDatabase(each));
			}
			return allShotcuts;
		}
	}	

	
	public static void deleteFromDB(NetShareShotcut shotcut){
		if(BaseContentProvider.Default == null)  return;
		DBApi db = BaseContentProvider.Default.getDB();
		if (db == null) return;
		else {
			// A row is deleted only when title, resource and type all match.
			db.executeNonQuery("delete from ShotCut where Title=? and Resource=? and Type=?",
				new Object[]{shotcut.title, shotcut.resource, shotcut.shortCutType});
			db.close();
		}
	}

	/**
	 * Columns missing from the row leave the constructor defaults, so id stays -1 without an Id
	 * column.
	 */
	private static NetShareShotcut parserFromDatabase(HashMap<String, Object> dataInfo)
	{
		NetShareShotcut shotcut = new NetShareShotcut();
		if(dataInfo.containsKey("Id")){
			shotcut.id = Utility.parseInt(dataInfo.get("Id"));
		}
		if(dataInfo.containsKey("Title")) {
			String title = (String) dataInfo.get("Title");
			shotcut.title = title;
		}
		
		if(dataInfo.containsKey("Resource")) {
			String resource = (String) dataInfo.get("Resource");
			shotcut.resource = resource;
		}
			
		if(dataInfo.containsKey("Type")) {
			shotcut.shortCutType = Utility.parseInt(dataInfo.get("Type"));
		}

		if(dataInfo.containsKey("Child")) {
			shotcut.childCount = Utility.parseInt(dataInfo.get("Child"));
		}

		if(dataInfo.containsKey("Extra")){
			String extra = (String) dataInfo.get("Extra");

			try {
				shotcut.extraInfo = new JSONObject(extra);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return shotcut;
	}
}
