/*
 * Holds one user message, with its id, title, description, date, read state and a Bundle
 * describing its action, and stores messages in the UserMessage table of main.db. The constructors
 * build a message from explicit values, a Bundle or a database row map, using the keys Id, Title,
 * Desc, Date, State and Behavior, which match the table's columns. The action is kept as a Bundle
 * in memory and converted to and from a JSON string by OperationDispatcher. Each static database
 * method opens main.db, runs one statement and closes it, doing nothing when the database cannot
 * be opened.
 */
package com.jalronor.android.model;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.OperationDispatcher;
import com.jalronor.android.database.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserMessage {
	public enum MessageState
	{
		UNREAD,
		READ,
	}
	private int msgId;
	private String title;
	private String desc;
	private long date;
	private Bundle msgBehavior;
	private MessageState msgState;
	
	public UserMessage(int msgId, String title, String desc, String msgBehavior, MessageState msgState, long date)
	{
		this.msgId = msgId;
		this.title = title;
		this.desc = desc;
		// The stored string form of the action is turned back into a Bundle here.
		this.msgBehavior = OperationDispatcher.stringToBundle(msgBehavior);
		this.msgState = msgState;
		this.date = date;
	}
	
	public UserMessage(int msgId, String title, String desc, String msgBehavior, String msgState, long date)
	{
		// The state name must match a constant exactly. For example, valueOf accepts "READ" but
		// throws on "read" or null.
		this(msgId, title, desc, msgBehavior, MessageState.valueOf(msgState), date);
	}
	
	public UserMessage(Bundle b)
	{
		this.msgId = b.getInt("Id");
		this.title = b.getString("Title");
		this.desc = b.getString("Desc");
		this.date = b.getLong("Date");
		this.msgState = MessageState.valueOf(b.getString("State"));
		this.msgBehavior = b.getBundle("Behavior");
	}
	
	/**
	 * Only Id is read unconditionally. Missing keys keep field defaults, so a row without State
	 * leaves msgState null.
	 */
	public UserMessage(Map<String, Object> m)
	{
		this.msgId = Utility.parseInt(m.get("Id"));
		if (m.containsKey("Title"))
			this.title = m.get("Title").toString();
		if (m.containsKey("Desc"))
			this.desc = m.get("Desc").toString();
		if (m.containsKey("Date"))
			this.date = Utility.parseLong(m.get("Date"));
		if (m.containsKey("State"))
			this.msgState = MessageState.valueOf(m.get("State").toString());
		if (m.containsKey("Behavior"))
			this.msgBehavior = OperationDispatcher.stringToBundle(m.get("Behavior").toString());
	}
	
	public int getMsgId()
	{
		return msgId;
	}
	
	public void setMsgId(int msgId)
	{
		this.msgId = msgId;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getDesc()
	{
		return desc;
	}
	
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	
	public long getDate()
	{
		return date;
	}
	
	public void setDate(long date)
	{
		this.date = date;
	}
	
	public MessageState getMsgState()
	{
		return this.msgState;
	}
	
	public void setMsgState(MessageState msgState)
	{
		this.msgState = msgState;
	}
	
	public void setMsgState(String str)
	{
		this.msgState = MessageState.valueOf(str);
	}
	
	public Bundle getMsgBehavior()
	{
		return msgBehavior;
	}
	
	public void setMsgBehavior(Bundle behavior)
	{
		msgBehavior = behavior;
	}
	
	@SuppressLint("DefaultLocale")
	public static void saveUserMessageToDB(UserMessage userMessage)
	{
		LocalDatabase db = LocalDatabase.openNamed("main.db");
		if(db != null)
		{
			// Single quotes are doubled so the text fits inside SQL string literals, for example
			// it's becomes it''s.
			String title = Utility.stringIsEmpty(userMessage.title) ? "" : userMessage.title.replace("'", "''");
			String desc = Utility.stringIsEmpty(userMessage.desc) ? "" : userMessage.desc.replace("'", "''");
			String behavior = OperationDispatcher.bundleToJsonString(userMessage.msgBehavior);
			behavior = Utility.stringIsEmpty(behavior) ? "" : behavior.replace("'", "''");
			// The message's own id and date are not written: the stored Date is the time of
			// saving. msgState must be non-null, since name() is called on it.
			db.executeNonQuery(String.format("insert into UserMessage(Title,Desc,Date,State,Behavior) values('%1$s','%2$s',%3$d,'%4$s','%5$s')", title, desc, System.currentTimeMillis(), userMessage.msgState.name(), behavior));
			db.close();
		}
	}
	
	public static UserMessage obtainLastUserMessageFromDb()
	{
		UserMessage userMessage = null;
		LocalDatabase db = LocalDatabase.openNamed("main.db");
		if(db != null)
		{
			// Picks the row with the highest Id.
			ArrayList<HashMap<String, Object>> messages = db.query(String.format("select * from UserMessage order by Id DESC limit 1"));
			db.close();
			if(!(messages == null || messages.size() == 0))
			{
				HashMap<String, Object> h = messages.get(0);
				userMessage = new UserMessage(h);
			}
		}
		return userMessage;
	}
	
	public static UserMessage obtainUserMessageFromDb(int msgId)
	{
		// Negative ids return null without opening the database.
		if(msgId < 0)
			return null;
		UserMessage userMessage = null;
		LocalDatabase db = LocalDatabase.openNamed("main.db");
		if(db != null)
		{
			ArrayList<HashMap<String, Object>> messages = db.query(String.format("select * from UserMessage where Id=%d", msgId));
			db.close();
			if(!(messages == null || messages.size() == 0))
			{
				HashMap<String, Object> h = messages.get(0);
				userMessage = new UserMessage(h);
			}
		}
		return userMessage;
	}
	
	@SuppressLint("DefaultLocale")
	public static void changedUserMessageState(int msgId, MessageState state)
	{
		// Negative ids are ignored without opening the database.
		if(msgId < 0)
			return;
		LocalDatabase db = LocalDatabase.openNamed("main.db");
		if(db != null)
		{
			db.executeNonQuery(String.format("update UserMessage set State='%1$s' where Id=%2$d", state.name(), msgId));
			db.close();
		}
	}
	
	public static ArrayList<UserMessage> ObtainAllUserMessageFromDb()
	{
		// Stays null, not an empty list, when there are no rows or the database cannot be opened.
		ArrayList<UserMessage> msgLists = null;
		LocalDatabase db = LocalDatabase.openNamed("main.db");
		if(db != null)
		{
			ArrayList<HashMap<String, Object>> messages = db.query(String.format("select * from UserMessage"));
			db.close();
			if(!(messages == null || messages.size() == 0))
			{
				msgLists = new ArrayList<UserMessage>();
				for(HashMap<String, Object> h : messages)
				{
					UserMessage userMessage = new UserMessage(h);
					msgLists.add(userMessage);
				}
			}
		}
		return msgLists;
	}
	
	public static int getUnReadMessageCounts()
	{
		int counts = 0;
		LocalDatabase db = LocalDatabase.openNamed("main.db");
		if(db != null)
		{
			// Counts rows whose State holds the UNREAD name and reads the count under the alias
			// UnreadMsgCount. Returns 0 when the database cannot be opened.
			ArrayList<HashMap<String, Object>> messages = db.query(String.format("select count(Id) as UnreadMsgCount from UserMessage where State = '%s'", MessageState.UNREAD.name()));
			db.close();
			if(!(messages == null || messages.size() == 0))
			{
				counts = Utility.parseInt(messages.get(0).get("UnreadMsgCount"));
			}
		}
		return counts;
	}
}
