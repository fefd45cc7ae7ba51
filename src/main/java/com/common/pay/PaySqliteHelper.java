/*
 * Process-wide SQLite helper over one pay_order table keyed by orderId. insert writes a PayData
 * row and replaces any row with the same orderId. queryByOrderId reads matching rows back into
 * PayData objects and passes them to a QueryCallback. Both calls open the database on the caller's
 * thread.
 */
package com.common.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地订单库：下单时记下订单号与商品，统计时按订单号查回
 */
public class PaySqliteHelper extends SQLiteOpenHelper {

    public interface QueryCallback {
        void onQuerySuccess(List<PayData> mList);
    }

    private static final String TABLE = "pay_order";
    /**
     * Volatile for the double-checked creation in getInstance. The first Context passed wins, and
     * later ones are ignored.
     */
    private static volatile PaySqliteHelper instance;

    private PaySqliteHelper(Context context) {
        // Uses the application context so no Activity is held; the schema is version 1.
        super(context.getApplicationContext(), "pay_order.db", null, 1);
    }

    public static PaySqliteHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PaySqliteHelper.class) {
                if (instance == null) {
                    instance = new PaySqliteHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indexes 0 to 3 that queryByOrderId reads with a null
        // projection.
        db.execSQL("CREATE TABLE " + TABLE + " (orderId TEXT PRIMARY KEY, productId TEXT, productPrice REAL, productDesc TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(PayData data) {
        ContentValues values = new ContentValues();
        values.put("orderId", data.orderId);
        values.put("productId", data.productId);
        // A null Float is stored as SQL NULL.
        values.put("productPrice", data.productPrice);
        values.put("productDesc", data.productDesc);
        // Replace on conflict: inserting an existing orderId overwrites all four columns of that
        // row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Runs synchronously and calls back on the same thread after the cursor is closed. The list is
     * empty when nothing matches and holds at most one entry, because orderId is the primary key.
     */
    public void queryByOrderId(String orderId, QueryCallback callback) {
        List<PayData> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, null, "orderId = ?", new String[]{orderId}, null, null, null)) {
            while (c.moveToNext()) {
                PayData data = new PayData();
                data.orderId = c.getString(0);
                data.productId = c.getString(1);
                // The NULL check keeps a missing price null rather than reading it as 0.
                data.productPrice = c.isNull(2) ? null : c.getFloat(2);
                data.productDesc = c.getString(3);
                list.add(data);
            }
        }
        callback.onQuerySuccess(list);
    }
}
