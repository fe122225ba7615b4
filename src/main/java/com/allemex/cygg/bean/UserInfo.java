/*
 * Holds an account's fields for the user calls of LoginPresenter, which sends some of them as
 * request parameters and also converts the server's reply data into a new instance of this class.
 */
package com.allemex.cygg.bean;

/**
 * A player's account; type 0 account, 1 tourist (username is the device id), 2 Facebook (username is the Facebook uid, password its token).
 */
public class UserInfo {
    /**
     * Left at 0 until set; only bind and updatePwd send it.
     */
    private int uid;
    private String username;
    private String password;
    /**
     * The repeated password, sent with the password by register, bind and updatePwd.
     */
    private String confirm;
    /**
     * Sent only by updatePwd, next to the new password.
     */
    private String oldPwd;
    private int type;
    private boolean canBind;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCanBind() {
        return canBind;
    }

    public void setCanBind(boolean canBind) {
        this.canBind = canBind;
    }
}
