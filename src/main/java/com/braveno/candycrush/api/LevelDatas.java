/*
 * Keeps every level, sorted by level number, together with the day of the last result sync.
 * Whether built from definition JSON or restored through read, the list is sorted, so
 * fastGetByLevel can index by level minus one. merge copies result fields from another set.
 */
package com.braveno.candycrush.api;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.braveno.candycrush.util.CommonUtils;

/**
 * 关卡数据
 */
public class LevelDatas implements Json.Serializable
{
	/**
	 * 所有关卡数据
	 */
	public Array<LevelData> levels;
	/**
	 * 最后同步成绩的时间，精确到天
	 */
	public int lastSyncDay;
	
	public LevelDatas() {
	}
	
	public LevelDatas(JsonValue jsonLevels) {
		this.levels = new Array<LevelData>(jsonLevels.size);
		for(JsonValue.JsonIterator iter = jsonLevels.iterator(); iter.hasNext();) {
			JsonValue jsonData = iter.next();
			LevelData data = new LevelData(jsonData);
			this.levels.add(data);
		}
		this.levels.sort();
		this.lastSyncDay = CommonUtils.currentDay();
	}
	
	public LevelData getByLevel(int level) {
		for(int i = 0; i < this.levels.size; i ++) {
			LevelData data = this.levels.get(i);
			if(data.level == level)
				return data;
		}
		return null;
	}

	/**
	 * Constant-time lookup that relies on levels being numbered 1 to size with no gaps; getByLevel
	 * scans the list instead.
	 */
	public LevelData fastGetByLevel(int level) {
		if(level < 1 || level > this.levels.size)
			return null;
		return this.levels.get(level - 1);
	}

	/**
	 * Pairs levels by position, not by level number, over the shorter of the two lists. It
	 * overwrites the results rather than keeping the better ones.
	 */
	public void merge(LevelDatas datas) {
		this.lastSyncDay = CommonUtils.currentDay();
		for(int i = 0; i < levels.size && i < datas.levels.size; i ++) {
			LevelData thisData = this.levels.get(i);
			LevelData thatData = datas.levels.get(i);
			thisData.recordObjectId = thatData.recordObjectId;
			thisData.star = thatData.star;
			thisData.score = thatData.score;
		}
	}

	@Override
	public void write(Json json) {
		json.writeValue("levels", levels);
		json.writeValue("lastSyncDay", lastSyncDay);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void read(Json json, JsonValue jsonData) {
		levels = json.readValue("levels", Array.class, jsonData);
		levels.sort();
		lastSyncDay = json.readValue("lastSyncDay", int.class, jsonData);
	}
}
