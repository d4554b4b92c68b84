// Stand-in for the archiving SDK's local database; the password (an encryption key in the SDK) is not used here.
package com.tm.androidcopysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLFactory {
    private static SQLiteOpenHelper sHelper;

    public static synchronized SQLiteDatabase getSQLinfo(Context ctx, String password) {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(ctx.getApplicationContext(), "androidcopysdk.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
