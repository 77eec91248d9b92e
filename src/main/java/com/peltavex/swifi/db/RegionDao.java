package com.peltavex.swifi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The region table (provinces, cities, districts) that ships with the app as assets/region.csv,
 * one "code,name" line each: a province code has 2 digits, its cities 4 starting with it, their
 * districts 6. It is loaded into an in-memory SQLite table region(code, name).
 */
public class RegionDao {

    /** One region: key is its code, value its name. */
    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private SQLiteDatabase mDb;

    public RegionDao(Context context) {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("create table region (code text primary key, name text)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("region.csv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] codeName = line.split(",", 2);
                if (codeName.length == 2) {
                    mDb.execSQL("insert into region (code, name) values (?, ?)", new Object[] { codeName[0], codeName[1] });
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The province, city and district a code names, in that order (as far as the code goes). */
    public List<KeyValue> getRegionByCode(String code) {
        String province = code.length() >= 2 ? code.substring(0, 2) : code;
        String city = code.length() >= 4 ? code.substring(0, 4) : code;
        return query("select code, name from region where code in (?, ?, ?) order by length(code)",
                new String[] { province, city, code });
    }

    /** The regions one level under parentCode ("" for the provinces), ordered by code. */
    public List<KeyValue> getSubRegions(String parentCode) {
        // "_" matches one character: the codes two digits longer than parentCode that start with it.
        return query("select code, name from region where code like ? order by code", new String[] { parentCode + "__" });
    }

    private List<KeyValue> query(String sql, String[] args) {
        List<KeyValue> list = new ArrayList<KeyValue>();
        Cursor cursor = mDb.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            list.add(new KeyValue(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    public void closeDB() {
        if (mDb != null && mDb.isOpen()) {
            mDb.close();
        }
    }
}
