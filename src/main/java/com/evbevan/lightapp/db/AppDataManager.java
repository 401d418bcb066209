/*
 * Reads and writes the app_deleted table through one shared database connection from
 * AppDataHelper. initializeInstance must run once before getInstance, which returns null until
 * then. Each of the three operations locks on the helper and reopens the connection if an earlier
 * operation closed it. It then does its work in a transaction and ends that transaction and closes
 * the connection in finally. Records go in and come out as ShortcutManager.ShortcutBean objects.
 */
package com.evbevan.lightapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evbevan.lightapp.manager.ShortcutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 作 用 ：使用此类进行对应用商品表的操作
 */
public class AppDataManager {

    /**
     * Null until initializeInstance runs; later initializeInstance calls keep the first instance.
     */
    private static AppDataManager instance;
    private AppDataHelper app_data_helper;

    /**
     * 只是使用一次
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new AppDataManager(context);
        }
    }

    public static synchronized AppDataManager getInstance() {
        return instance;
    }

    /**
     * Closed at the end of every operation, so each operation reopens it first when isOpen is
     * false.
     */
    private SQLiteDatabase db;

    public AppDataManager(Context context) {
        app_data_helper = AppDataHelper.getInstance(context);
        // Opening a writable database here runs AppDataHelper.onCreate the first time, which
        // creates the table.
        db = app_data_helper.getWritableDatabase();
    }

    /**
     * app_deleted的columns
     */
    private static final String[] app_deleted_columns = {"id", "AppID", "LogoUrl",
            "Title", "Type", "IsDel", "ClickUrl"};


    /**
     * 插入已删除的列表
     */
    public void insert_app_deleted(List<ShortcutManager.ShortcutBean> app_data_list) {
        // An empty list returns before any lock, transaction or close happens.
        if (app_data_list.isEmpty()) {
            return;
        }
        // Locking on the shared helper stops these operations from running at once on the one
        // connection when called from different threads.
        synchronized (app_data_helper) {

            if (!db.isOpen()) {
                db = app_data_helper.getWritableDatabase();
            }
            db.beginTransaction();
            try {

                // One ContentValues is reused for every row. Each key is overwritten per item and
                // id is never set, so SQLite assigns each row a new integer key.
                ContentValues values = new ContentValues(9);
                for (int i = 0; i < app_data_list.size(); i++) {
                    values.put("AppID", app_data_list.get(i).getAppId());
                    values.put("LogoUrl", app_data_list.get(i).getLogoUrl());
                    values.put("Title", app_data_list.get(i).getTitle());
                    values.put("Type", app_data_list.get(i).getType());
                    values.put("IsDel", app_data_list.get(i).getIsDel());
                    values.put("ClickUrl", app_data_list.get(i).getClickUrl());
                    // A failing insert returns -1 instead of throwing, so it does not roll back
                    // the other rows.
                    db.insert(AppDataHelper.APP_DELETED, null, values);

                }
                //注意，这里必须设置为成功，否则 endTransaction()时回滚。
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // An exception skips setTransactionSuccessful, so every row inserted in this call
                // is rolled back.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                db.endTransaction();
                db.close();
            }
        }


    }

    /**
     * 获取已删除的桌面列表
     */
    public List<ShortcutManager.ShortcutBean> get_app_deleted() {
        synchronized (app_data_helper) {

            if (!db.isOpen()) {
                db = app_data_helper.getWritableDatabase();
            }
            db.beginTransaction();
            List<ShortcutManager.ShortcutBean> app_deleted_list = new ArrayList<ShortcutManager.ShortcutBean>();
            try {

                // Rows come back in ascending id order.
                Cursor cursor = db.query("app_deleted", app_deleted_columns, null, null, null, null, "id asc");

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        ShortcutManager.ShortcutBean short_cut_bean = new ShortcutManager.ShortcutBean();
                        short_cut_bean.setAppId(cursor.getString(cursor.getColumnIndex("AppID")));
                        short_cut_bean.setLogoUrl(cursor.getString(cursor.getColumnIndex("LogoUrl")));
                        short_cut_bean.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                        short_cut_bean.setType(cursor.getInt(cursor.getColumnIndex("Type")));
                        short_cut_bean.setIsDel(cursor.getString(cursor.getColumnIndex("IsDel")));
                        short_cut_bean.setClickUrl(cursor.getString(cursor.getColumnIndex("ClickUrl")));
                        app_deleted_list.add(short_cut_bean);
                    } while (cursor.moveToNext());
                    cursor.close();
                    //注意，这里必须设置为成功，否则 endTransaction()时回滚。
                    db.setTransactionSuccessful();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // An empty table yields null, not an empty list; finally still ends the
                    // transaction and closes the connection before the method returns.
                    return null;

                }

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }


            // If reading fails partway, the exception is caught and the rows read so far are
            // returned.
            return app_deleted_list;

        }


    }

    /**
     * Empties app_deleted by dropping it and recreating it with the same schema, which also
     * restarts id numbering.
     */
    public void deleteTableRecommend() {
        synchronized (app_data_helper) {

            if (!db.isOpen()) {
                db = app_data_helper.getWritableDatabase();
            }
            db.beginTransaction();
            try {
                // IF EXISTS lets this statement run even when the table is already gone.
                String sql = "DROP TABLE IF EXISTS app_deleted";
                db.execSQL(sql);
                db.execSQL(AppDataHelper.CREAT_TB_APP_DELETED);
                //注意，这里必须设置为成功，否则 endTransaction()时回滚。
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                db.endTransaction();
                db.close();
            }
        }


    }
}
