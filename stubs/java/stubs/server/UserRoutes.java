package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the SDK server stand-in: the user calls /user/login, /user/register, /user/bind and
 * /user/update_pwd, over in-memory accounts. A login's type picks the user: 0 an account by name
 * and password, 1 a tourist by device id (made on first login), 2 a Facebook user by Facebook uid
 * with a token (made on first login). Bind turns a tourist or Facebook user into an account, which
 * its old login still reaches. Refusals: 1001 wrong name or password, 1002 name taken, 1003
 * passwords differ, 1004 no such user or nothing to bind, 400 a missing parameter.
 */
class UserRoutes {

    private static class User {
        int uid;
        String username;
        String password;
        int type;
        boolean canBind;

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("username", username);
            json.put("type", type);
            json.put("canBind", canBind);
            return json;
        }
    }

    private final Map<Integer, User> byUid = new HashMap<>();
    private final Map<String, User> accounts = new HashMap<>();
    private final Map<String, User> tourists = new HashMap<>();
    private final Map<String, User> facebookUsers = new HashMap<>();
    private int nextUid = 10001;

    UserRoutes(SdkServer server) {
        server.routes.put("/user/login", this::login);
        server.routes.put("/user/register", this::register);
        server.routes.put("/user/bind", this::bind);
        server.routes.put("/user/update_pwd", this::updatePwd);
    }

    private synchronized JSONObject login(Map<String, String> p) throws SdkServer.Fail {
        String name = need(p, "username");
        String type = p.get("type") == null ? "0" : p.get("type");
        User user;
        if (type.equals("1")) {
            user = tourists.get(name);
            if (user == null) {
                user = newUser(name, "", 1, true);
                tourists.put(name, user);
            }
        } else if (type.equals("2")) {
            need(p, "password");
            user = facebookUsers.get(name);
            if (user == null) {
                user = newUser(name, "", 2, true);
                facebookUsers.put(name, user);
            }
        } else {
            user = accounts.get(name);
            if (user == null || !user.password.equals(p.get("password"))) {
                throw new SdkServer.Fail(1001, "帳號或密碼錯誤");
            }
        }
        return user.toJson();
    }

    private synchronized JSONObject register(Map<String, String> p) throws SdkServer.Fail {
        String name = need(p, "username");
        String password = checkNewPassword(p);
        checkFree(name);
        User user = newUser(name, password, 0, false);
        accounts.put(name, user);
        return user.toJson();
    }

    private synchronized JSONObject bind(Map<String, String> p) throws SdkServer.Fail {
        User user = byUid.get(Integer.valueOf(need(p, "uid")));
        if (user == null || !user.canBind) {
            throw new SdkServer.Fail(1004, "此用戶無法綁定帳號");
        }
        String name = need(p, "username");
        String password = checkNewPassword(p);
        checkFree(name);
        user.username = name;
        user.password = password;
        user.type = 0;
        user.canBind = false;
        accounts.put(name, user);
        return user.toJson();
    }

    private synchronized JSONObject updatePwd(Map<String, String> p) throws SdkServer.Fail {
        User user = byUid.get(Integer.valueOf(need(p, "uid")));
        if (user == null || user.type != 0) {
            throw new SdkServer.Fail(1004, "此用戶沒有帳號密碼");
        }
        if (!user.password.equals(p.get("oldPwd"))) {
            throw new SdkServer.Fail(1001, "原密碼錯誤");
        }
        user.password = checkNewPassword(p);
        return user.toJson();
    }

    private User newUser(String name, String password, int type, boolean canBind) {
        User user = new User();
        user.uid = nextUid++;
        user.username = name;
        user.password = password;
        user.type = type;
        user.canBind = canBind;
        byUid.put(user.uid, user);
        return user;
    }

    private void checkFree(String name) throws SdkServer.Fail {
        if (accounts.containsKey(name)) {
            throw new SdkServer.Fail(1002, "帳號已被使用");
        }
    }

    private static String checkNewPassword(Map<String, String> p) throws SdkServer.Fail {
        String password = need(p, "password");
        if (!password.equals(p.get("confirm"))) {
            throw new SdkServer.Fail(1003, "兩次輸入的密碼不一致");
        }
        return password;
    }

    private static String need(Map<String, String> p, String key) throws SdkServer.Fail {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new SdkServer.Fail(400, "missing " + key);
        }
        return value;
    }
}
