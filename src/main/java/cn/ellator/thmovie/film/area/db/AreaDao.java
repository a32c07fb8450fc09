/*
 * Looks up area numbers by name in the local SQLite area tables. One query gets a province's
 * number and one gets a city's number. Both filter to area level 2 and bind the name as a query
 * parameter.
 */
package cn.ellator.thmovie.film.area.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * [描述]区域数据库工具
 * 
 */
public class AreaDao {

	public static final String PROVINCE_NO_SQL = "SELECT pAreaNo FROM TB_Areas WHERE areaLevel = 2 AND pAreaName = ? ";

	public static final String CITY_NO_SQL = "SELECT areaNo FROM TB_AreasCity WHERE areaLevel = 2 AND areaName = ? ";
/**
 * [简要描述]:查询省的区域编号
 * pAreaNo
 */
	public static String findProvinceNo(SQLiteDatabase db, String provinceName) {
		Cursor cursor = db.rawQuery(PROVINCE_NO_SQL,
				new String[] { provinceName });
		String provinceNo = null;
		// A number comes back only when exactly one row matches; no match or several matches leave
		// null, and the cursor is closed either way.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			provinceNo = cursor.getString(cursor.getColumnIndex("pAreaNo"));
		}
		cursor.close();
		return provinceNo;
	}
	/**
	 * [简要描述]:查询城市编号
	 */
	public static String findCityNo(SQLiteDatabase db,
			String cityName) {
		Cursor cursor = db.rawQuery(CITY_NO_SQL,
				new String[] { cityName });
		String cityNo = null;
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			cityNo = cursor.getString(cursor.getColumnIndex("areaNo"));
		}
		cursor.close();
		return cityNo;
	}
}
