/*
 * Holds the token strings for Adjust analytics events: player levels, app start, loading complete,
 * game start, tutorial completion and payment counts. The values are opaque tokens and are used
 * exactly as written.
 */
package com.dornebex.sdk;

/**
 * @description adjust埋点上报
 */
public class AdjustEvent {

    //新手玩家
    public static final String NOVICEPLAYER = "m3ykkb";
    //初级玩家
    public static final String PRIMARYPLAYER = "4lcy2h";
    //中级玩家
    public static final String INTERMEDIATEPLAYER = "318xyf";
    //高级玩家
    public static final String ADVANCEDPLAYER = "h6697h";
    //游戏启动
    public static final String APPSTART = "t3ta5h";
    //游戏加载完成
    public static final String LOADINGCOMPLETED = "tyyukl";
    //进入游戏
    public static final String GAMESTART = "wsfooc";
    public static final String TUTORIALCOMPLETE9026 = "116hsa";
    //进入游戏后教程完成
    public static final String TUTORIALCOMPLETE = "flspuo";
    //支付成功累计次数
    public static final String CHARGE = "vm3hur";
    //支付成功累计用户人数
    public static final String CHARGEUSER = "rz1zzk";
}
