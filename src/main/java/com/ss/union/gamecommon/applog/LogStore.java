/*
 * Keeps an app's analytics data in one SQLite database and turns it into JSON payloads waiting to
 * be uploaded. Recorded sessions, page views, events and misc logs are read per session by
 * buildSessionBatch, merged into one payload and written to the queue table, while the rows they
 * came from are deleted in the same transaction. getQueueLog then hands queued payloads out one at
 * a time in id order, and handleLogSent and deleteExpiredLogs remove a payload or count its
 * retries after each upload attempt. Cross-promotion entries, announcement show times and download
 * events are kept in their own tables through simple lookups. Every call shares the one writable
 * handle opened in the constructor, and most methods are synchronized on the instance so that
 * read-then-delete sequences do not interleave.
 */
package com.ss.union.gamecommon.applog;

import sdk.lite.core.feature.log.LightLog;
import light.game.sdk.base.download.DownloadRecords;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ss.union.gamecommon.model.CrossPromotion;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.model.AnnounceInfo;

import hugo.weaving.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one database handle for its whole life. Synchronizing on the instance also keeps the
 * non-synchronized helpers safe to call, because they run only inside synchronized callers or go
 * through synchronized methods.
 */
public class LogStore {
    /**
     * Set once in the constructor. Many methods stop early when it is null or closed, but
     * updateVideoDownload, updateStartDownload, insertQueueLog and buildMonLogBatch use it without
     * that check.
     */
    private SQLiteDatabase database;

    /**
     * buildSessionBatch reads these by position: name at index 1 and duration at index 2.
     */
    private static final String[] PAGE_COLUMNS = { // 页面数据库字段
            "_id", "name", "duration", "session_id"};
    /**
     * buildMiscLogBatch reads _id, log_type and value by index 0, 1 and 2.
     */
    private static final String[] MISC_LOG_COLUMNS = { // misc_log数据库字段
            "_id", "log_type", "value", "session_id"};
    /**
     * buildMonLogBatch reads these by index, in this order.
     */
    private static final String[] MON_LOG_COLUMNS = { // mon_log数据库字段
            "_id", "log_type", "value"};
    /**
     * getAnnounceShowTime reads show_time by name, so the order here does not matter.
     */
    private static final String[] ANNOUNCE_COLUMNS = { // 公告数据库字段
            "announce_id", "show_time"};
    /**
     * getQueueLog reads indices 0 to 6 by position, so reordering this array changes what lands in
     * each SessionRecord field.
     */
    private static final String[] QUEUE_COLUMNS = { // 发送事件数据库字段
            "_id", "value", "is_crash", "timestamp", "retry_count",
            "retry_time", "log_type"};
    /**
     * getLastSession reads by position and skips index 3 (duration). Inserting a column before
     * launch_sent would shift the launch_sent read at index 8.
     */
    private static final String[] SESSION_COLUMNS = { // 启动session数据库字段
            "_id", "value", "timestamp", "duration", "non_page", "app_version",
            "version_code", "pausetime", "launch_sent"};
    /**
     * buildSessionBatch reads indices 0 to 8 by position. session_id at index 9 is used only in
     * the WHERE clauses.
     */
    private static final String[] EVENT_COLUMNS = { // 埋点事件数据库字段
            "_id", "category", "tag", "label", "value", "ext_value", "ext_json",
            "user_id", "timestamp", "session_id"};
    /**
     * getDownloadEvent reads by column name. cur_time is written on insert but not read back.
     */
    private static final String[] DOWNLOAD_EVENT_COLUMNS = { // download 事件相关字段
            "id", "rec_id", "game_id", "position", "package_name", "notice_id", "cur_time"};
    /**
     * Columns here are looked up by name with getColumnIndex, so the order is free.
     */
    private static final String[] CROSS_PROMOTION_COLUMNS = { // cross_promotion 相关字段
            "rec_id", "title", "app_id", "game_name", "pkg_name","video_url",
            "download_url", "start_download","video_download","video_local_path","game_id","show_count"};
    private static final String[] GAME_PERIOD_COLUMNS = { // 游戏周期相关字段
            "_id", "game_period_start_time", "game_period_end_time"};

    /**
     * Does nothing for a null or already closed cursor and swallows errors from close. That lets
     * finally blocks and the loop in buildMiscLogBatch call it again without checking state.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * getWritableDatabase creates the schema or upgrades it through DatabaseHelper on first open.
     * Any failure escapes the constructor and leaves no instance.
     */
    protected LogStore(Context context) {
        database = new DatabaseHelper(context).getWritableDatabase();
    }

    // 由子类覆盖，返回复制 header 时保留的字段
    protected String[] getExtraHeaderKeys() {
        // "throw null" raises a NullPointerException. buildSessionBatch calls this when it copies
        // the header, so that path needs a subclass that overrides it.
        throw null;
    }

    /**
     * Queues with log_type 0, the type getQueueLog reports as an ordinary log. buildSessionBatch
     * and later pages of buildMiscLogBatch use this path.
     */
    private long addQueueLog(String eventValue) {
        return insertQueueLog(eventValue, 0);
    }

    /**
     * Returns the number of cross_promotion rows changed: 1 when recId exists, since rec_id is the
     * primary key. It returns 0 both for an unknown id and after a swallowed exception.
     */
    @DebugLog
    public synchronized int updateShowCount(int recId,int show_count){
        try {
            ContentValues values = new ContentValues();
            values.put("show_count",show_count);
            return database.update("cross_promotion", values, "rec_id =?", new String[]{String.valueOf(recId)});
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Pages through the queue: returns the single row with the smallest _id greater than maxId, so
     * a caller passes the last id it handled to move on. For example, with queued ids 3, 7 and 9
     * and maxId 3, this returns row 7. It returns null when no row is left, when the database is
     * unavailable or when the query fails.
     */
    synchronized SessionRecord getQueueLog(long maxId) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return null;
        }
        SessionRecord log = null;
        Cursor cursor = null;
        try {
            cursor = database.query("queue", QUEUE_COLUMNS, "_id > ?",
                    new String[]{String.valueOf(maxId)}, null, null, "_id ASC",
                    "1");
            if (cursor.moveToNext()) {
                log = new SessionRecord();
                log.id = cursor.getInt(0);
                log.value = cursor.getString(1);
                boolean isCrash = cursor.getInt(2) > 0;
                log.timestamp = cursor.getLong(3);
                log.retryCount = cursor.getInt(4);
                log.retryTime = cursor.getLong(5);
                log.logType = cursor.getInt(6);
                // Rows of type 0 that carry the is_crash flag are reported as type 1.
                // insertQueueLog never sets is_crash, so the column keeps its default of 0 for
                // rows written here.
                if (log.logType == 0 && isCrash) {
                    log.logType = 1;
                }
            }
            return log;
        } catch (Exception e) {
            Logger.e("LGAppLog", "getLog exception " + e);
            return null;
        } finally {
            closeCursor(cursor);
        }
    }


    /**
     * Prefers an entry whose download is in progress. If there is none, it picks the least-shown
     * entry whose video is downloaded. The result is null when nothing matches or the query fails.
     */
    @DebugLog
    public synchronized CrossPromotion getDownloadingCrossPromotion(){
        if(database == null ){
            return null;
        }
        Cursor cursor = null;
        CrossPromotion result = null;
        // SQL evaluates AND before OR, so this matches start_download = 1 on its own, or
        // start_download = 3 together with video_download = 1.
        String selection = "start_download = 1 or start_download = 3 and video_download = 1";
        try {
            cursor = database.query("cross_promotion", CROSS_PROMOTION_COLUMNS, selection, null,null,null,null);
            // On the fallback, show_count ASC puts the entry shown the fewest times first.
            if(cursor.getCount()<=0){
                LightLog.d("LightGameLog",
                        "queryCrossPromotion(): has no crossPromotion is downloading ");
                selection = "video_download = 1";
                // The first cursor is closed before the variable is reassigned; otherwise the
                // finally block would close only the second one.
                closeCursor(cursor);
                cursor = database.query("cross_promotion", CROSS_PROMOTION_COLUMNS, selection, null,null,null,"show_count ASC ");
            }
            // Only the first row is mapped. The first query has no ORDER BY, so when several rows
            // match, SQLite decides which one comes back.
            if(cursor.moveToFirst()){
                result = new CrossPromotion();
                result.setRecId(cursor.getInt(cursor.getColumnIndex("rec_id")));
                result.setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
                result.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
                result.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));
                result.setStartDownload(cursor.getInt(cursor.getColumnIndex("start_download")));
                result.setGameName(cursor.getString(cursor.getColumnIndex("game_name")));
                result.setPkgName(cursor.getString(cursor.getColumnIndex("pkg_name")));
                result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                result.setShowCount(cursor.getInt(cursor.getColumnIndex("show_count")));
                result.setGameId(cursor.getInt(cursor.getColumnIndex("game_id")));
                // video_download is stored as 0 or 1 and is mapped to a boolean; any non-zero
                // value counts as true.
                result.setVideoDownload(cursor.getInt(cursor.getColumnIndex("video_download"))!=0);
                result.setVideoLocalPath(cursor.getString(cursor.getColumnIndex("video_local_path")));
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally{
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Setting launch_sent makes getLastSession report launchSent = true, and buildSessionBatch
     * then stops adding a launch entry for that session. Errors are only logged.
     */
    synchronized void markSessionLaunchSent(long id) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return;
        }
        try {
            String[] whereArgs = {String.valueOf(id)};
            ContentValues values = new ContentValues();
            values.put("launch_sent", 1);
            database.update("session", values, "_id=?", whereArgs);
        } catch (Exception e) {
            Logger.e("LGAppLog", "setSessionLaunchSent exception: " + e);
        }
    }

    /**
     * endTransaction commits only if setTransactionSuccessful was reached. After an exception in
     * buildSessionBatch, this undoes its deletes and its queue insert.
     */
    private static void closeCursorAndEndTransaction(Cursor cursor,
                                                     SQLiteDatabase database) {
        closeCursor(cursor);
        try {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * rec_id is the primary key, so the count is 0 or 1. A missing database makes query throw, and
     * the method returns 0.
     */
    public synchronized int countVideoDownloads(int recId) {
        Cursor cursor = null;
        String selection = "video_download = 1 and rec_id =?";
        try {
            cursor = database.query("cross_promotion", CROSS_PROMOTION_COLUMNS, selection, new String[]{String.valueOf(recId)}, null, null, null);
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Returns the new row id, or -1 when the database is unavailable or SQLiteDatabase.insert
     * fails. session_id stores the numeric session sequence, which buildSessionBatch later filters
     * on.
     */
    synchronized long insertEvent(EventRecord event) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("category", event.category);
        values.put("tag", event.tag);
        // Empty label and ext_json are left unset so they stay NULL, which is what the isNull
        // checks in buildSessionBatch test for. user_id is never written here.
        if (!StringUtils.isEmpty(event.label)) {
            values.put("label", event.label);
        }
        values.put("value", event.value);
        values.put("ext_value", event.extValue);
        if (!StringUtils.isEmpty(event.extraJson)) {
            values.put("ext_json", event.extraJson);
        }
        values.put("timestamp", event.timestamp);
        values.put("session_id", event.sessionSequence);
        return database.insert("event", null, values);
    }

    /**
     * Log type 1 is the same type getQueueLog assigns to rows flagged as crashes.
     */
    long addQueueLogType1(String value) {
        return insertQueueLog(value, 1);
    }

    /**
     * Returns true only when a row with that id existed and was removed.
     */
    synchronized boolean deleteEvent(long id) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return false;
        }
        String[] whereArgs = {String.valueOf(id)};
        return database.delete("event", "_id = ?", whereArgs) > 0;
    }

    /**
     * With maxId > 0 it returns the newest session whose _id is below maxId; otherwise it returns
     * the newest session overall. For example, with sessions 4, 8 and 12 and maxId 10, it returns
     * session 8.
     */
    synchronized StateInfo getLastSession(long maxId) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return null;
        }
        Cursor cursor = null;
        try {
            String selection;
            String[] selectionArgs;
            if (maxId > 0) {
                selectionArgs = new String[]{String.valueOf(maxId)};
                selection = "_id < ?";
            } else {
                selection = null;
                selectionArgs = null;
            }
            cursor = database.query("session", SESSION_COLUMNS, selection, selectionArgs, null, null, "_id DESC", "1");
            StateInfo session = null;
            if (cursor.moveToNext()) {
                session = new StateInfo();
                // sequence is the row _id, the key that the session_id columns of event, page and
                // misc_log refer to.
                session.sequence = cursor.getInt(0);
                session.sessionId = cursor.getString(1);
                session.startTime = cursor.getLong(2);
                session.nonPage = cursor.getInt(4) > 0;
                session.appVersion = cursor.getString(5);
                session.versionCode = cursor.getInt(6);
                session.lastActiveTime = cursor.getInt(7);
                session.launchSent = cursor.getInt(8) > 0;
                // active = false marks the record as loaded from storage rather than freshly
                // created.
                session.active = false;
            }
            if (Logger.isDebug()) {
                Log.d("BaseLogReaper", "getSession: 从数据库中读取session = " + session + " maxid =" + maxId);
            }
            return session;
        } catch (Exception e) {
            Logger.e("LGAppLog", "getLastSession exception " + e);
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * pausetime is not written, and launch_sent falls back to its default of 0. The returned row
     * id is what later becomes StateInfo.sequence.
     */
    synchronized long insertSession(StateInfo session) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return -1;
        }
        int nonPage = session.nonPage ? 1 : 0;
        ContentValues values = new ContentValues();
        values.put("value", session.sessionId);
        values.put("timestamp", session.startTime);
        values.put("duration", session.duration);
        values.put("non_page", nonPage);
        values.put("app_version", session.appVersion);
        values.put("version_code", session.versionCode);
        return database.insert("session", null, values);
    }

    /**
     * replace works on the primary key announce_id, so showing the same announcement again
     * overwrites show_time with the current time. Errors are logged only in debug builds.
     */
    public synchronized void insertAnnounce(AnnounceInfo announceInfo) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("announce_id", announceInfo.noticeId);
            values.put("show_time", System.currentTimeMillis());
            database.replace("announce_record", null, values);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Log.e("BaseDBHelper", "insertAnnounce: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the stored show time in milliseconds, or -1 when there is no record, the database is
     * unavailable or the query fails.
     */
    public synchronized long getAnnounceShowTime(String announceId) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return -1;
        }
        long showTime = -1;
        Cursor cursor = null;
        try {
            cursor = database.query("announce_record", ANNOUNCE_COLUMNS, "announce_id  = ? ", new String[]{announceId}, null, null, null);
            if (cursor.moveToFirst()) {
                showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return showTime;
    }


    /**
     * Looks up a single row by its primary key id. It returns null when the row is absent or on
     * error, and cur_time is not read back.
     */
    public synchronized DownloadRecords.Download getDownloadEvent(long id) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return null;
        }
        DownloadRecords.Download download = null;
        Cursor cursor = null;
        try {
            cursor = database.query("download_event", DOWNLOAD_EVENT_COLUMNS, "id  = ? ", new String[]{id + ""}, null, null, null);
            if (cursor.moveToFirst()) {
                download = new DownloadRecords.Download();
                download.id = cursor.getLong(cursor.getColumnIndex("id"));
                download.recId = cursor.getLong(cursor.getColumnIndex("rec_id"));
                download.gameId = cursor.getLong(cursor.getColumnIndex("game_id"));
                download.position = cursor.getString(cursor.getColumnIndex("position"));
                download.noticeId = cursor.getLong(cursor.getColumnIndex("notice_id"));
                download.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return download;
    }

    /**
     * Trimming first leaves at most 200 older rows, so the table holds at most 201 rows after this
     * insert. replace is keyed by id, so re-inserting an existing id overwrites that row.
     */
    public synchronized void insertDownloadEvent(DownloadRecords.Download download) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return;
        }

        trimDownloadEvents();
        try {
            ContentValues values = new ContentValues();
            values.put("id", download.id);
            values.put("rec_id", download.recId);
            values.put("game_id", download.gameId);
            values.put("position", download.position);
            values.put("notice_id", download.noticeId);
            values.put("package_name", download.packageName);
            values.put("cur_time", System.currentTimeMillis());
            database.replace("download_event", null, values);
        } catch (Exception e) {
            // An insert failure is only logged, so the caller cannot tell whether the row was
            // stored.
            Logger.w("BaseDBHelper", "insertAnnounce: " + e.getMessage());
        }

    }

    /**
     * The subquery uses LIMIT 200,-1: it skips the 200 highest ids and selects everything after
     * them, where -1 means no limit. With ids 1 to 250, rows 1 to 50 are deleted.
     */
    public synchronized void trimDownloadEvents() {
        try {
            if (database !=null) {
                database.delete("download_event", "id in (select id from download_event order by id desc limit " + 200 + ",-1)", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of rows changed. Unlike updateShowCount, this catches nothing, so a
     * database error or a null handle reaches the caller.
     */
    public synchronized int updateVideoDownload(int recId,boolean videoDownload,String videoLocalPath){
        ContentValues values = new ContentValues();
        values.put("video_download",videoDownload?1:0);
        values.put("video_local_path",videoLocalPath);
        return database.update("cross_promotion", values, "rec_id =?", new String[]{String.valueOf(recId)});
    }

    /**
     * Same contract as updateVideoDownload: returns the changed row count and lets exceptions
     * reach the caller.
     */
    public synchronized int updateStartDownload(int recId,int startDownload){
        ContentValues values = new ContentValues();
        values.put("start_download",startDownload);
        return database.update("cross_promotion", values, "rec_id =?", new String[]{String.valueOf(recId)});
    }



    /**
     * Deletes the row for recId only when more than one entry has video_download = 1, and returns
     * the number deleted (0 or 1). The column list and order of the query do not affect that
     * count.
     */
    public synchronized int removeDuplicateCrossPromotion(int recId){
        Cursor cursor = null;
        String selection = "video_download = 1";
        try {
            cursor = database.query("cross_promotion", CROSS_PROMOTION_COLUMNS, selection, null,null,null,"show_count ASC ");
            if(cursor.getCount()>1 && database!=null){
                return database.delete("cross_promotion","rec_id =?",new String[]{String.valueOf(recId)});
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally{
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Clears the table and writes the whole list inside one transaction. If any write throws,
     * success is never marked, and endTransaction rolls back so the old rows stay.
     */
    public synchronized void replaceCrossPromotions(List<CrossPromotion> crossPromotions){
        if(database == null){
            return;
        }
        database.beginTransaction();
        try{
            database.delete("cross_promotion",null,null);
            // One ContentValues is reused. Every iteration sets the same keys again, so no value
            // is carried over from the previous entry, and video_local_path is never set, so
            // replaced rows have it NULL.
            ContentValues values = new ContentValues();
            for (CrossPromotion crossPromotion : crossPromotions) {
                values.put("rec_id", crossPromotion.getId());
                values.put("app_id", crossPromotion.getAppId());
                values.put("download_url", crossPromotion.getDownloadUrl());
                values.put("video_url", crossPromotion.getVideoUrl());
                values.put("pkg_name", crossPromotion.getPackageName());
                values.put("title", crossPromotion.getTitle());
                values.put("game_name", crossPromotion.getGameName());
                values.put("start_download", crossPromotion.getStartDownload());
                // The boolean is stored as 1 or 0, the values that the video_download = 1 queries
                // compare against.
                values.put("video_download", crossPromotion.isVideoDownload());
                values.put("game_id", crossPromotion.getGameId());
                values.put("show_count", crossPromotion.getShowCount());
                database.replace("cross_promotion",null,values);
            }
            database.setTransactionSuccessful();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stamps the row with the current time and zero retries; handleLogSent and deleteExpiredLogs
     * judge a payload's age from that timestamp. log_type is 0 for session and misc batches, 1
     * through addQueueLogType1 and 2 for monitoring batches.
     */
    private synchronized long insertQueueLog(String eventValue, int logType) {
        ContentValues values = new ContentValues();
        values.put("value", eventValue);
        values.put("timestamp", System.currentTimeMillis());
        values.put("retry_count", 0);
        values.put("retry_time", 0L);
        values.put("log_type", logType);
        return database.insert("queue", null, values);
    }

    /**
     * Called after an upload attempt. With removeLog true, the row is deleted and the method
     * returns false. With removeLog false, a row younger than 432000 ms with fewer than 5 retries
     * gets retry_count raised and retry_time set to now, and the method returns true; an older or
     * more-retried row is deleted instead. For example, retry_count 4 becomes 5 and returns true,
     * and the next failure deletes the row.
     */
    synchronized boolean handleLogSent(long id, boolean removeLog) {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return false;
        }
        // AUTOINCREMENT ids start at 1, so a non-positive id cannot name a queued row.
        if (id <= 0) {
            return false;
        }

        String[] whereArgs = {String.valueOf(id)};

        boolean remove = removeLog;

        if (!removeLog) {
            Cursor cursor = null;

            boolean tooManyRetries = false;
            try {
                String[] columns = {"timestamp", "retry_count", "retry_time"};
                cursor = database.query("queue", columns, "_id = ?", whereArgs, null, null, null);
                while (cursor.moveToNext()) {
                    final long timestamp = cursor.getLong(0);
                    final int retryCount = cursor.getInt(1);
                    final long now = System.currentTimeMillis();

                    // if this log is older than 432000 ms or retry count is greater or equal 5, remove it;
                    if ((now - timestamp < 432000) && retryCount < 5) {
                        ContentValues values = new ContentValues();
                        values.put("retry_count", retryCount + 1);
                        values.put("retry_time", now);
                        database.update("queue", values, "_id = ?", whereArgs);
                        return true;
                    } else {
                        tooManyRetries = true;
                    }

                    // _id is the primary key, so at most one row matches; the loop body runs once
                    // at most.
                    break;
                }
            } catch (Exception e) {
                Logger.e("LGAppLog", "onLogSent excepiton: " + e);
                return false;
            } finally {
                closeCursor(cursor);
            }

            // If tooManyRetries is still false here, no row had that id, and the method returns
            // without deleting anything.
            if (tooManyRetries) {
                remove = true;
            } else {
                return false;
            }
        }

        if (remove) {
            database.delete("queue", "_id = ?", whereArgs);
            Logger.d("LGAppLog", "delete app_log: " + id);
            return false;
        }

        return false;
    }

    /**
     * Removes queued payloads stamped at or before now minus 432000 ms, or retried more than 5
     * times. For example, with now = 1,000,000 the cutoff is 568,000.
     */
    synchronized void deleteExpiredLogs() {
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return;
        }
        final long now = System.currentTimeMillis();
        final long cutoffTimestamp = now - 432000;
        String[] whereArgs = {String.valueOf(cutoffTimestamp)};
        try {
            database.delete("queue", "timestamp <= ? OR retry_count > 5",
                    whereArgs);
        } catch (Exception e) {
            Logger.d("LGAppLog", "delete expire log error:" + e);
        }
    }

    /**
     * Builds one upload payload for a session from its pages, events and misc logs, queues it and
     * deletes the rows it used, all in one transaction. eventId[0] is read and written as the
     * paging position for events, and logValue[0] receives the queued JSON. The result is the
     * queue row id, 0 when nothing was queued or after an exception, and -1 when the database is
     * unavailable.
     */
    synchronized long buildSessionBatch(StateInfo session, StateInfo lastSession,
                                               JSONObject header, boolean eventOnly, long[] eventId, String[] logValue,
                                               AppLogReaper.SessionCallback gameAppLogCallback, boolean clear, JSONObject timeSync) {

        Cursor cursor = null;
        if (database == null || !database.isOpen()) {
            Logger.e("LGAppLog", "db not establish and open");
            return -1;
        }
        try {
            // Caps the events taken per call. Reaching the cap switches the end of this method to
            // partial deletion and records where to resume in eventId[0].
            final int MAX_EVENT_COUNT = 200;
            String[] sessionId = {String.valueOf(session.sequence)};

            // The transaction begins inside the try, so the finally block always ends it, with a
            // rollback unless success was marked first.
            database.beginTransaction();
            long baseLogId = 0;
            JSONObject log = new JSONObject();
            JSONArray eventArray = new JSONArray();
            boolean needLaunch = false;
            JSONArray launchArray = new JSONArray();
            if (Logger.isDebug()) {
                Log.d("BaseLogReaper", "batchSession: session =" + session + " session.non_page =" + session.nonPage + " event_onlty =" + eventOnly);
            }
            // Page durations are collected only for foreground sessions on a full pass, and at
            // most 500 page rows are read.
            if (!session.nonPage && !eventOnly) {
                cursor = database.query("page", PAGE_COLUMNS, "session_id = ?", sessionId, null, null, "_id ASC", "500");
                JSONArray pageArray = new JSONArray();
                int duration = 0;
                int count = 0;
                String name = null;
                while (cursor.moveToNext()) {
                    name = cursor.getString(1);
                    int pageDuration = cursor.getInt(2);
                    int index = 0;
                    // Each entry becomes [name, duration]. Rows with an empty name or a duration
                    // of zero or less are skipped and not counted. For example, pages (A,30) and
                    // (B,0) give one entry and a total duration of 30.
                    if (!StringUtils.isEmpty(name) && pageDuration > 0) {
                        JSONArray page = new JSONArray();
                        page.put(index, name);
                        index++;
                        page.put(index, pageDuration);
                        duration += pageDuration;
                        count++;
                        pageArray.put(page);
                    }
                }
                // The page cursor is closed here because the same variable is reassigned to the
                // event query below.
                cursor.close();
                // A terminate record replaces the need for a new launch entry. needLaunch becomes
                // true only when no page was counted.
                if (count > 0) {
                    JSONObject terminate = new JSONObject();
                    terminate.put("duration", duration);
                    terminate.put("datetime", AppLogReaper.formatTime(session.startTime));
                    terminate.put("session_id", session.sessionId);
                    if (Logger.isDebug()) {
                        Log.d("BaseLogReaper", "batchSession: count >0 上传 中断事件 ");
                    }
                    terminate.put("activites", pageArray);
                    if (gameAppLogCallback != null) {
                        try {
                            // The callback sees the terminate object before it is stored. Its
                            // exceptions are ignored so they cannot abort the batch.
                            gameAppLogCallback.onEvent(session.sequence, session.sessionId, terminate);
                        } catch (Exception ignored) {

                        }
                    }
                    JSONArray array = new JSONArray();
                    array.put(terminate);
                    log.put("terminate", array);
                    needLaunch = false;
                } else {
                    needLaunch = true;
                }
            }


            if (Logger.isDebug()) {
                Log.d("BaseLogReaper", "batchSession: needLaunch ==" + needLaunch + " event_only = " + eventOnly + " event_id[0]=" + eventId[0]);
            }
            // In event-only mode with a known position, reading resumes after the last event
            // already taken; otherwise it starts at the session's first event.
            if (eventOnly && eventId[0] > 0) {
                cursor = database.query("event", EVENT_COLUMNS,
                        "_id > ? AND session_id=?",
                        new String[]{String.valueOf(eventId[0]), String.valueOf(session.sequence)}, null, null, "_id ASC",
                        String.valueOf(MAX_EVENT_COUNT));
            } else {
                cursor = database.query("event", EVENT_COLUMNS, "session_id = ?",
                        sessionId, null, null, "_id ASC",
                        String.valueOf(MAX_EVENT_COUNT));
            }
            long maxEventId = 0;
            int count = 0;
            // Events are read oldest first. maxEventId ends as the highest id taken, which the
            // deletion step below relies on.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String category = cursor.getString(1);
                String tag = cursor.getString(2);
                String label = null;
                if (!cursor.isNull(3)) {
                    label = cursor.getString(3);
                }
                long value = 0;
                if (!cursor.isNull(4)) {
                    value = cursor.getLong(4);
                }
                long extValue = 0;
                if (!cursor.isNull(5)) {
                    extValue = cursor.getLong(5);
                }
                String extJson = null;
                if (!cursor.isNull(6)) {
                    extJson = cursor.getString(6);
                }
                long userId = 0;
                if (!cursor.isNull(7)) {
                    userId = cursor.getLong(7);
                }
                final long timestamp = cursor.getLong(8);
                if (maxEventId < id) {
                    maxEventId = id;
                }

                // ext_json serves as the base object, and invalid JSON is replaced by an empty
                // object. The standard fields written next overwrite any keys of the same name.
                JSONObject extJsonObj = null;
                if (!StringUtils.isEmpty(extJson)) {
                    try {
                        extJsonObj = new JSONObject(extJson);
                    } catch (Exception ignored) {

                    }
                }
                if (extJsonObj == null) {
                    extJsonObj = new JSONObject();
                }
                extJsonObj.put("category", category);
                extJsonObj.put("tag", tag);
                if (!StringUtils.isEmpty(label)) {
                    extJsonObj.put("label", label);
                }
                // A zero value or ext_value and a non-positive user_id are left out of the JSON. A
                // stored 0 and a NULL therefore look the same in the payload.
                if (value != 0) {
                    extJsonObj.put("value", value);
                }
                if (extValue != 0) {
                    extJsonObj.put("ext_value", extValue);
                }
                if (userId > 0) {
                    extJsonObj.put("user_id", userId);
                }
                extJsonObj.put("session_id", session.sessionId);
                extJsonObj.put("datetime", AppLogReaper.formatTime(timestamp));
                eventArray.put(extJsonObj);
                count++;
            }
            // Any event marks the session as needing a launch entry.
            if (count > 0) {
                log.put("event", eventArray);
                needLaunch = true;
                if (Logger.isDebug()) {
                    Log.d("BaseLogReaper", "batchSession: needLaunch =" + needLaunch);
                }
            }
            // !eventOnly is passed as the clear flag. When it is false, buildMiscLogBatch leaves a
            // page of fewer than 100 rows in place for a later call.
            JSONArray miscArr = buildMiscLogBatch(!eventOnly, session.sequence, session.sessionId, header, timeSync);
            if (miscArr != null && miscArr.length() > 0) {
                log.put("log_data", miscArr);
                needLaunch = true;
            }
            // The callback receives the payload before launch, magic_tag and header are added.
            if (gameAppLogCallback != null) {
                try {
                    gameAppLogCallback.onUpload(session.sequence, session.sessionId, log);
                } catch (Exception e) {
                    Logger.e("LGAppLog",
                            "onLogSessionBatchEvent exception: " + e);
                }
            }
            if (Logger.isDebug()) {
                Log.d("BaseLogReaper", "batchSession: session.launch_sent =" + session.launchSent);
            }
            // A session whose launch was already sent, or an event-only pass with clear set, gets
            // no new launch entry.
            if (session.launchSent) {
                needLaunch = false;
            }

            if (eventOnly && clear) {
                needLaunch = false;
            }
            // The current session gets a launch entry only when no terminate record was added.
            // Sessions without pages are marked as background.
            if (needLaunch && log.isNull("terminate")) {
                if (Logger.isDebug()) {
                    Log.d("BaseLogReaper", "batchSession: needLaunch && log.isNull(BaseAppLog.KEY_TERMINATE)==" + needLaunch + " " + log.isNull("terminate"));
                }
                JSONObject launch = new JSONObject();
                launch.put("datetime", AppLogReaper.formatTime(session.startTime));
                launch.put("session_id", session.sessionId);
                if (session.nonPage) {
                    launch.put("is_background", true);
                }
                launchArray.put(launch);
            }

            // The previous session's launch is added whenever that session was a foreground one,
            // independent of needLaunch.
            if (lastSession != null && !lastSession.nonPage) {
                JSONObject launch = new JSONObject();
                launch.put("datetime", AppLogReaper.formatTime(lastSession.startTime));
                launch.put("session_id", lastSession.sessionId);
                launchArray.put(launch);
            }

            // At the cap, only events up to maxEventId are deleted and the session row is kept for
            // the next pass. For example, 200 events ending at id 950 leave eventId[0] = 950.
            // Below the cap, all of the session's events go, and the session row goes too when
            // clear is set.
            if (count >= MAX_EVENT_COUNT) {
                String[] whereArgs = {String.valueOf(session.sequence), String.valueOf(maxEventId)};
                database.delete("event", "session_id= ? AND _id<= ?",
                        whereArgs);
                eventId[0] = maxEventId;
            } else {
                database.delete("event", "session_id = ?", sessionId);
                if (clear) {
                    database.delete("session", "_id = ?", sessionId);
                }
            }

            // Page rows are removed only when clear is set, even though a terminate record may
            // have been built from them without it.
            if (clear) {
                database.delete("page", "session_id = ?", sessionId);
            }

            if (launchArray.length() > 0) {
                log.put("launch", launchArray);
            }

            // A payload is queued only when it holds a terminate, event or launch entry. A payload
            // with only log_data is not queued here.
            if (!(log.isNull("terminate") && log.isNull("event")
                    && log.isNull("launch") && log.isNull("item_impression"))) {
                log.put("magic_tag", "ss_app_log");
                if (timeSync != null) {
                    log.put("time_sync", timeSync);
                }
                // The header is copied keeping only the keys named by getExtraHeaderKeys; the
                // JSONObject(JSONObject, String[]) constructor copies just those. The version
                // fields are then replaced with the ones recorded for this session.
                if (!StringUtils.isEmpty(session.appVersion) && session.versionCode > 0) {
                    JSONObject header2 = new JSONObject(header, getExtraHeaderKeys());
                    header2.put("app_version", session.appVersion);
                    header2.put("version_code", session.versionCode);
                    header = header2;
                }
                log.put("header", header);

                // The payload string is handed back through the one-element array before it is
                // written to the queue.
                logValue[0] = log.toString();
                baseLogId = addQueueLog(logValue[0]);
            }

            // Marks the transaction successful; the actual commit happens in the finally block
            // through endTransaction.
            database.setTransactionSuccessful();
            return baseLogId;
        } catch (Exception e) {
            Logger.e("LGAppLog", "batchSession exception " + e);
            // After an exception the transaction rolls back, so the event, page and misc rows
            // deleted above come back, and nothing stays queued.
            return 0;
        } finally {
            closeCursorAndEndTransaction(cursor, database);
        }
    }

    /**
     * Collects misc_log rows for one session, up to 100 per query, deletes each page read and
     * returns the JSON objects from the first page; each later page is queued as a payload of its
     * own. Rows with an empty value or log_type, or unparsable JSON, are skipped.
     * Exceptions are swallowed, and whatever was collected so far is returned.
     */
    private JSONArray buildMiscLogBatch(boolean clear, long sessionId,
                                        String sessionIdString, JSONObject header, JSONObject timeSync) {
        Cursor cursor = null;
        JSONArray result = null;
        try {
            // Highest misc_log id already handled; each loop pass asks for rows above it, 100 at a
            // time.
            long baseLogId = 0;

            while (true) {
                String[] miscWhereArgs = {String.valueOf(baseLogId),
                        String.valueOf(sessionId)};

                JSONArray miscBatch = new JSONArray();
                closeCursor(cursor);
                cursor = database.query("misc_log", MISC_LOG_COLUMNS,
                        "_id > ? AND session_id=?", miscWhereArgs, null, null,
                        "_id ASC", "100");

                int count = cursor.getCount();
                // When not clearing, a session with fewer than 100 pending rows is left untouched,
                // and result stays null.
                if (!clear && count < 100) {
                    break;
                }

                long maxId = 0;
                while (cursor.moveToNext()) {
                    long recordId = cursor.getLong(0);
                    String logType = cursor.getString(1);
                    String value = cursor.getString(2);
                    if (maxId < recordId) {
                        maxId = recordId;
                    }

                    // 检查value和log_type
                    if (StringUtils.isEmpty(value)
                            || StringUtils.isEmpty(logType)) {
                        continue;
                    }

                    JSONObject log;
                    try {
                        log = new JSONObject(value);
                    } catch (Exception e) {
                        continue;
                    }

                    try {
                        log.put("log_id", recordId);
                        if (!StringUtils.isEmpty(logType)) {
                            log.put("log_type", logType);
                        }
                        miscBatch.put(log);
                    } catch (Exception ignored) {

                    }

                }

                // The first page is returned to the caller for inclusion in its payload, while
                // later pages are queued separately. For example, with 230 valid rows and clear
                // set, ids 1 to 100 are returned, 101 to 200 are queued, and the last 30 are
                // queued before the loop stops.
                boolean laterPage = baseLogId != 0;
                if (!laterPage) {
                    result = miscBatch;
                }
                // maxId did not advance, so the page was empty and there is nothing to delete.
                if (maxId <= baseLogId) {
                    break;
                }
                String[] whereArgs = {String.valueOf(maxId)};
                // Rows are deleted right after their page is read, inside the caller's
                // transaction, so a rollback in buildSessionBatch restores them.
                database.delete("misc_log", "_id<= ? ", whereArgs);

                // Later pages get their own payload with the header as passed in. The per-session
                // version override in buildSessionBatch does not apply to them.
                if (laterPage) {
                    JSONObject batch = new JSONObject();
                    batch.put("magic_tag", "ss_app_log");
                    if (timeSync != null) {
                        batch.put("time_sync", timeSync);
                    }
                    batch.put("log_data", miscBatch);
                    if (header != null) {
                        batch.put("header", header);
                    }
                    addQueueLog(batch.toString());
                }
                // A page with fewer than 100 collected objects is treated as the last one. Skipped
                // rows reduce this count too.
                if (miscBatch.length() < 100) {
                    break;
                }
                baseLogId = maxId;
            }

            return result;
        } catch (Exception e) {

        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Takes up to 100 of the oldest mon_log rows from all sessions, deletes them and queues a
     * single payload under the key "data" with log type 2. It returns the queue row id, or 0 when
     * nothing usable was read or an exception was caught.
     */
    synchronized long buildMonLogBatch(JSONObject header, JSONObject timeSync) {
        Cursor cursor = null;
        String value = null;
        try {
            cursor = database.query("mon_log", MON_LOG_COLUMNS, null, null,
                    null, null, "_id ASC", "100");
            long maxId = 0;
            JSONArray dataArray = new JSONArray();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String logType = cursor.getString(1);
                String logValue = cursor.getString(2);
                if (maxId < id) {
                    maxId = id;
                }
                JSONObject log;
                try {
                    log = new JSONObject(logValue);
                } catch (Exception e) {
                    continue;
                }
                try {
                    log.put("log_id", id);
                    if (!StringUtils.isEmpty(logType)) {
                        log.put("log_type", logType);
                    }
                    dataArray.put(log);
                } catch (Exception e) {

                }
            }
            // The cursor is set to null after closing so the finally block does not touch it
            // again.
            cursor.close();
            cursor = null;

            // maxId is positive as soon as one row was read, so rows with unparsable JSON are
            // deleted along with the rest. Reading and deleting are not wrapped in a transaction.
            if (maxId > 0) {
                String[] whereArgs = {String.valueOf(maxId)};
                database.delete("mon_log", "_id<= ?", whereArgs);
            }

            if (dataArray.length() > 0) {
                JSONObject batch = new JSONObject();
                batch.put("magic_tag", "ss_app_log");
                if (timeSync != null) {
                    batch.put("time_sync", timeSync);
                }
                batch.put("data", dataArray);
                if (header != null) {
                    batch.put("header", header);
                }
                value = batch.toString();
            }
        } catch (Exception e) {

        } finally {
            closeCursor(cursor);
        }

        // The queue insert runs after the try block, so an exception from it reaches the caller.
        if (value != null) {
            return insertQueueLog(value, 2);
        }

        return 0;
    }


    /**
     * Opens the database file at schema version 2, which decides whether onCreate or onUpgrade
     * runs when the handle is first opened.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "tt_light_game_log.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE session ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "value VARCHAR NOT NULL, " + "timestamp INTEGER, " + "duration INTEGER, " + "non_page INTEGER, " + "app_version VARCHAR, " + "version_code INTEGER, " + "pausetime INTEGER," + "launch_sent INTEGER NOT NULL DEFAULT 0 " + ")");
                db.execSQL("CREATE TABLE event ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "category VARCHAR, " + "tag VARCHAR, " + "label VARCHAR, " + "value INTEGER, " + "ext_value INTEGER, " + "ext_json TEXT, " + "user_id INTEGER, " + "timestamp INTEGER, " + "session_id INTEGER " + ")");
                db.execSQL("CREATE TABLE page ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "name VARCHAR, " + "duration INTEGER, " + "session_id INTEGER " + ")");
                db.execSQL("CREATE TABLE queue ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "value TEXT, " + "is_crash INTEGER NOT NULL DEFAULT 0, " + "log_type INTEGER NOT NULL DEFAULT 0, " + "timestamp INTEGER, " + "retry_count INTEGER, " + "retry_time INTEGER " + ")");
                db.execSQL("CREATE TABLE misc_log ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "log_type VARCHAR, " + "value TEXT, " + "session_id INTEGER  " + ")");
                db.execSQL("CREATE TABLE mon_log ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "log_type VARCHAR, " + "value TEXT " + ")");
                db.execSQL("CREATE TABLE game_period " + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "game_period_start_time INTEGER, " + "game_period_end_time INTEGER  " + ")");
                db.execSQL("CREATE TABLE cross_promotion "+ "(" + "rec_id INTEGER PRIMARY KEY , " + "app_id VARCHAR, " + "download_url VARCHAR, " + "video_url VARCHAR, " + "pkg_name VARCHAR, " + "title VARCHAR, " + "start_download INTEGER, " + "video_download INTEGER, " + "game_id INTEGER, " + "video_local_path VARCHAR, " + "show_count INTEGER, " + "game_name VARCHAR  " + ")");
                db.execSQL("CREATE TABLE announce_record ("+ "announce_id INTEGER PRIMARY KEY, "+ "show_time INTEGER  "+ ")");
                db.execSQL("CREATE TABLE download_event ("+ "id INTEGER PRIMARY KEY, "+ "game_id INTEGER, "+ "rec_id INTEGER, "+ "position VARCHAR, "+ "package_name VARCHAR, "+ "notice_id INTEGER, "+ "cur_time INTEGER  "+ ")");
            } catch (Exception e) {
                Logger.w("LGAppLog", "create db exception " + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.e("BaseLogReaper", "onUpgrade: oldversion =" + oldVersion + "  newVersion =" + newVersion);
            // A version 1 database only gets the cross_promotion table added; no other table
            // changes on upgrade.
            if(oldVersion<2){
                try{
                    db.execSQL("CREATE TABLE cross_promotion "+ "(" + "rec_id INTEGER PRIMARY KEY , " + "app_id VARCHAR, " + "download_url VARCHAR, " + "video_url VARCHAR, " + "pkg_name VARCHAR, " + "title VARCHAR, " + "start_download INTEGER, " + "video_download INTEGER, " + "game_id INTEGER, " + "video_local_path VARCHAR, " + "show_count INTEGER, " + "game_name VARCHAR  " + ")");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }

    }
}
