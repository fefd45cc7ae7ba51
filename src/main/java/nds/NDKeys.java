/*
 * Keeps the stat field name; KEY_BIZ_ID aliases BIZ_ID.
 */
package nds;

/**
 * 统计上报的公共字段名
 */
public class NDKeys {

    /** 业务（应用）标识 */
    public static final String BIZ_ID = "_biz_id";
    public static final String KEY_BIZ_ID = BIZ_ID;
}
