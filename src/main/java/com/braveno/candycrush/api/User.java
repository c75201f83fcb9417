/*
 * Player profile: hearts, coins, a bag of item counts and the last daily-gift day. Each mutator
 * checks its argument, changes the field and then calls BmobApi.saveUser, so a rejected change is
 * neither applied nor saved. The bag is held in an ObjectIntMap but travels as a
 * "key=count,key=count" string, written by serializeBag and parsed by deserializeBag. Whenever
 * data is loaded, os is taken from the running platform, not from the stored value.
 */
package com.braveno.candycrush.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.braveno.candycrush.util.CommonUtils;

import java.util.Iterator;

public class User implements Json.Serializable
{
	public static final int HEART_MAX_NUM = 10;
	public static final int HEART_INIT_NUM = 10;
	public static final int HEART_RECOVER_CD = 300000;  // 5*60*1000ms

	public String objectId;

	public String username;
	/**
	 * 运行平台名
	 */
	public String os;
	/**
	 * 体力
	 */
	public int heart;

	public long lastRecoverHeartTime;

	public int coin;

	/**
	 * 背包
	 */
	public ObjectIntMap<String> bag;
	/**
	 * 上次领取每日礼物的时间
	 */
	public int lastReceiveGiftDay;

	public User() {
	}

	public User(String username, int heart) {
		this.username = username;
		this.os = Gdx.app.getType().name();
		this.heart = heart;
		this.lastRecoverHeartTime = TimeUtils.millis();
		this.coin = 0;
		this.bag = new ObjectIntMap<>();
		this.lastReceiveGiftDay = 0;
	}

	public User(JsonValue jsonData) {
		this.objectId = jsonData.getString("objectId");
		this.username = jsonData.getString("username");
		this.os = Gdx.app.getType().name();
		this.heart = jsonData.getInt("heart", User.HEART_INIT_NUM);
		this.lastRecoverHeartTime = jsonData.getLong("lastRecoverHeartTime", 0L);
		this.coin = jsonData.getInt("coin", 0);
		this.bag = deserializeBag(jsonData.getString("bag", null));
		this.lastReceiveGiftDay = jsonData.getInt("lastReceiveGiftDay", 0);
	}

	/**
	 * Caps hearts at HEART_MAX_NUM, so 8 plus 5 gives 10. It still saves and returns true when the
	 * cap absorbs the whole offset.
	 */
	public boolean addHeart(int offset, boolean changeLastRecoverHeartTime) {
		if (offset <= 0) {
			return false;
		}
		this.heart += offset;
		if (this.heart > HEART_MAX_NUM) {
			this.heart = HEART_MAX_NUM;
		}
		if (changeLastRecoverHeartTime) this.lastRecoverHeartTime = TimeUtils.millis();
		BmobApi.saveUser(this, true);
		return true;
	}

	/**
	 * Refuses when fewer hearts are held than asked for, leaving heart unchanged.
	 */
	public boolean decHeart(int offset) {
		if (offset <= 0 || this.heart < offset) {
			return false;
		}
		this.heart -= offset;
		BmobApi.saveUser(this, true);
		return true;
	}

	public boolean addCoin(int offset) {
		// With a positive offset, the sum check rejects any total that is not positive, which
		// includes an int that wraps past its maximum.
		if (offset <= 0 || this.coin + offset <= 0) {
			return false;
		}
		this.coin += offset;
		BmobApi.saveUser(this, true);
		return true;
	}

	public boolean decCoin(int offset) {
		if (offset <= 0 || this.coin < offset) {
			return false;
		}
		this.coin -= offset;
		BmobApi.saveUser(this, true);
		return true;
	}

	public boolean addItem(String type, int offset) {
		if (offset <= 0) {
			return false;
		}
		// Adds offset to the existing count, starting from 0 for a new type.
		this.bag.getAndIncrement(type, 0, offset);
		BmobApi.saveUser(this, true);
		return true;
	}

	/**
	 * Fails without change when more is asked than is held. A count that reaches zero removes the
	 * key rather than storing 0.
	 */
	public boolean removeItem(String type, int offset) {
		if (offset <= 0) {
			return false;
		}
		int hasCount = this.bag.get(type, 0);
		if (offset > hasCount) {
			return false;
		}
		int newCount = hasCount - offset;
		if (newCount > 0) {
			this.bag.put(type, newCount);
		} else {
			this.bag.remove(type, 0);
		}
		BmobApi.saveUser(this, true);
		return true;
	}

	// 序列化
	private ObjectIntMap<String> deserializeBag(String data) {
		// Null or empty input gives an empty bag, which is what serializeBag writes for an empty
		// bag.
		if (data == null || data.length() == 0) {
			return new ObjectIntMap<>();
		}
		ObjectIntMap<String> tmp = new ObjectIntMap<String>();
		// Each entry splits at its first '=', so "a=2" gives key a with count 2. Counts go through
		// parseIntSafe, while an entry lacking '=' throws from substring.
		for (String item : data.split(",")) {
			int eqpos = item.indexOf('=');
			String key = item.substring(0, eqpos);
			int value = CommonUtils.parseIntSafe(item.substring(eqpos + 1));
			tmp.put(key, value);
		}
		return tmp;
	}

	private void serializeBag(StringBuilder b) {
		if (this.bag.size == 0) {
			return;
		}
		// A comma follows every entry and the last one is cut afterwards, so a=2 and b=1 become
		// "a=2,b=1". The empty check above keeps the cut from removing a character that belongs to
		// the caller's builder.
		for (Iterator iter = this.bag.entries().iterator(); iter.hasNext(); b.append(',')) {
			ObjectIntMap.Entry item = (ObjectIntMap.Entry) iter.next();
			b.append((String) item.key).append('=').append(item.value);
		}
		b.setLength(b.length() - 1);
	}

	@Override
	public String toString() {
		// Hand-built JSON text that omits objectId and shows the bag as its comma string.
		StringBuilder b = new StringBuilder(32);
		b.append("{\"username\":\"").append(this.username).append("\",");
		b.append("\"os\":\"").append(this.os).append("\",");
		b.append("\"heart\":").append(this.heart).append(",");
		b.append("\"lastRecoverHeartTime\":").append(this.lastRecoverHeartTime).append(",");
		b.append("\"coin\":").append(this.coin).append(",");
		b.append("\"bag\":\"");
		this.serializeBag(b);
		b.append("\",");
		b.append("\"lastReceiveGiftDay\":").append(this.lastReceiveGiftDay).append("}");
		return b.toString();
	}

	@Override
	public void write(Json json) {
		json.writeValue("objectId", objectId);
		json.writeValue("username", username);
		json.writeValue("os", os);
		json.writeValue("heart", heart);
		json.writeValue("lastRecoverHeartTime", lastRecoverHeartTime);
		json.writeValue("coin", coin);

		StringBuilder builder = new StringBuilder(64);
		serializeBag(builder);
		json.writeValue("bag", builder.toString());
		json.writeValue("lastReceiveGiftDay", lastReceiveGiftDay);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		objectId = json.readValue("objectId", String.class, jsonData);
		username = json.readValue("username", String.class, jsonData);
		os = Gdx.app.getType().name();
		heart = json.readValue("heart", int.class, jsonData);
		lastRecoverHeartTime = json.readValue("lastRecoverHeartTime", long.class, jsonData);
		coin = json.readValue("coin", int.class, jsonData);

		String data = json.readValue("bag", String.class, jsonData);
		bag = deserializeBag(data);

		lastReceiveGiftDay = json.readValue("lastReceiveGiftDay", int.class, jsonData);
	}
}
