/*
 * Gives the app one shared SQLiteOpenHelper for EllatorFilm_xfk.db and builds its two area tables.
 * Both onCreate and onUpgrade call createTables. In one transaction it drops, recreates and seeds
 * both tables from AreaSeedData, so an upgrade replaces any stored rows with the seed rows.
 * CreateTablesListener only logs when that transaction begins, commits or rolls back.
 */
package cn.ellator.thmovie.film.area;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.util.Log;

/**
 * 数据库连接
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	public static final String TAG = DatabaseHelper.class.getName();

	private static DatabaseHelper instance = null;
	
	public static DatabaseHelper getInstance(Context context)
	{
		// The first call with a non-null context creates the helper, and later calls return it
		// whatever context they pass; a null context before that returns null.
		if (instance == null && context != null)
		{
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	private DatabaseHelper(Context context)
	{
		super(context, "EllatorFilm_xfk.db", null, 1);
	}

	/** 当第一次创建数据库时回调 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createTables(db);
	}

	/** 不同版本的数据库时更新数据库表 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		createTables(db);
	}

	/** 建表并写入初始区域数据，在事务中执行 */
	private void createTables(SQLiteDatabase db)
	{
		//开启带监听的事务
		db.beginTransactionWithListener(new CreateTablesListener());
		// Any exception from these statements skips setTransactionSuccessful, so endTransaction in
		// finally rolls all of them back and the listener logs the failure.
		try
		{
			//建表前先删除表
			db.execSQL(DbContract.AreasTable.DROP_TABLE_SQL);
			db.execSQL(DbContract.AreasCityTable.DROP_TABLE_SQL);
			//创建表
			db.execSQL(DbContract.AreasTable.CREATE_TABLE_SQL);
			db.execSQL(DbContract.AreasCityTable.CREATE_TABLE_SQL);
			for(String sql:AreaSeedData.AREA_INSERTS){
				db.execSQL(sql);
			}
			for(String sql:AreaSeedData.CITY_INSERTS){
				db.execSQL(sql);
			}
			//数据库操作成功
			db.setTransactionSuccessful();
		}
		finally
		{
			//结束事务
			db.endTransaction();
		}
	}

	class CreateTablesListener implements SQLiteTransactionListener
	{

		@Override
		public void onBegin()
		{
			Log.i(TAG, "create tables..onBegin()");
		}

		@Override
		public void onCommit()
		{
			Log.i(TAG, "create tables..onCommit()");
		}

		@Override
		public void onRollback()
		{
			Log.e(TAG, "fail to create tables！");
		}
	}

}
