/*
 * Wraps the Bmob REST service for one player: a user row keyed by device id, a shared Levels table
 * and per-user Records. Each call builds a libGDX HTTP request with the application id and REST
 * key headers and reports back through a Callback, while LocalDatabase under App.store caches the
 * "user" and "levels" objects so later reads can come from the cache. Writes made with force are
 * only cached and queued in pendingUser and pendingRecords, and syncPending sends them later;
 * unforced calls to it send at most once per five minutes. Loading the class also installs a
 * default TLS socket factory for HttpsURLConnection.
 */
package com.braveno.candycrush.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpMethods;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.braveno.app.App;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.storage.LocalDatabase;
import com.braveno.candycrush.util.CommonUtils;

import java.security.SecureRandom;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * All state is static, so every caller shares one pending user, one record queue and one sync
 * clock.
 */
public class BmobApi {

    /**
     * Base URL of the classes endpoint; the system property bmob.url overrides the default, and
     * each table name is appended after a slash.
     */
    private static final String API_URL = System.getProperty("bmob.url", "https://api2.bmob.cn/1/classes");
    private static final String APP_ID = "YOUR_BMOB_APPLICATION_ID";
    private static final String REST_API_KEY = "YOUR_BMOB_REST_API_KEY";

    /**
     * Latest user to send on the next sync, or null when nothing waits; a forced saveUser replaces
     * it, while a failed unforced save sets it only if it is still null.
     */
    private static User pendingUser;

    /**
     * Records waiting for syncPending; a LevelData saved with force several times is queued that
     * many times.
     */
    private static Array<LevelData> pendingRecords = new Array<>();
    /**
     * Starts at class load, so the first unforced syncPending waits five minutes from then.
     */
    private static long lastSyncTime = TimeUtils.millis();

    /**
     * Order: local cache, then a server lookup by device id, then createUser. The callback runs
     * once unless the request is cancelled.
     * A cached user with no objectId is passed over.
     */
    public static void getUser (final Callback<User> callback) {
        User user = ((LocalDatabase) App.store).getObject("user", User.class);
        if (user != null && user.objectId != null) {
            callback.onResult(user);
        } else {
            // The cache lacked an objectId, so read=false sends the lookup to the server; a null
            // result, from no match or from any error, falls through to creating the user.
            fetchUser(new Callback<User>() {
                @Override
                public void onResult(User data) {
                    if (data != null) {
                        callback.onResult(data);
                    } else {
                        createUser(callback);
                    }
                }
            }, false);
        }
    }

    /** 强制从服务器获取用户信息, 并设置本地缓存.
     * @param callback 用户信息回调, 可能为空
     * @param read 如果是 true, 则优先从本地缓存中读取, false则强制从远端读取
     */
    public static void fetchUser (final Callback<User> callback, boolean read) {
        // With read set, any cached user is returned, even one without an objectId, and no request
        // is made.
        if (read) {
            User user = ((LocalDatabase) App.store).getObject("user", User.class);
            if (user != null) {
                callback.onResult(user);
                return;
            }
        }
        HttpRequest req = new HttpRequestBuilder()
                .newRequest().method(HttpMethods.GET)
                .header("X-Bmob-Application-Id", APP_ID)
                .header("X-Bmob-REST-API-Key", REST_API_KEY)
                .url(API_URL + "/User?where={\"username\":\"" + getDeviceId() + "\"}").build();
        Gdx.net.sendHttpRequest(req, new HttpResponseListener() {
            @Override
            public void handleHttpResponse (HttpResponse response) {
                if (response.getStatus().getStatusCode() == 200) {
                    JsonValue resp = new JsonReader().parse(response.getResultAsStream());
                    JsonValue results = resp.get("results");
                    if (results != null && results.size > 0) {
                        User user = new User(results.get(0));
                        // The callback runs before the store write, so code inside it that reads
                        // the cache still sees the older user.
                        callback.onResult(user);
                        ((LocalDatabase) App.store).setObject("user", user, true);
                    } else {
                        callback.onResult(null);
                    }
                } else {
                    // A non-200 status and a transport failure both report null, the same as no
                    // match.
                    callback.onResult(null);
                    Gdx.app.error("BmobApi", "Get user failed: " + response.getStatus().getStatusCode()
                        + "->" + response.getResultAsString());
                }
            }

            @Override
            public void failed (Throwable t) {
                callback.onResult(null);
                Gdx.app.error("BmobApi", "Get user failed", t);
            }

            @Override
            public void cancelled () {
            }
        });
    }

    /**
     * The user is cached before the request, so a failed or offline create still leaves a local
     * user. In that case it has no objectId, and the callback still receives it.
     * The next getUser sends that cached user again.
     */
    public static void createUser (final Callback<User> callback) {
        User cached = ((LocalDatabase) App.store).getObject("user", User.class);
        // Reuses the cached user if any; otherwise a new one is built from the device id with
        // User.HEART_INIT_NUM.
        final User user = cached != null ? cached : new User(getDeviceId(), User.HEART_INIT_NUM);
        ((LocalDatabase) App.store).setObject("user", user, true);
        HttpRequest req = new HttpRequestBuilder()
                .newRequest().method(HttpMethods.POST)
                .header("X-Bmob-Application-Id", APP_ID)
                .header("X-Bmob-REST-API-Key", REST_API_KEY)
                .header("Content-Type", "application/json")
                .url(API_URL + "/User")
                .content(user.toString()).build();
        Gdx.net.sendHttpRequest(req, new HttpResponseListener() {
            @Override
            public void handleHttpResponse (HttpResponse response) {
                if (response.getStatus().getStatusCode() == 201) {
                    JsonValue resp = new JsonReader().parse(response.getResultAsStream());
                    // Only a 201 response is read for the new objectId; caching it lets the next
                    // getUser return straight from the store without a request.
                    user.objectId = resp.getString("objectId");
                    ((LocalDatabase) App.store).setObject("user", user, true);
                } else {
                    Gdx.app.error("BmobApi", "Create user failed: " + response.getStatus().getStatusCode()
                            + "->" + response.getResultAsString());
                }
                callback.onResult(user);
            }

            @Override
            public void failed (Throwable t) {
                callback.onResult(user);
                Gdx.app.error("BmobApi", "Create user failed", t);
            }

            @Override
            public void cancelled () {
            }
        });
    }

    /**
     * Resolution order: platform id, then the id stored under device_id, then a new random UUID
     * with its dashes removed (32 hex characters), which is stored so later calls return the same
     * value. A platform id is returned without being stored.
     */
    public static String getDeviceId () {
        String deviceId = App.platform.getDeviceId();
        if (deviceId != null && deviceId.length() > 0) return deviceId;
        deviceId = App.store.getString("device_id");
        if (deviceId != null && deviceId.length() > 0) return deviceId;
        deviceId = UUID.randomUUID().toString().replace("-", "");
        App.store.putString("device_id", deviceId);
        return deviceId;
    }

    public static void saveUser (final User user, boolean force) {
        // Forced saves make no request: the user is cached and replaces any pending user, and
        // syncPending sends it later.
        if (force) {
            ((LocalDatabase) App.store).setObject("user", user, true);
            BmobApi.pendingUser = user;
        } else {
            HttpRequest req = new HttpRequestBuilder()
                    .newRequest().method(HttpMethods.PUT)
                    .header("X-Bmob-Application-Id", BmobApi.APP_ID)
                    .header("X-Bmob-REST-API-Key", BmobApi.REST_API_KEY)
                    .header("Content-Type", "application/json")
                    .url(API_URL + "/User/" + user.objectId)
                    .content(user.toString()).build();
            Gdx.net.sendHttpRequest(req, new HttpResponseListener() {
                @Override
                public void handleHttpResponse (HttpResponse response) {
                    Gdx.app.log("BmobApi", "Update user: " + response.getResultAsString());
                    // Requeue only when nothing is pending, so a newer forced save made meanwhile
                    // is not replaced by this older copy.
                    if (response.getStatus().getStatusCode() != 200 && pendingUser == null) pendingUser = user;
                }

                @Override
                public void failed (Throwable t) {
                    Gdx.app.error("BmobApi", "Update user failed", t);
                    if (pendingUser == null) pendingUser = user;
                }

                @Override
                public void cancelled () {}
            });
        }
    }

    public static void fetchLevels (final Callback<LevelDatas> callback) {
        LevelDatas list = ((LocalDatabase) App.store).getObject("levels", LevelDatas.class);
        // The cache is reused only on the day stored in lastSyncDay; on any other day the whole
        // Levels table is fetched again.
        if (list != null && list.lastSyncDay == CommonUtils.currentDay()) {
            callback.onResult(list);
            return;
        }
        HttpRequest req = new HttpRequestBuilder()
                .newRequest().method(HttpMethods.GET)
                .header("X-Bmob-Application-Id", BmobApi.APP_ID)
                .header("X-Bmob-REST-API-Key", BmobApi.REST_API_KEY)
                .header("Content-Type", "application/json")
                .url(API_URL + "/Levels").build();
        Gdx.net.sendHttpRequest(req, new HttpResponseListener() {
            @Override
            public void handleHttpResponse (HttpResponse response) {
                if (response.getStatus().getStatusCode() == 200) {
                    JsonValue resp = new JsonReader().parse(response.getResultAsStream());
                    JsonValue results = resp.get("results");
                    // An empty table yields null even when an older cached list exists.
                    if (results != null && results.size > 0) {
                        LevelDatas list = new LevelDatas(results);
                        // The previous cache is read back so list.merge can combine it with the
                        // fresh server list.
                        LevelDatas old = ((LocalDatabase) App.store).getObject("levels", LevelDatas.class);
                        // The callback receives the merged list once it is cached.
                        if (old != null) list.merge(old);
                        ((LocalDatabase) App.store).setObject("levels", list, true);
                        callback.onResult(list);
                    } else {
                        callback.onResult(null);
                    }
                } else {
                    callback.onResult(null);
                    Gdx.app.error("BmobApi", "Get levels failed: " + response.getStatus().getStatusCode()
                            + "->" + response.getResultAsString());
                }
            }

            @Override
            public void failed (Throwable t) {
                callback.onResult(null);
                Gdx.app.error("BmobApi", "Get levels failed", t);
            }

            @Override
            public void cancelled () {
            }
        });
    }

    public static void syncRecords (String uid, final LevelDatas levelDatas, final Callback<Void> callback) {
        // Scans every level; a single non-empty recordObjectId is enough to skip the request.
        for (int i = 0; i < levelDatas.levels.size; i++) {
            LevelData data = levelDatas.levels.get(i);
            if (data.recordObjectId != null && data.recordObjectId.length() > 0) {
                // 说明本地已经同步过一次了, 不需要重新获取
                callback.onResult(null);
                return;
            }
        }
        HttpRequest req = new HttpRequestBuilder()
                .newRequest().method(HttpMethods.GET)
                .header("X-Bmob-Application-Id", BmobApi.APP_ID)
                .header("X-Bmob-REST-API-Key", BmobApi.REST_API_KEY)
                .header("Content-Type", "application/json")
                .url(API_URL + "/Records?where={\"uid\":\"" + uid + "\"}").build();
        Gdx.net.sendHttpRequest(req, new HttpResponseListener() {
            @Override
            public void handleHttpResponse (HttpResponse response) {
                if (response.getStatus().getStatusCode() == 200) {
                    JsonValue resp = new JsonReader().parse(response.getResultAsStream());
                    JsonValue results = resp.get("results");
                    if (results != null && results.size > 0) {
                        JsonValue.JsonIterator i = results.iterator();
                        while (i.hasNext()) {
                            JsonValue value = i.next();
                            String recordId = value.getString("objectId");
                            // Missing fields default to 0, and a row whose level has no local
                            // LevelData is skipped.
                            int level = value.getInt("level", 0);
                            int star = value.getInt("star", 0);
                            int score = value.getInt("score", 0);
                            LevelData data = levelDatas.getByLevel(level);
                            if (data != null) {
                                data.recordObjectId = recordId;
                                // Star is capped at LevelData.MAX_STAR and negative scores become
                                // 0; a stored score of -5 is kept as 0.
                                data.star = star < LevelData.MAX_STAR ? star : LevelData.MAX_STAR;
                                data.score = score > 0 ? score : 0;
                            }
                        }
                        ((LocalDatabase) App.store).setObject("levels", levelDatas, true);
                    }
                } else {
                    Gdx.app.error("BmobApi", "Get records failed: " + response.getStatus().getStatusCode()
                            + "->" + response.getResultAsString());
                }
                // The callback fires once whatever the status, and the levels are stored only when
                // rows came back.
                callback.onResult(null);
            }

            @Override
            public void failed (Throwable t) {
                callback.onResult(null);
                Gdx.app.error("BmobApi", "Get records failed", t);
            }

            @Override
            public void cancelled () {
            }
        });
    }

    public static void saveRecord (String uid, final LevelData data, boolean force) {
        // Only a null recordObjectId means the row is new; force is ignored on this branch, so a
        // first save is always posted at once.
        if (data.recordObjectId == null) {
            // 服务器不存在此数据, 直接保存此数据
            HttpRequest req = new HttpRequestBuilder()
                .newRequest().method(HttpMethods.POST)
                .header("X-Bmob-Application-Id", APP_ID)
                .header("X-Bmob-REST-API-Key", REST_API_KEY)
                .header("Content-Type", "application/json")
                .url(API_URL + "/Records")
                .content("{\"uid\":\"" + uid + "\",\"level\":" + data.level + ",\"star\":" + data.star
                        + ",\"score\":" + data.score + "}").build();
            Gdx.net.sendHttpRequest(req, new HttpResponseListener() {
                @Override
                public void handleHttpResponse (HttpResponse response) {
                    if (response.getStatus().getStatusCode() == 201) {
                        JsonValue resp = new JsonReader().parse(response.getResultAsStream());
                        // The new row id is kept on the LevelData and the whole level list from
                        // GameContext is re-cached, so later saves of this level take the update
                        // path.
                        data.recordObjectId = resp.getString("objectId");
                        ((LocalDatabase) App.store).setObject("levels", GameContext.getInstance().levelDatas, true);
                    } else {
                        Gdx.app.error("BmobApi", "Create records failed: " + response.getStatus().getStatusCode()
                                + "->" + response.getResultAsString());
                    }
                }

                @Override
                public void failed (Throwable t) {
                    // A failed create is only logged, not queued; the record keeps a null id, so
                    // its next save posts again.
                    Gdx.app.error("BmobApi", "Create records failed", t);
                }

                @Override
                public void cancelled () {
                }
            });
        } else {
            if (force) {
                // 强制保存, 那么优先保存到本地
                ((LocalDatabase) App.store).setObject("levels", GameContext.getInstance().levelDatas, true);
                // Queued for syncPending, which resends it through the unforced update path.
                pendingRecords.add(data);
            } else {
                // 不强制保存, 直接更新服务器
                HttpRequest req = new HttpRequestBuilder()
                    .newRequest().method(HttpMethods.PUT)
                    .header("X-Bmob-Application-Id", APP_ID)
                    .header("X-Bmob-REST-API-Key", REST_API_KEY)
                    .header("Content-Type", "application/json")
                    .url(API_URL + "/Records/" + data.recordObjectId)
                    .content("{\"level\":" + data.level + ",\"star\":" + data.star + ",\"score\":" + data.score + "}").build();
                // A failed or refused update is queued again, on the render thread, for the next sync.
                Gdx.net.sendHttpRequest(req, new HttpResponseListener() {
                    @Override
                    public void handleHttpResponse (HttpResponse response) {
                        // Any status other than 200 is handled as a failure with a null throwable.
                        if (response.getStatus().getStatusCode() != 200) failed(null);
                    }

                    @Override
                    public void failed (Throwable t) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run () {
                                pendingRecords.add(data);
                            }
                        });
                    }

                    @Override
                    public void cancelled () {
                    }
                });
            }
        }
    }

    /**
     * force skips the five-minute throttle. Example: last sync at 1,000,000 ms, a call at
     * 1,200,000 returns because 1,300,000 >= 1,200,000; a call at 1,300,001 proceeds and moves
     * lastSyncTime to 1,300,001.
     */
    public static void syncPending (boolean force) {
        long current = TimeUtils.millis();
        if (!force && (lastSyncTime + 5*60*1000) >= current) return;
        lastSyncTime = current;
        if (pendingUser != null) {
            User user = pendingUser;
            // Cleared before sending; a failed or refused send queues the user again for the next
            // sync.
            pendingUser = null;
            saveUser(user, false);
        }
        if (pendingRecords.size > 0) {
            // Every queued record is sent under the objectId of the user held by GameContext.
            User user = GameContext.getInstance().user;
            Array<LevelData> list = pendingRecords;
            for (int i = 0; i < list.size; i++) {
                saveRecord(user.objectId, list.get(i), false);
            }
            // Safe to clear after the loop: saveRecord(false) adds a failed record back only on a
            // later frame.
            list.clear();
        }
    }

    // 初始化https, 使用系统默认的证书验证
    public static void setupSslContext() {
        // If getInstance or init throws, the stack trace is printed and the previous default
        // factory stays in place.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            // Applies to every HttpsURLConnection created afterwards in the process, not only to
            // these requests.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) { e.printStackTrace(); }
    }

    // 初始化的时候调用
    static {
        // Static initializers run in textual order, so this runs once per class load, after the
        // fields above are set.
        setupSslContext();
    }

}
