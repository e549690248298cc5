/*
 * Model of one power-saving mode: identity, display texts, type, flags, creation time and a list
 * of SaveAction objects. It moves between two stored forms: a database row (fromCursor and
 * toContentValues, matching ModeTable's columns) and a JSON object (toJson and fromJson). The JSON
 * form is what NightScheduler puts into alarm intents and what the night commands read back.
 * Callers reach individual actions through findActionByType.
 */
package com.beldelin.dodo.save;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveMode {
	private int type;
	private String name;
	private String summary;
	private int id;
	private boolean deleteable;
	private boolean editable;
	private long createTime;

	/**
	 * Raw list of SaveAction; it stays null until set or added to, and findActionByType and
	 * actionsToJson treat null as empty.
	 */
	private List actions;

	public SaveMode() {
	}

	/**
	 * Maps ids 0 to 4 to a title and summary from string resources; any other id leaves both
	 * entries null.
	 */
	public String[] getTitleAndSummary(final int id) {
		final String[] ret = new String[2];
		switch (id) {
			case 0:
				ret[0] = AppContext.getContext().getString(R.string.normal_title);
				ret[1] = AppContext.getContext()
						.getString(R.string.normal_summary);
				break;
			case 1:
				ret[0] = AppContext.getContext().getString(R.string.general_title);
				ret[1] = AppContext.getContext()
						.getString(R.string.general_summary);
				break;
			case 2:
				ret[0] = AppContext.getContext().getString(R.string.intelligent_title);
				ret[1] = AppContext.getContext()
						.getString(R.string.intelligent_summary);
				break;
			case 3:
				ret[0] = AppContext.getContext().getString(R.string.super_title);
				ret[1] = AppContext.getContext()
						.getString(R.string.super_summary);
				break;
			case 4:
				ret[0] = AppContext.getContext().getString(R.string.advanced_title);
				ret[1] = AppContext.getContext()
						.getString(R.string.advanced_summary);
				break;
		}
		return ret;
	}

	/**
	 * Reads columns by position in ModeTable order: 0 _id, 3 type, 4 actions, 5 deleteable, 6
	 * editable, 7 create_time. Columns 1 and 2 are not read. Name and summary come from
	 * getTitleAndSummary for the type, so a row of type 2 shows the intelligent texts whatever was
	 * stored.
	 */
	public static SaveMode fromCursor(Cursor cursor) {
		SaveMode that = new SaveMode();
		final String[] texts = that.getTitleAndSummary(cursor.getInt(3));
		that.setId(cursor.getInt(0));
		that.setName(texts[0]);
		that.setSummary(texts[1]);
		that.setType(cursor.getInt(3));
		final String actionsText = cursor.getString(4);
		// An empty or null actions column leaves actions null.
		if (!TextUtils.isEmpty(actionsText)) {
			that.setActions(parseActions(actionsText));
		}
		// Only 1 reads as true; toContentValues stores these booleans as 1 or 0.
		that.setDeleteable(cursor.getInt(5) == 1 ? true : false);
		that.setEditable(cursor.getInt(6) == 1 ? true : false);
		that.setCreateTime(cursor.getLong(7));
		// Loading a type-4 mode also caches its id in AppPreferences.advancedModeId.
		if (that.getType() == 4) {
			AppPreferences.advancedModeId = that.getId();
		}
		return that;
	}

	/**
	 * Missing keys fall back to 0, an empty string or false through the opt methods. Malformed
	 * JSON is printed and the fields set so far are kept, so a mode object is always returned.
	 * Unlike fromCursor, name and summary are taken from the JSON as is, and advancedModeId is not
	 * touched.
	 */
	public static SaveMode fromJson(String json) {
		SaveMode that = new SaveMode();
		try {
			JSONObject jo = new JSONObject(json);
			that.setId(jo.optInt("id"));
			that.setName(jo.optString("name"));
			that.setSummary(jo.optString("summary"));
			that.setType(jo.optInt("type"));

			JSONArray ja = jo.optJSONArray("actions");
			if (ja != null) {
				that.setActions(parseActions(ja.toString()));
			}
			that.setDeleteable(jo.optBoolean("deleteable"));
			that.setEditable(jo.optBoolean("editable"));
			that.setCreateTime(jo.optLong("create_time"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return that;
	}

	/**
	 * Parses each array element with SaveAction.parseJson; text that is not a JSON array is
	 * printed and yields an empty list.
	 */
	private static final List parseActions(String actionsText) {
		List ret = new ArrayList();
		if (!TextUtils.isEmpty(actionsText)) {
			try {
				JSONArray array = new JSONArray(actionsText);
				for (int i = 0; i < array.length(); i++) {
					ret.add(SaveAction.parseJson(array.optJSONObject(i)
							.toString()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private final JSONArray actionsToJson() {
		JSONArray ret = new JSONArray();
		if (actions != null) {
			for (SaveAction action : (List<SaveAction>) actions) {
				ret.put(action.toJson());
			}
		}
		return ret;
	}

	/**
	 * Leaves out id, so an inserted row gets its _id from the integer primary key.
	 */
	public ContentValues toContentValues() {
		ContentValues ret = new ContentValues();
		ret.put("name", getName());
		ret.put("summary", getSummary());
		ret.put("type", getType());
		final JSONArray actions = actionsToJson();
		if (actions != null) {
			ret.put("actions", actions.toString());
		}
		ret.put("deleteable", isDeleteable());
		ret.put("editable", isEditable());
		ret.put("create_time", getCreateTime());
		return ret;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * An action already present according to SaveAction.equals is not added again.
	 */
	public void addAction(SaveAction action) {
		if (actions == null) {
			actions = new ArrayList();
		}
		if (!actions.contains(action)) {
			actions.add(action);
		}
	}

	public void setActions(List actions) {
		this.actions = actions;
	}

	public void setDeleteable(boolean deleteable) {
		this.deleteable = deleteable;
	}

	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("id", getId());
			ret.put("name", getName());
			ret.put("summary", getSummary());
			ret.put("type", getType());
			ret.put("actions", actionsToJson());
			ret.put("deleteable", isDeleteable());
			ret.put("editable", isEditable());
			ret.put("create_time", getCreateTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public int getId() {
		return id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Returns the first action of the given type, or null when none matches or actions is unset.
	 * Callers that cast the result without checking expect that type to be present.
	 */
	public SaveAction findActionByType(int type) {
		SaveAction action = null;
		if (actions != null) {
			for (SaveAction a : (List<SaveAction>) actions) {
				if (a.getType() == type) {
					action = a;
					break;
				}
			}
		}
		return action;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public List getActions() {
		return actions;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getType() {
		return type;
	}

	public boolean isDeleteable() {
		return deleteable;
	}

	public boolean isEditable() {
		return editable;
	}
}
