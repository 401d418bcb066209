/*
 * Opens the SQLite database app_data.db at schema version 2. When the database is first created,
 * it builds the single app_deleted table of app records, with an integer id key, an integer Type
 * and text columns. getInstance hands out one shared helper, which AppDataManager uses.
 */
package com.evbevan.lightapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 类 作 用 ：用于应用商品列表的创建
 */
public class AppDataHelper extends SQLiteOpenHelper {
    public static final String APP_DELETED = "app_deleted";
    //已删除应用商品表
    public static final String CREAT_TB_APP_DELETED = "create table " + APP_DELETED + "(id integer primary key ," +
            "AppID varchar(255), "+"LogoUrl varchar(255)"+"," +
            "Title varchar(255)"+"," +"Type  integer"+","+
            "IsDel varchar(255)"+","+"ClickUrl varchar(255)"+")";



    public static AppDataHelper mInstance;

    private static final String DB_NAME="app_data.db";
    public static final int VERISION = 2;


    public AppDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version) {
        super(context, name, factory, version);
    }
    public AppDataHelper(Context context) {
        this(context, DB_NAME, null, VERISION);
    }
    /**
     * 用单例模式来维护AppDataHelper对象
     */
    public static synchronized AppDataHelper getInstance(Context context) {

        // Only the first call's context builds the helper; later calls return that same helper
        // whatever context they pass.
        if (mInstance == null) {
            mInstance = new AppDataHelper(context);
        }
        return mInstance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREAT_TB_APP_DELETED);
    }

    /**
     * Left empty, so opening an older database at a higher version leaves its existing tables
     * untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

    }

}
