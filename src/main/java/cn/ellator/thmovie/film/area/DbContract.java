/*
 * Holds the table names, column names, and drop and create SQL for the two area tables that
 * DatabaseHelper runs. AreasTable is keyed by pAreaNo and AreasCityTable by areaNo. The city
 * table's pAreaNo column shares the parent table's column name, but nothing in the SQL declares a
 * foreign key between them.
 */
package cn.ellator.thmovie.film.area;

/**
 * 行政区域表，影院区域表名及字段
 */
public final class DbContract {

	public DbContract(){

	}
	
	/**
	 * 行政区域表
	 */
	public static final class AreasTable{

		public static final String TABLE_NAME = "TB_Areas";
		public static final String PAREA_NO = "pAreaNo";
		public static final String PAREA_NAME = "pAreaName";
		public static final String AREA_LEVEL = "areaLevel";

		public static final String CREATE_TIME = "createTime";
		public static final String MODIFY_TIME = "modifyTime";
		
		public static final String DROP_TABLE_SQL = "drop table if exists "+ TABLE_NAME + ";";
        /**
         * Every column has a default, so an insert that names no columns succeeds once. A second
         * such insert fails on the duplicate default primary key. areaLevel must lie between 1 and
         * 3. The time defaults are filled only when a row is inserted.
         */
        public static final String CREATE_TABLE_SQL =
        "create table " + TABLE_NAME + " (" +
        	PAREA_NO + "              TEXT                    not null default '440000'," +  //广东省
        	PAREA_NAME + "            TEXT                    not null default '\u5e7f\u4e1c\u7701'," +  //广东省
        	AREA_LEVEL + "            INTEGER                 not null default 2 check (" + AREA_LEVEL + " between 1 and 3)," +
            CREATE_TIME + "           TEXT                    not null default(datetime('now','localtime'))," +
            MODIFY_TIME + "           TEXT                    not null default(datetime('now','localtime'))," +
            "primary key (" + PAREA_NO + "));";
        
	}
	
	/**
	 * 影院区域表
	 */
	public static final class AreasCityTable{
		
		public static final String TABLE_NAME = "TB_AreasCity";
		public static final String AREA_NO = "areaNo";
		public static final String AREA_NAME = "areaName";
		public static final String PAREA_NO = "pAreaNo";

		public static final String IS_SELL_TICKET = "isSellTicket";
		public static final String AREA_LEVEL = "areaLevel";
		public static final String CREATE_TIME = "createTime";
		public static final String MODIFY_TIME = "modifyTime";
		public static final String PING_YING = "pingYing";			//拼音

		public static final String DROP_TABLE_SQL = "drop table if exists "+ TABLE_NAME + ";";
		/**
		 * Inserts must supply areaNo, areaName and pingYing, which have no defaults. For example,
		 * an insert giving only those three gets pAreaNo '0', areaLevel 1, isSellTicket 1, and
		 * both times set to the local insert time. An isSellTicket of 2 or an areaLevel of 0 fails
		 * its check constraint.
		 */
		public static final String CREATE_TABLE_SQL =
		"create table " + TABLE_NAME + " (" +
			AREA_NO + "               TEXT                    not null," +   //城市编码
			AREA_NAME + "             TEXT                    not null," +   //城市名称
			PAREA_NO + "              TEXT                    not null default '0'," + //   父级城市
			AREA_LEVEL + "            INTEGER                 not null default 1 check (" + AREA_LEVEL + " between 1 and 3)," + //城市级别
			IS_SELL_TICKET + "         INTEGER                 not null default 1 check (" + IS_SELL_TICKET + " between 0 and 1)," + //是否上线 0：没有 1 ：是
			CREATE_TIME + "           TEXT                    not null default(datetime('now','localtime'))," +
			MODIFY_TIME + "           TEXT                    not null default(datetime('now','localtime'))," +
			PING_YING + "\t\t\t  TEXT                    not null," +
			"primary key (" + AREA_NO + "));";
		
	}
}
