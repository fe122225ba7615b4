/*
 * Holds mutable static settings: a CDN base address, an entry page, a query string built from that
 * address, local and backup storage directories, manifest and file-list names, three integer
 * record codes and an HTTP timeout.
 */
package com.norderen;

public class Constant {
    public static String CDN_URL = "https://cdn.example/fanti/1.0/";
    /**是否使用超级预加载 */
    public static boolean needPrevLoad= true ;
    /** 入口页 */
    public static String INDEX_PAGE = "androidFanti.html";
    /**
     * Built once when the class initializes, so later changes to CDN_URL do not reach this string.
     */
    public static String PARAMETER = "&resURL="+Constant.CDN_URL+"&gameId=YOUR_GAME_ID&channel=23&noticeId=YOUR_NOTICE_ID";
    /** 存储路径 */
    public static String PreloadPath = "/sdcard/kpsg/upd/";
    /** 备份存储路径 */
    public static String BackUpPath = "/sdcard/kpsg/backup/";
    /** 清单文件名 */
    public static String NAME_MANIFEST = "manifest.json";
    public static String NAME_VER = "resource/filelist.json";
    /** 清单记录 */
    public static final int MANIFEST = 40;
    /** 资源更新记录 */
    public static final int RES = 30;
    public static final int VER = 10;
    /**超时时间*/
    public static int F_OUTTIME_HTTP_LANU = 15000;

}
