package cn.ellator.thmovie.film.area;

// SQL insert statements that seed TB_Areas with the province-level areas.
public class AreaSeedData {
    /**
     * Each entry is one complete statement with its own trailing semicolon, so entries can be run
     * one at a time or joined into a script. The inserts give no column list, so the five values
     * bind by position and must match the column order of TB_Areas: a six-digit code in quotes,
     * the name, the integer 2, and two timestamp strings. Adding or reordering table columns would
     * break every row. All 34 codes are distinct and end in 0000. The rows are not sorted by code.
     * Because of final, the array cannot be swapped for another, but any caller can still
     * overwrite its entries.
     */
    public static final String[] AREA_INSERTS = new String[] {
            "INSERT INTO TB_Areas VALUES('310000','上海市',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('530000','云南省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('150000','内蒙古自治区',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('110000','北京市',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('710000','台湾省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('220000','吉林省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('510000','四川省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('120000','天津市',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('640000','宁夏回族自治区',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('340000','安徽省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('370000','山东省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('140000','山西省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('440000','广东省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('450000','广西壮族自治区',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('650000','新疆维吾尔自治区',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('320000','江苏省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('360000','江西省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('130000','河北省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('410000','河南省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('330000','浙江省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('460000','海南省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('420000','湖北省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('430000','湖南省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('820000','澳门特别行政区',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('620000','甘肃省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('350000','福建省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('540000','西藏自治区',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('520000','贵州省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('210000','辽宁省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('500000','重庆市',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('610000','陕西省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('630000','青海省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('810000','香港特别行政区',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
            "INSERT INTO TB_Areas VALUES('230000','黑龙江省',2,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000');",
        };
}
