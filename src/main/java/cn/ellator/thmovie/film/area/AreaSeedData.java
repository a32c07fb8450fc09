/*
 * Holds ready-made SQL as two arrays of string constants, one for the provinces and one for their
 * cities, with no methods, so a caller must run each string itself. Every city row's third value
 * is a province code present in AREA_INSERTS, for example 440100 广州市 points to 440000 广东省. Running
 * the province array before the city array ensures each parent code already exists when its cities
 * are inserted. Neither array checks for existing rows, so running them a second time depends on
 * the tables' keys.
 */
package cn.ellator.thmovie.film.area;

// SQL insert statements that seed TB_Areas with the province-level areas and TB_AreasCity with cities.
public class AreaSeedData {
    /**
     * Holds 34 statements. Each row binds five values by position, with no column list: a
     * six-digit code ending in 0000, the name, the level 2, and two timestamp strings that are the
     * same in every row. A city belongs to the province whose code shares its first two digits,
     * for example 370200 青岛市 with 370000 山东省. Unlike the city array, these rows are not sorted by
     * code (310000 comes before 110000), so code should find a province by its code, not by its
     * position. 710000 has no city rows.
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

    /**
     * Seeds TB_AreasCity with the prefecture-level cities the location lookup matches. Like the
     * province rows, each entry is one statement with no column list, so its eight values bind by
     * position to the columns of TB_AreasCity: the six-digit city code, the city name, the code
     * of its province in TB_Areas, areaLevel 2 (the level findCityNo filters on, not the column
     * default 1), isSellTicket 1, two timestamp strings, and the lower-case pinyin. Names carry
     * the suffix a location fix gives a city, e.g. 广州市, and the four municipalities appear under
     * their own names with their 0100 codes. Hong Kong and Macau have no prefecture-level
     * division, so their one city row takes the region's name and code. Taiwan has no city rows.
     * The rows are sorted by code and hold each province's capital and some of its main cities,
     * not every city.
     */
    public static final String[] CITY_INSERTS = new String[] {
            "INSERT INTO TB_AreasCity VALUES('110100','北京市','110000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','beijing');",
            "INSERT INTO TB_AreasCity VALUES('120100','天津市','120000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','tianjin');",
            "INSERT INTO TB_AreasCity VALUES('130100','石家庄市','130000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','shijiazhuang');",
            "INSERT INTO TB_AreasCity VALUES('130200','唐山市','130000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','tangshan');",
            "INSERT INTO TB_AreasCity VALUES('130300','秦皇岛市','130000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','qinhuangdao');",
            "INSERT INTO TB_AreasCity VALUES('130600','保定市','130000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','baoding');",
            "INSERT INTO TB_AreasCity VALUES('140100','太原市','140000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','taiyuan');",
            "INSERT INTO TB_AreasCity VALUES('140200','大同市','140000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','datong');",
            "INSERT INTO TB_AreasCity VALUES('150100','呼和浩特市','150000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','huhehaote');",
            "INSERT INTO TB_AreasCity VALUES('150200','包头市','150000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','baotou');",
            "INSERT INTO TB_AreasCity VALUES('210100','沈阳市','210000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','shenyang');",
            "INSERT INTO TB_AreasCity VALUES('210200','大连市','210000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','dalian');",
            "INSERT INTO TB_AreasCity VALUES('220100','长春市','220000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','changchun');",
            "INSERT INTO TB_AreasCity VALUES('220200','吉林市','220000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','jilin');",
            "INSERT INTO TB_AreasCity VALUES('230100','哈尔滨市','230000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','haerbin');",
            "INSERT INTO TB_AreasCity VALUES('230200','齐齐哈尔市','230000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','qiqihaer');",
            "INSERT INTO TB_AreasCity VALUES('310100','上海市','310000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','shanghai');",
            "INSERT INTO TB_AreasCity VALUES('320100','南京市','320000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','nanjing');",
            "INSERT INTO TB_AreasCity VALUES('320200','无锡市','320000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','wuxi');",
            "INSERT INTO TB_AreasCity VALUES('320400','常州市','320000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','changzhou');",
            "INSERT INTO TB_AreasCity VALUES('320500','苏州市','320000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','suzhou');",
            "INSERT INTO TB_AreasCity VALUES('330100','杭州市','330000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','hangzhou');",
            "INSERT INTO TB_AreasCity VALUES('330200','宁波市','330000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','ningbo');",
            "INSERT INTO TB_AreasCity VALUES('330300','温州市','330000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','wenzhou');",
            "INSERT INTO TB_AreasCity VALUES('340100','合肥市','340000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','hefei');",
            "INSERT INTO TB_AreasCity VALUES('340200','芜湖市','340000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','wuhu');",
            "INSERT INTO TB_AreasCity VALUES('350100','福州市','350000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','fuzhou');",
            "INSERT INTO TB_AreasCity VALUES('350200','厦门市','350000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','xiamen');",
            "INSERT INTO TB_AreasCity VALUES('350500','泉州市','350000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','quanzhou');",
            "INSERT INTO TB_AreasCity VALUES('360100','南昌市','360000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','nanchang');",
            "INSERT INTO TB_AreasCity VALUES('360700','赣州市','360000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','ganzhou');",
            "INSERT INTO TB_AreasCity VALUES('370100','济南市','370000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','jinan');",
            "INSERT INTO TB_AreasCity VALUES('370200','青岛市','370000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','qingdao');",
            "INSERT INTO TB_AreasCity VALUES('370600','烟台市','370000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','yantai');",
            "INSERT INTO TB_AreasCity VALUES('410100','郑州市','410000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','zhengzhou');",
            "INSERT INTO TB_AreasCity VALUES('410300','洛阳市','410000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','luoyang');",
            "INSERT INTO TB_AreasCity VALUES('420100','武汉市','420000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','wuhan');",
            "INSERT INTO TB_AreasCity VALUES('420500','宜昌市','420000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','yichang');",
            "INSERT INTO TB_AreasCity VALUES('430100','长沙市','430000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','changsha');",
            "INSERT INTO TB_AreasCity VALUES('430200','株洲市','430000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','zhuzhou');",
            "INSERT INTO TB_AreasCity VALUES('440100','广州市','440000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','guangzhou');",
            "INSERT INTO TB_AreasCity VALUES('440300','深圳市','440000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','shenzhen');",
            "INSERT INTO TB_AreasCity VALUES('440400','珠海市','440000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','zhuhai');",
            "INSERT INTO TB_AreasCity VALUES('440600','佛山市','440000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','foshan');",
            "INSERT INTO TB_AreasCity VALUES('441900','东莞市','440000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','dongguan');",
            "INSERT INTO TB_AreasCity VALUES('442000','中山市','440000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','zhongshan');",
            "INSERT INTO TB_AreasCity VALUES('450100','南宁市','450000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','nanning');",
            "INSERT INTO TB_AreasCity VALUES('450300','桂林市','450000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','guilin');",
            "INSERT INTO TB_AreasCity VALUES('460100','海口市','460000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','haikou');",
            "INSERT INTO TB_AreasCity VALUES('460200','三亚市','460000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','sanya');",
            "INSERT INTO TB_AreasCity VALUES('500100','重庆市','500000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','chongqing');",
            "INSERT INTO TB_AreasCity VALUES('510100','成都市','510000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','chengdu');",
            "INSERT INTO TB_AreasCity VALUES('510700','绵阳市','510000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','mianyang');",
            "INSERT INTO TB_AreasCity VALUES('520100','贵阳市','520000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','guiyang');",
            "INSERT INTO TB_AreasCity VALUES('520300','遵义市','520000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','zunyi');",
            "INSERT INTO TB_AreasCity VALUES('530100','昆明市','530000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','kunming');",
            "INSERT INTO TB_AreasCity VALUES('540100','拉萨市','540000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','lasa');",
            "INSERT INTO TB_AreasCity VALUES('610100','西安市','610000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','xian');",
            "INSERT INTO TB_AreasCity VALUES('620100','兰州市','620000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','lanzhou');",
            "INSERT INTO TB_AreasCity VALUES('630100','西宁市','630000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','xining');",
            "INSERT INTO TB_AreasCity VALUES('640100','银川市','640000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','yinchuan');",
            "INSERT INTO TB_AreasCity VALUES('650100','乌鲁木齐市','650000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','wulumuqi');",
            "INSERT INTO TB_AreasCity VALUES('810000','香港特别行政区','810000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','xianggang');",
            "INSERT INTO TB_AreasCity VALUES('820000','澳门特别行政区','820000',2,1,'2016-01-12 13:02:12.000','2016-01-12 13:02:13.000','aomen');",
        };
}
