/*
 * A plain holder for the values JsonUtil takes from the config reply. Every field has a setter,
 * but only game_url can be read back, through getGame_url.
 */
package com.renrivel.installapk.entity;

/**
 * The config reply that JsonUtil.getJsonBean parses; game_url is the page GameWebView opens.
 */
public class GoogleBean {
    private String downloadurl;
    private String name;
    private String packageName;
    /**
     * The int fields stay 0 until their setter runs.
     */
    private int tapfunSwitch;
    private String wallet_package_name;
    private int game_switch;
    private int gameVersionCode;
    /**
     * This stays null when the reply has no game_url. In that case LibraryPartsTest expects
     * GameWebView to load its own address instead.
     */
    private String game_url;

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTapfunSwitch(int tapfunSwitch) {
        this.tapfunSwitch = tapfunSwitch;
    }

    public void setWallet_package_name(String wallet_package_name) {
        this.wallet_package_name = wallet_package_name;
    }

    public void setGame_switch(int game_switch) {
        this.game_switch = game_switch;
    }

    public void setGameVersionCode(int gameVersionCode) {
        this.gameVersionCode = gameVersionCode;
    }

    public String getGame_url() {
        return game_url;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }
}
