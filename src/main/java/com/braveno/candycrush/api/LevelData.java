/*
 * Holds one level's layout, goals and star thresholds, plus the player's best star and score for
 * it. A level comes either from definition JSON through the JsonValue constructor, which parses
 * the "task" string, or from read/write, which also carry the result fields. During play it
 * supplies each cell's starting state and random candy types. At the end, fireGameEnd keeps the
 * best result and passes it to BmobApi.saveRecord, and isUnlock checks this level's and the
 * previous level's stars.
 */
package com.braveno.candycrush.api;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.braveno.candycrush.CandyGame;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.logic.Task;
import com.braveno.candycrush.logic.TaskList;

/**
 * 关卡数据
 */
public class LevelData implements Json.Serializable, Comparable<LevelData>
{	
	/**
	 * 最大1 2 3星
	 */
	public static final int MAX_STAR = 3;
	
	/**
	 * 关卡
	 */
	public int level;
	/**
	 * 行数
	 */
	public int rows;
	/**
	 * 列数
	 */
	public int cols;
	/**
	 * 任务组
	 */
	public TaskList tasks;
	
	/**
	 * 允许的糖块
	 */
	public String images;
	/**
	 * 初始格子状态
	 */
	public String data;
	/**
	 * 初始步数
	 */
	public int movesLimit;
	
	/**
	 * 1星的最低分数
	 */
	public int star1Score;
	/**
	 * 2星的最低分数
	 */
	public int star2Score;
	/**
	 * 3星的最低分数
	 */
	public int star3Score;

	/**
	 * 云端成绩唯一id
	 */
	public String recordObjectId;
	/**
	 * 1 2 3 记录最高星数
	 */
	public int star;
	/**
	 * 最高分数
	 */
	public int score;


	public LevelData() {
	}
	
	public LevelData(JsonValue jsonData) {
		this.level = jsonData.getInt("level");
		this.rows = jsonData.getInt("rows");
		this.cols = jsonData.getInt("cols");
		// "task" must be present, while "images" and "data" may be absent and then stay null.
		this.tasks = parseTasks(jsonData.getString("task"));
		this.images = jsonData.getString("images", null);
		this.data = jsonData.getString("data", null);
		this.movesLimit = jsonData.getInt("movesLimit");
		this.star1Score = jsonData.getInt("star1Score", 240);
		this.star2Score = jsonData.getInt("star2Score", 480);
		this.star3Score = jsonData.getInt("star3Score", 960);
	}
	
	/**
	 * Parses comma-separated type=count pairs, so "1=20,3=15" gives type 1 with count 20 and type
	 * 3 with count 15. An entry without '=' or with a non-number throws.
	 */
	private static TaskList parseTasks(String data) {
		TaskList tasks = new TaskList();
		for(String task: data.split(",")) {
			int eqpos = task.indexOf('=');
			int type = Integer.parseInt(task.substring(0, eqpos));
			int count = Integer.parseInt(task.substring(eqpos + 1));
			tasks.add(new Task(type, count));
		}
		return tasks;
	}
	
	/**
	 * Each character of data is one cell's state digit, so '3' gives 3. An index past the string's
	 * end throws.
	 */
	public int getCandyState(int linearIndex) {
		if(this.data == null || this.data.length() == 0)
			return 1;  // 默认全部是普通糖块
		return this.data.charAt(linearIndex) - '0';
	}
	
	//获取随机图片，若在任务组中则有一半几率重新随机一次
	public int getCandyImageRandomly() {
		return getCandyImageRandomly(true);
	}
	
	/**
	 * Picks a random digit from images, or a type from 1 to 6 when images is empty. If the pick is
	 * a task target, a coin flip may redraw once with nextNew false, and that redraw is kept,
	 * which makes task candies rarer.
	 */
	private int getCandyImageRandomly(boolean nextNew) {
		int ret;
		if(this.images == null || this.images.length() == 0) {
			ret = MathUtils.random(1, 6);  // 默认全部是普通糖块
		} else {
			int idx = MathUtils.random(0, this.images.length() - 1);
			ret = this.images.charAt(idx) - '0';
		}
		if(nextNew && MathUtils.randomBoolean() && this.tasks.find(ret) != null) {
			ret = getCandyImageRandomly(false);
		}
		return ret;
	}
	
	/**
	 * 结束时候启动
	 */
	public void fireGameEnd(int score, int star) {
		// Returns early when neither score nor star beats the stored one. Otherwise the score is
		// replaced and the star kept at its best, capped at MAX_STAR, e.g. 5 becomes 3.
		if(score <= this.score && star <= this.star)
			return;
		
		this.score = score;
		this.star = Math.min(Math.max(star, this.star), MAX_STAR);
		BmobApi.saveRecord(GameContext.getInstance().user.objectId,
				this, true);// 总是同步
	}
	
	/**
	 * Level 1, any level that has a star, and every level under unlockAll are open. Otherwise the
	 * previous level, looked up by position, must have at least one star.
	 */
	public boolean isUnlock() {
		if(CandyGame.unlockAll)
			return true;
		
		if(this.star > 0 || this.level == 1)
			return true;
		
		LevelDatas levelDatas = GameContext.getInstance().levelDatas;
		LevelData data = levelDatas.fastGetByLevel(this.level - 1);
		if(data.star <= 0)
			return false;
		return true;
	}
	
	@Override
	public int compareTo(LevelData other) {
		// Ascending by level number; LevelDatas sorts its list with this.
		return this.level - other.level;
	}
	
	@Override
	public void write(Json json) {
		json.writeValue("level", level);
		json.writeValue("rows", rows);
		json.writeValue("cols", cols);
		json.writeValue("tasks", tasks);
		json.writeValue("images", images);
		json.writeValue("data", data);
		json.writeValue("movesLimit", movesLimit);
		json.writeValue("star1Score", star1Score);
		json.writeValue("star2Score", star2Score);
		json.writeValue("star3Score", star3Score);

		json.writeValue("recordObjectId", recordObjectId);
		json.writeValue("star", star);
		json.writeValue("score", score);
	}
	
	@Override
	public void read(Json json, JsonValue jsonData) {
		level = json.readValue("level", int.class, jsonData);
		rows = json.readValue("rows", int.class, jsonData);
		cols = json.readValue("cols", int.class, jsonData);
		tasks = json.readValue("tasks", TaskList.class, jsonData);
		images = json.readValue("images", String.class, jsonData);
		data = json.readValue("data", String.class, jsonData);
		movesLimit = json.readValue("movesLimit", int.class, jsonData);
		star1Score = json.readValue("star1Score", int.class, jsonData);
		star2Score = json.readValue("star2Score", int.class, jsonData);
		star3Score = json.readValue("star3Score", int.class, jsonData);

		recordObjectId = json.readValue("recordObjectId", String.class, jsonData);
		star = json.readValue("star", int.class, jsonData);
		score = json.readValue("score", int.class, jsonData);
	}
}
