package com.dornebex.login;

/**
 * The logged-in user handed to the game: the SDK server's uid and the account's username.
 */
public class LoginResult {
    private String uid;
    private String uname;

    public LoginResult(String uid, String uname) {
        this.uid = uid;
        this.uname = uname;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }
}
