/*
 * Keeps a local SQLite store of queued event records, cross-promotion materials, share videos with
 * show counts, announcement show times and download records. One instance from getInstance opens
 * "tt_light_game_log.db" through the nested helper, which creates or migrates the tables at schema
 * version 4 before any query runs. Events move through insertEvent, then pollEvents, then
 * removePolledEvents, which share the polledId field, so a removal must follow the poll whose rows
 * were sent. Most methods that touch the database lock the instance. Many of them catch failures
 * and return null, 0, -1 or an empty result instead of throwing.
 */
package com.ss.union.gamecommon.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseIntArray;

import com.ss.union.game.sdk.SdkServerConfig;
import com.ss.union.gamecommon.model.PromotionMaterial;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.login.sdk.model.AnnounceInfo;
import app.download.AdDownloadManager;
import app.log.GameLog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameLogDatabase {
    private SQLiteDatabase database = null;
    /**
     * Projection for cross_promotion queries. Readers look columns up by name, so the order here
     * can change freely.
     */
    private static final String[] crossPromotionColumns = new String[]{"rec_id", "title", "app_id", "game_name", "pkg_name", "video_url", "download_url", "start_download", "video_download", "video_local_path", "game_id", "show_count", "btn_background_color", "btn_text", "btn_text_color"};
    /**
     * Projection for pollEvents, which reads columns by position 0 to 8, so this order must match
     * those indexes; session_id at index 9 is fetched but never read.
     */
    private static final String[] eventColumns = new String[]{"_id", "category", "tag", "label", "value", "ext_value", "ext_json", "user_id", "timestamp", "session_id"};
    private static final String[] announceColumns = new String[]{"announce_id", "show_time"};
    /**
     * Projection for getDownloadEvent. cur_time is fetched but not copied into the result.
     */
    private static final String[] downloadEventColumns = new String[]{"id", "rec_id", "game_id", "position", "package_name", "notice_id", "cur_time"};
    private static final String[] shareVideoColumns = new String[]{"share_video_id", "share_video_url", "share_cover_image", "show_count"};

    /**
     * Set once by getInstance and never cleared, so the database stays open for the life of the
     * process.
     */
    private static GameLogDatabase instance;

    /**
     * The one database of the process, opened on first use with the application context.
     */
    public static synchronized GameLogDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new GameLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the same shared instance as getInstance.
     */
    public static GameLogDatabase getDatabase(Context context) {
        return getInstance(context);
    }

    /**
     * getWritableDatabase runs the helper's onCreate or onUpgrade before it returns, so the first
     * getInstance call does any schema work on the calling thread.
     */
    protected GameLogDatabase(Context context) {
        this.database = (new GameLogDatabase.DatabaseHelper(context)).getWritableDatabase();
    }

    /**
     * Null and already-closed cursors are skipped, and errors from close are dropped, so this is
     * safe to call from finally blocks.
     */
    private static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }

    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // At schema version 4, a new file goes through onCreate and an older file goes through
            // onUpgrade with its stored version.
            super(context, "tt_light_game_log.db", null, 4);
        }

        /**
         * Creates four of the current tables. share_video is created separately by onCreate and
         * onUpgrade.
         */
        private void createTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE event ( _id INTEGER PRIMARY KEY AUTOINCREMENT, category VARCHAR, tag VARCHAR, label VARCHAR, value INTEGER, ext_value INTEGER, ext_json TEXT, user_id INTEGER, timestamp INTEGER, session_id INTEGER )");
            db.execSQL("CREATE TABLE cross_promotion (rec_id INTEGER PRIMARY KEY , app_id VARCHAR, download_url VARCHAR, video_url VARCHAR, pkg_name VARCHAR, title VARCHAR, start_download INTEGER, video_download INTEGER, game_id INTEGER, video_local_path VARCHAR, show_count INTEGER, game_name VARCHAR, btn_background_color VARCHAR, btn_text VARCHAR, btn_text_color VARCHAR  )");
            db.execSQL("CREATE TABLE announce_record (announce_id INTEGER PRIMARY KEY, show_time INTEGER  )");
            db.execSQL("CREATE TABLE download_event (id INTEGER PRIMARY KEY, game_id INTEGER, rec_id INTEGER, position VARCHAR, package_name VARCHAR, notice_id INTEGER, cur_time INTEGER  )");
        }

        /**
         * Uses IF EXISTS, so tables that were never created do not make the statements fail.
         */
        private void dropTables(SQLiteDatabase db) {
            if (db != null) {
                db.execSQL("DROP TABLE IF EXISTS game_period");
                db.execSQL("DROP TABLE IF EXISTS misc_log");
                db.execSQL("DROP TABLE IF EXISTS mon_log");
                db.execSQL("DROP TABLE IF EXISTS page");
                db.execSQL("DROP TABLE IF EXISTS session");
                db.execSQL("DROP TABLE IF EXISTS queue");
                db.execSQL("DROP TABLE IF EXISTS cross_promotion");
                db.execSQL("DROP TABLE IF EXISTS download_event");
                db.execSQL("DROP TABLE IF EXISTS event");
                db.execSQL("DROP TABLE IF EXISTS announce_record");
            }

        }

        /**
         * Runs only for a new file. Errors are logged and not rethrown, so the helper still
         * reports the file as created even if a table is missing.
         */
        public void onCreate(SQLiteDatabase db) {
            try {
                this.createTables(db);
                db.execSQL("CREATE TABLE share_video ( share_video_id VARCHAR PRIMARY KEY , share_video_url VARCHAR, show_count INTEGER, share_cover_image VARCHAR  )");
            } catch (Exception e) {
                LogUtils.logException("LGAppLog", "create db exception " + e);
            }

        }

        /**
         * Migrates to version 4 starting from the stored version. Each case adds what later
         * versions introduced.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (LogUtils.isDebug()) {
                Log.e("LGAppLog", "onUpgrade: oldversion =" + oldVersion + "  newVersion =" + newVersion);
            }

            // Case 1 has no break, so a version 1 file also runs every step of case 2. For
            // example, an upgrade from 1 to 4 creates cross_promotion with the button columns,
            // drops the legacy tables, has its three ALTERs fail and get caught, and then creates
            // share_video.
            switch(oldVersion) {
                case 1:
                    try {
                        db.execSQL("CREATE TABLE cross_promotion (rec_id INTEGER PRIMARY KEY , app_id VARCHAR, download_url VARCHAR, video_url VARCHAR, pkg_name VARCHAR, title VARCHAR, start_download INTEGER, video_download INTEGER, game_id INTEGER, video_local_path VARCHAR, show_count INTEGER, game_name VARCHAR, btn_background_color VARCHAR, btn_text VARCHAR, btn_text_color VARCHAR  )");
                        db.execSQL("CREATE TABLE announce_record (announce_id INTEGER PRIMARY KEY, show_time INTEGER  )");
                        db.execSQL("CREATE TABLE download_event (id INTEGER PRIMARY KEY, game_id INTEGER, rec_id INTEGER, position VARCHAR, package_name VARCHAR, notice_id INTEGER, cur_time INTEGER  )");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                // Version 2 drops the legacy tables, adds the three button columns to
                // cross_promotion, and creates share_video. Only the ALTERs are guarded, so a
                // failure in any other statement propagates out of onUpgrade.
                case 2:
                    db.execSQL("DROP TABLE IF EXISTS game_period");
                    db.execSQL("DROP TABLE IF EXISTS misc_log");
                    db.execSQL("DROP TABLE IF EXISTS mon_log");
                    db.execSQL("DROP TABLE IF EXISTS page");
                    db.execSQL("DROP TABLE IF EXISTS session");
                    db.execSQL("DROP TABLE IF EXISTS queue");
                    try { // version 1 has just created them with the table
                        db.execSQL("alter table cross_promotion add column btn_background_color VARCHAR");
                        db.execSQL("alter table cross_promotion add column btn_text VARCHAR");
                        db.execSQL("alter table cross_promotion add column btn_text_color VARCHAR");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    db.execSQL("CREATE TABLE share_video ( share_video_id VARCHAR PRIMARY KEY , share_video_url VARCHAR, show_count INTEGER, share_cover_image VARCHAR  )");
                    break;
                // Version 3 already has every table except share_video.
                case 3:
                    db.execSQL("CREATE TABLE share_video ( share_video_id VARCHAR PRIMARY KEY , share_video_url VARCHAR, show_count INTEGER, share_cover_image VARCHAR  )");
                    break;
                // Any stored version other than 1, 2 or 3 has its listed tables dropped and the
                // createTables set rebuilt, so the data in them is lost.
                default:
                    this.dropTables(db);
                    this.createTables(db);
            }

        }
    }

    // Keeps only the newest 200 download events.
    private synchronized void trimDownloadEvents() {
        try {
            if (this.database != null) {
                // "LIMIT 200,-1" skips the 200 largest ids and selects all the rest, since -1
                // means no row limit in SQLite. For example, with 250 rows the 50 smallest ids are
                // deleted. Order is by id, which holds the caller's viewToken, not insertion time.
                this.database.delete("download_event", "id in (select id from download_event order by id desc limit " + 200 + ",-1)", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a map from share_video_id to show_count. The ORDER BY has no effect on the map. On an
     * error it returns whatever rows were read before the failure.
     */
    private SparseIntArray getShareVideoShowCounts() {
        SparseIntArray shareVideoShowCounts = new SparseIntArray();
        Cursor cursor = null;

        try {
            cursor = this.database.query("share_video", new String[]{"share_video_id", "show_count"}, null, null, null, null, "show_count ASC ");

            while(cursor != null && cursor.moveToNext()) {
                int shareVideoId = cursor.getInt(cursor.getColumnIndexOrThrow("share_video_id"));
                int showCount = cursor.getInt(cursor.getColumnIndexOrThrow("show_count"));
                shareVideoShowCounts.put(shareVideoId, showCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return shareVideoShowCounts;
    }

    /**
     * rec_id is the primary key, so the count is 0 or 1. A query failure also yields 0.
     */
    public synchronized int countVideoDownloaded(int recId) {
        Cursor cursor = null;

        try {
            cursor = this.database.query("cross_promotion", crossPromotionColumns, "video_download = 1 and rec_id =?", new String[]{String.valueOf(recId)}, null, null, null);
            int count = cursor.getCount();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }

        return 0;
    }

    /**
     * Returns the number of rows updated, which is 0 when recId is not stored or the update
     * throws.
     */
    public synchronized int updateCrossPromotionShowCount(int recId, int showCount) {
        int result = 0;

        try {
            ContentValues values = new ContentValues();
            values.put("show_count", showCount);
            result = this.database.update("cross_promotion", values, "rec_id =?", new String[]{String.valueOf(recId)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Package-private entry point of the event queue. It returns the new _id, or -1 when the
     * database is not open. session_id is never written, so it stays NULL.
     */
    synchronized long insertEvent(DataEvent event) {
        long eventId = -1L;
        if (this.database != null && this.database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("category", event.category);
            values.put("tag", event.tag);
            // Empty label and ext_json are left out, so they are stored as NULL and pollEvents
            // skips them.
            if (!CommonUtils.isEmpty(event.label)) {
                values.put("label", event.label);
            }

            values.put("value", event.value);
            values.put("ext_value", event.extValue);
            if (!CommonUtils.isEmpty(event.extJson)) {
                values.put("ext_json", event.extJson);
            }

            values.put("user_id", event.userId);
            values.put("timestamp", event.timestamp);
            // SQLiteDatabase.insert returns -1 on a failed insert rather than throwing.
            eventId = this.database.insert("event", null, values);
        } else {
            LogUtils.e("LGAppLog", "db not establish and open");
        }

        return eventId;
    }

    /**
     * Returns the share video with the smallest show_count, or null when the table is empty or the
     * query fails. It does not lock the instance.
     */
    public SdkServerConfig.ShareVideo getLeastShownShareVideo() {
        if (this.database == null) {
            return null;
        } else {
            SdkServerConfig.ShareVideo shareVideo = null;
            Cursor cursor = null;

            try {
                // The limit string allows only one row, the first in ascending show_count order.
                cursor = this.database.query("share_video", shareVideoColumns, null, null, null, null, "show_count ASC ", "  1");
                if (cursor != null && cursor.moveToFirst()) {
                    shareVideo = new SdkServerConfig.ShareVideo();
                    shareVideo.id = cursor.getInt(cursor.getColumnIndexOrThrow("share_video_id"));
                    shareVideo.showCount = cursor.getInt(cursor.getColumnIndexOrThrow("show_count"));
                    shareVideo.url = cursor.getString(cursor.getColumnIndexOrThrow("share_video_url"));
                    shareVideo.coverImage = cursor.getString(cursor.getColumnIndexOrThrow("share_cover_image"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            return shareVideo;
        }
    }

    /**
     * The largest _id the last pollEvents read; removePolledEvents removes up to it.
     */
    private long polledId = 0L;

    // Reads up to 200 stored events as JSON, oldest first. They stay in the table until
    // removePolledEvents is called once they are sent.
    synchronized JSONArray pollEvents() {
        JSONArray entries = new JSONArray();
        Cursor cursor = null;

        JSONArray jsonarray = entries;
        try {
            // Sorting by _id ascending means the oldest rows come first. With the 200-row limit,
            // the largest id read bounds exactly the rows returned.
            cursor = this.database.query("event", eventColumns, null, null, null, null, "_id ASC", String.valueOf(200));

            // lastId ends as the largest _id read. It marks the cut-off for removal.
            long lastId = 0L;
            JSONArray array = new JSONArray();
            JSONObject jo;
            // Each row's object is appended after its loop body finishes, because array.put(jo) is
            // the loop's update step.
            for(; cursor.moveToNext(); array.put(jo)) {
                long id = cursor.getLong(0);
                String category = cursor.getString(1);
                String tag = cursor.getString(2);
                String label = null;
                if (!cursor.isNull(3)) {
                    label = cursor.getString(3);
                }

                long value = 0L;
                if (!cursor.isNull(4)) {
                    value = cursor.getLong(4);
                }

                long extValue = 0L;
                if (!cursor.isNull(5)) {
                    extValue = cursor.getLong(5);
                }

                String extJson = null;
                if (!cursor.isNull(6)) {
                    extJson = cursor.getString(6);
                }

                long userId = 0L;
                if (!cursor.isNull(7)) {
                    userId = cursor.getLong(7);
                }

                long timeStamp = cursor.getLong(8);
                lastId = id > lastId ? id : lastId;
                jo = null;
                // A parseable ext_json object becomes the base of the entry. Unparseable or empty
                // text falls back to a new empty object.
                if (!CommonUtils.isEmpty(extJson)) {
                    try {
                        jo = new JSONObject(extJson);
                    } catch (Exception ignored) {
                    }
                }

                if (jo == null) {
                    jo = new JSONObject();
                }

                // These puts overwrite any same-named keys that came from ext_json, so the row's
                // own columns win.
                jo.put("category", category);
                jo.put("tag", tag);
                if (!CommonUtils.isEmpty(label)) {
                    jo.put("label", label);
                }

                jo.put("value", value);
                // value is always written. ext_value appears only when non-zero and user_id only
                // when positive, so 0 or negative ids are omitted.
                if (extValue != 0L) {
                    jo.put("ext_value", extValue);
                }

                if (userId > 0L) {
                    jo.put("user_id", userId);
                }

                // The stored timestamp is passed to TimeFormatter.format and sent as "datetime"
                // rather than as the raw number.
                jo.put("datetime", TimeFormatter.format(timeStamp));
            }

            // The result and polledId are replaced only after every row converts. An empty table
            // sets polledId to 0, and then removePolledEvents deletes nothing, because
            // AUTOINCREMENT ids start at 1.
            jsonarray = array;
            // The query is capped at 200 rows. If a full 200 came back, more may be waiting: only
            // rows up to lastId are removed once sent, and the rest stay for the next poll. For
            // example, with _id 1..250 stored, rows 1..200 are returned, and 201..250 remain.
            polledId = lastId;
        } catch (Exception e) {
            // On a failure, the empty entries array is returned and polledId keeps its value from
            // the previous successful poll.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return jsonarray;
    }

    /**
     * Removes the events the last pollEvents read, once the upload took them. Events stored since
     * have larger ids and stay.
     */
    synchronized void removePolledEvents() {
        // Deletes by id bound and not by the rows returned. For example, after a poll that read
        // ids 1 to 200, rows 1 to 200 are removed even if other ids in that range were inserted in
        // between. Failures are not caught here.
        this.database.delete("event", "_id<= ?", new String[]{String.valueOf(polledId)});
    }

    /**
     * Writes the flag as 1 or 0 together with the local path. It returns the number of rows
     * updated, which is 0 when recId is not stored.
     */
    public synchronized int updateVideoDownload(int recId, boolean videoDownload, String videoLocalPath) {
        ContentValues values = new ContentValues();
        values.put("video_download", videoDownload ? 1 : 0);
        values.put("video_local_path", videoLocalPath);
        return this.database.update("cross_promotion", values, "rec_id =?", new String[]{String.valueOf(recId)});
    }

    /**
     * The value is stored as given. queryCrossPromotion treats 1 and 3 specially and returns it as
     * the material's type.
     */
    public synchronized int updateStartDownload(int recId, int startDownload) {
        ContentValues values = new ContentValues();
        values.put("start_download", startDownload);
        return this.database.update("cross_promotion", values, "rec_id =?", new String[]{String.valueOf(recId)});
    }

    /**
     * Picks one material to show. It prefers rows matched by the first filter and otherwise takes
     * the downloaded-video row with the lowest show_count. It returns null when neither query
     * finds a row or on any error.
     */
    public synchronized PromotionMaterial queryCrossPromotion() {
        if (this.database == null) {
            return null;
        } else {
            PromotionMaterial crossPromotion = null;
            Cursor cursor = null;

            try {
                // SQL binds AND tighter than OR, so this matches rows with start_download 1, plus
                // rows with start_download 3 and video_download 1. The query has no ORDER BY, so
                // moveToFirst takes whichever match SQLite returns first.
                cursor = this.database.query("cross_promotion", crossPromotionColumns, "start_download = 1 or start_download = 3 and video_download = 1", null, null, null, null);
                if (cursor.getCount() <= 0) {
                    GameLog.error("LightGameLog", "queryCrossPromotion(): has no crossPromotion is downloading ");
                    closeQuietly(cursor);
                    // The fallback only considers rows whose video is downloaded, least-shown
                    // first. For example, show counts 4, 1 and 7 pick the row with 1.
                    cursor = this.database.query("cross_promotion", crossPromotionColumns, "video_download = 1", null, null, null, "show_count ASC ");
                }

                if (cursor.moveToFirst()) {
                    PromotionMaterial.Builder builder = new PromotionMaterial.Builder();
                    // The column mapping is the reverse of replaceCrossPromotions: start_download
                    // becomes type, show_count becomes rank, a non-zero video_download becomes
                    // autoPlay, and video_local_path becomes the image URL.
                    builder.setRecId(cursor.getInt(cursor.getColumnIndex("rec_id")));
                    builder.setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
                    builder.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
                    builder.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));
                    builder.setType(cursor.getInt(cursor.getColumnIndex("start_download")));
                    builder.setGameName(cursor.getString(cursor.getColumnIndex("game_name")));
                    builder.setPkgName(cursor.getString(cursor.getColumnIndex("pkg_name")));
                    builder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    builder.setRank(cursor.getInt(cursor.getColumnIndex("show_count")));
                    builder.setGameId(cursor.getInt(cursor.getColumnIndex("game_id")));
                    builder.setAutoPlay(cursor.getInt(cursor.getColumnIndex("video_download")) != 0);
                    builder.setImageUrl(cursor.getString(cursor.getColumnIndex("video_local_path")));
                    builder.setButtonBackgroundColor(cursor.getString(cursor.getColumnIndex("btn_background_color")));
                    builder.setButtonText(cursor.getString(cursor.getColumnIndex("btn_text")));
                    builder.setButtonTextColor(cursor.getString(cursor.getColumnIndex("btn_text_color")));
                    crossPromotion = builder.build();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor);
            }

            return crossPromotion;
        }
    }

    /**
     * Updates one share video's count and drops any error. It does not lock the instance.
     */
    public void updateShareVideoShowCount(int id, int showCount) {
        if (this.database != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("show_count", showCount);
                this.database.update("share_video", values, "share_video_id =?", new String[]{String.valueOf(id)});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the number of rows deleted, which is 0 when the condition is not met or on an error.
     */
    public synchronized int deleteCrossPromotion(int recId) {
        Cursor cursor = null;

        try {
            cursor = this.database.query("cross_promotion", crossPromotionColumns, "video_download = 1", null, null, null, "show_count ASC ");
            // A row is deleted only while two or more rows have a downloaded video, so with one or
            // none nothing is removed. The check does not look at whether recId is one of those
            // rows.
            if (cursor.getCount() > 1 && this.database != null) {
                int deleted = this.database.delete("cross_promotion", "rec_id =?", new String[]{String.valueOf(recId)});
                return deleted;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }

        return 0;
    }

    // Stores the given videos with their previous show counts and deletes stored videos that are no longer listed.
    public void replaceShareVideos(List<SdkServerConfig.ShareVideo> videos) {
        // A null list leaves the table as it is. An empty list keeps no rows, because every stored
        // id is then deleted.
        if (this.database != null && videos != null) {
            this.database.beginTransaction();

            try {
                // Stored counts are read inside the same transaction, so they reflect the table
                // just before this replace.
                SparseIntArray shareVideoShowCounts = this.getShareVideoShowCounts();
                Iterator iterator = videos.iterator();

                while(iterator.hasNext()) {
                    SdkServerConfig.ShareVideo video = (SdkServerConfig.ShareVideo)iterator.next();
                    ContentValues values = new ContentValues();
                    values.put("share_video_id", video.id);
                    values.put("share_video_url", video.url);
                    values.put("share_cover_image", video.coverImage);
                    // SparseIntArray.get returns 0 for an id that is not mapped, so a new video
                    // starts at show count 0.
                    values.put("show_count", shareVideoShowCounts.get(video.id));
                    // Removing each listed id leaves only stored ids that are absent from the new
                    // list. A duplicate id in the list therefore gets count 0 on its second pass.
                    shareVideoShowCounts.delete(video.id);
                    this.database.replace("share_video", null, values);
                }

                int[] shareVideoIds = new int[shareVideoShowCounts.size()];
                int size = shareVideoShowCounts.size();
                if (size > 0) {
                    for(int i = 0; i < size; ++i) {
                        shareVideoIds[i] = shareVideoShowCounts.keyAt(i);
                    }
                }

                // For example, with stored counts {5:3, 7:1} and new ids [7, 9], id 7 keeps count
                // 1, id 9 gets 0, and "DELETE FROM share_video WHERE share_video_id in (5)"
                // removes id 5. The ids are ints, so they are written into the SQL directly.
                if (shareVideoIds.length > 0) {
                    StringBuilder delSql = new StringBuilder();
                    delSql.append("DELETE FROM ");
                    delSql.append("share_video");
                    delSql.append(" WHERE ");
                    delSql.append("share_video_id");
                    delSql.append(" in ");
                    delSql.append('(');

                    for(int i = 0; i < shareVideoIds.length; ++i) {
                        delSql.append(i > 0 ? "," : "").append(shareVideoIds[i]);
                    }

                    delSql.append(')');
                    if (LogUtils.isDebug()) {
                        Log.e("LGAppLog", "insertShareVideo: delete " + delSql.toString());
                    }

                    this.database.execSQL(delSql.toString());
                }

                // Without this, endTransaction rolls back, so any failure undoes both the replaces
                // and the delete.
                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.database.endTransaction();
            }

        }
    }

    /**
     * Replaces the whole table with the given list in one transaction. show_count is seeded from
     * each material's rank.
     */
    public synchronized void replaceCrossPromotions(List<PromotionMaterial> materials) {
        if (this.database != null) {
            this.database.beginTransaction();

            try {
                // The clearing delete is rolled back together with the inserts if anything later
                // throws, including a null list.
                this.database.delete("cross_promotion", null, null);
                // One ContentValues object is reused for every row. Each iteration puts the same
                // keys, so no value carries over from the previous material.
                ContentValues values = new ContentValues();
                Iterator iterator = materials.iterator();

                while(iterator.hasNext()) {
                    PromotionMaterial material = (PromotionMaterial)iterator.next();
                    values.put("rec_id", material.getRecId());
                    values.put("app_id", material.getAppId());
                    values.put("download_url", material.getDownloadUrl());
                    values.put("video_url", material.getVideoUrl());
                    values.put("pkg_name", material.getPkgName());
                    values.put("title", material.getTitle());
                    values.put("game_name", material.getGameName());
                    values.put("start_download", material.getType());
                    // The boolean is stored as 1 or 0, which queryCrossPromotion reads back with
                    // getInt. video_local_path is not written, so it is NULL until
                    // updateVideoDownload sets it.
                    values.put("video_download", material.isAutoPlay());
                    values.put("game_id", material.getGameId());
                    values.put("show_count", material.getRank());
                    values.put("btn_background_color", material.getButtonBackgroundColor());
                    values.put("btn_text", material.getButtonText());
                    values.put("btn_text_color", material.getButtonTextColor());
                    this.database.replace("cross_promotion", null, values);
                }

                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.database.endTransaction();
            }

        }
    }

    /**
     * announce_id is the primary key, so showing the same announcement again overwrites its
     * show_time with the current time in milliseconds. Errors are logged only in debug builds.
     */
    public synchronized void insertAnnounce(AnnounceInfo info) {
        if (this.database != null && this.database.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("announce_id", info.id);
                values.put("show_time", System.currentTimeMillis());
                this.database.replace("announce_record", null, values);
            } catch (Exception e) {
                if (LogUtils.isDebug()) {
                    Log.e("BaseDBHelper", "insertAnnounce: " + e.getMessage());
                }
            }
        } else {
            LogUtils.e("LGAppLog", "db not establish and open");
        }

    }

    /**
     * Returns the stored show time in milliseconds, or -1 when the id is not stored, the database
     * is closed, or the query fails.
     */
    public synchronized long getAnnounceShowTime(String id) {
        long announceShowTime = -1L;
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;

            try {
                cursor = this.database.query("announce_record", announceColumns, "announce_id  = ? ", new String[]{id}, null, null, null);
                if (cursor.moveToFirst()) {
                    announceShowTime = cursor.getLong(cursor.getColumnIndex("show_time"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor);
            }
        } else {
            LogUtils.e("LGAppLog", "db not establish and open");
        }

        return announceShowTime;
    }

    /**
     * Stores one download's parameters keyed by its viewToken together with the current time.
     */
    public synchronized void insertDownloadEvent(AdDownloadManager.DownloadParams params) {
        if (this.database != null && this.database.isOpen()) {
            // The trim runs before the insert, so after a new id is added the table can hold 201
            // rows until the next call.
            this.trimDownloadEvents();

            try {
                ContentValues values = new ContentValues();
                // id is the primary key, so a second event with the same viewToken replaces the
                // first.
                values.put("id", params.viewToken);
                values.put("rec_id", params.recId);
                values.put("game_id", params.gameId);
                values.put("position", params.position);
                values.put("notice_id", params.noticeId);
                values.put("package_name", params.packageName);
                values.put("cur_time", System.currentTimeMillis());
                this.database.replace("download_event", null, values);
            } catch (Exception e) {
                LogUtils.logException("BaseDBHelper", "insertAnnounce: " + e.getMessage());
            }
        } else {
            LogUtils.e("LGAppLog", "db not establish and open");
        }

    }

    /**
     * Looks the record up by viewToken and returns null when it is not stored, the database is
     * closed, or the query fails.
     */
    public synchronized AdDownloadManager.DownloadParams getDownloadEvent(long downloadId) {
        AdDownloadManager.DownloadParams downloadParams = null;
        if (this.database != null && this.database.isOpen()) {
            Cursor cursor = null;

            try {
                // cur_time is not copied back, so the returned params carry only the fields that
                // insertDownloadEvent took from the caller.
                cursor = this.database.query("download_event", downloadEventColumns, "id  = ? ", new String[]{downloadId + ""}, null, null, null);
                if (cursor.moveToFirst()) {
                    downloadParams = new AdDownloadManager.DownloadParams();
                    downloadParams.viewToken = cursor.getLong(cursor.getColumnIndex("id"));
                    downloadParams.recId = cursor.getLong(cursor.getColumnIndex("rec_id"));
                    downloadParams.gameId = cursor.getLong(cursor.getColumnIndex("game_id"));
                    downloadParams.position = cursor.getString(cursor.getColumnIndex("position"));
                    downloadParams.noticeId = cursor.getLong(cursor.getColumnIndex("notice_id"));
                    downloadParams.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor);
            }
        } else {
            LogUtils.e("LGAppLog", "db not establish and open");
        }

        return downloadParams;
    }
}
