/*
 * Part of the stand-in backend (see Backend): accounts, SMS codes, profile, texts, questions,
 * coupons and feedback. No SMS gateway exists: a sent code is kept per phone and printed on the
 * console.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountPaths {
    /** A user as the app's UserBean reads it. */
    public static class User {
        public String uid;
        public String token;
        public String phone;
        public String nickname = "";
        public String avatar = "";
        public int sex = 1;
        public String sign = "";
        public String qq_nick = "";
        public String qq_avatar = "";
        public String wx_nick = "";
        public String wx_avatar = "";
    }

    private final Backend backend;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    /** Platform type + account id to the phone it is bound to. */
    private final Map<String, String> thirdBindings = new HashMap<>();
    /** Uploaded images by address; an avatar waits under its user's token until editInfo. */
    public final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> pendingAvatars = new HashMap<>();
    /** Token of a QQ ("1") or WeChat ("2") login to that platform type; absent for a phone login. */
    private final Map<String, String> thirdLogins = new HashMap<>();
    public final List<Map<String, String>> feedbacks = new ArrayList<>();
    public final Map<String, Integer> openTimes = new HashMap<>();
    private final JsonObject seed;
    private final Random random = new Random();

    AccountPaths(Backend backend, JsonObject seed) {
        this.backend = backend;
        this.seed = seed;
        backend.add("getBaseInfo", r -> {
            JsonObject texts = seed.getAsJsonObject("texts");
            Map<String, String> data = new HashMap<>();
            data.put("content", texts.has(r.get("type")) ? texts.get(r.get("type")).getAsString() : "");
            return Backend.ok(data);
        });
        backend.add("sendCode", this::sendCode);
        backend.add("login", this::login);
        backend.add("loginThird", this::loginThird);
        backend.add("bindThird", this::bindThird);
        backend.add("userInfo", r -> {
            User user = userByToken(r.get("token"));
            return user == null ? Backend.envelope(401, "请先登录", null) : Backend.ok(user);
        });
        backend.add("editInfo", this::editInfo);
        backend.add("avatar", r -> {
            User user = userByToken(r.get("token"));
            if (user == null || !r.files.containsKey("file")) {
                return Backend.envelope(401, "上传失败", null);
            }
            String address = store(r.files.get("file"));
            pendingAvatars.put(user.token, address);
            Map<String, String> data = new HashMap<>();
            data.put("avatar", address);
            return Backend.ok(data);
        });
        backend.add("feedBackImage", r -> {
            if (!r.files.containsKey("file")) {
                return Backend.envelope(400, "上传失败", null);
            }
            Map<String, String> data = new HashMap<>();
            data.put("image", store(r.files.get("file")));
            return Backend.ok(data);
        });
        backend.add("updatePhone", r -> {
            User user = userByToken(r.get("token"));
            if (user == null) {
                return Backend.envelope(401, "请先登录", null);
            }
            if (!checkCode(r.get("phone"), r.get("code"))) {
                return Backend.envelope(400, "验证码错误", null);
            }
            if (usersByPhone.containsKey(r.get("phone"))) {
                return Backend.envelope(400, "该手机号已被使用", null);
            }
            usersByPhone.remove(user.phone);
            user.phone = r.get("phone");
            usersByPhone.put(user.phone, user);
            return Backend.ok(null);
        });
        backend.add("userLogout", r -> {
            User user = userByToken(r.get("token"));
            if (user == null) {
                return Backend.envelope(401, "未登录", null);
            }
            user.token = null;
            return Backend.envelope(200, "已退出登录", null);
        });
        backend.add("openTimes", r -> {
            if (userByToken(r.get("token")) == null) {
                return Backend.envelope(401, "未登录", null);
            }
            openTimes.merge(r.get("token"), 1, Integer::sum);
            return Backend.ok(null);
        });
        backend.add("feedback", r -> {
            if (userByToken(r.get("token")) == null) {
                return Backend.envelope(401, "请先登录", null);
            }
            if (r.get("content").trim().isEmpty()) {
                return Backend.envelope(400, "反馈内容不能为空", null);
            }
            Map<String, String> entry = new HashMap<>(r.fields);
            feedbacks.add(entry);
            return Backend.ok(null);
        });
        backend.add("getQuestion", r -> Backend.ok(seed.get("questions")));
        backend.add("getCoupon", r -> Backend.ok(seed.get("coupons")));
    }

    /** The user who holds this token, or null. */
    public User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : usersByPhone.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    /** The code last sent to the phone, as a person would read it off the SMS. */
    public String codeSentTo(String phone) {
        return codes.get(phone);
    }

    private Map<String, Object> sendCode(Backend.Request r) {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) {
            return Backend.envelope(400, "手机号格式不正确", null);
        }
        if (r.fields.containsKey("scene") && (r.get("sessionid").isEmpty() || r.get("token").isEmpty() || r.get("sig").isEmpty())) {
            return Backend.envelope(403, "请先完成滑动验证", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return Backend.envelope(200, "验证码已发送", null);
    }

    private boolean checkCode(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    /** The phone's user, registered on first login, with a fresh token. */
    private User logIn(String phone) {
        codes.remove(phone);
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.uid = String.valueOf(10000 + usersByPhone.size());
            user.phone = phone;
            usersByPhone.put(phone, user);
        }
        user.token = UUID.randomUUID().toString();
        return user;
    }

    private Map<String, Object> login(Backend.Request r) {
        if (!checkCode(r.get("phone"), r.get("code"))) {
            return Backend.envelope(400, "验证码错误", null);
        }
        return Backend.envelope(200, "登录成功", logIn(r.get("phone")));
    }

    private void linkThird(User user, String type, String nickname, String icon) {
        if ("1".equals(type)) {
            user.qq_nick = nickname;
            user.qq_avatar = icon;
        } else {
            user.wx_nick = nickname;
            user.wx_avatar = icon;
        }
    }

    private Map<String, Object> loginThird(Backend.Request r) {
        String key = r.get("type") + ":" + r.get("openid");
        String phone = thirdBindings.get(key);
        if (phone == null) {
            if (r.get("phone").isEmpty()) {
                return Backend.envelope(401, "请绑定手机号", null);
            }
            if (!checkCode(r.get("phone"), r.get("code"))) {
                return Backend.envelope(400, "验证码错误", null);
            }
            phone = r.get("phone");
            thirdBindings.put(key, phone);
        }
        User user = logIn(phone);
        linkThird(user, r.get("type"), r.get("nickname"), r.get("avatar"));
        thirdLogins.put(user.token, r.get("type"));
        return Backend.envelope(200, "登录成功", user);
    }

    private Map<String, Object> bindThird(Backend.Request r) {
        User user = userByToken(r.get("token"));
        if (user == null) {
            return Backend.envelope(401, "请先登录", null);
        }
        String key = r.get("type") + ":" + r.get("openid");
        String bound = thirdBindings.get(key);
        if (bound != null && !bound.equals(user.phone)) {
            return Backend.envelope(400, "该账号已绑定其他手机号", null);
        }
        thirdBindings.put(key, user.phone);
        linkThird(user, r.get("type"), r.get("nickname"), r.get("avatar"));
        return Backend.envelope(200, "绑定成功", user);
    }

    /**
     * Saves nickname, sex and sign, and the avatar uploaded with this token. The answer's avatar is
     * the one of this login (avatar, qq_avatar or wx_avatar), which the caller copies back into
     * that field.
     */
    private Map<String, Object> editInfo(Backend.Request r) {
        User user = userByToken(r.get("token"));
        if (user == null) {
            return Backend.envelope(401, "请先登录", null);
        }
        user.nickname = r.get("nickname");
        user.sex = r.getInt("sex", user.sex);
        user.sign = r.get("sign");
        String type = thirdLogins.get(user.token);
        String avatar = pendingAvatars.remove(user.token);
        if (avatar != null) {
            if ("1".equals(type)) {
                user.qq_avatar = avatar;
            } else if ("2".equals(type)) {
                user.wx_avatar = avatar;
            } else {
                user.avatar = avatar;
            }
        }
        JsonObject data = new Gson().toJsonTree(user).getAsJsonObject();
        data.addProperty("avatar", "1".equals(type) ? user.qq_avatar : "2".equals(type) ? user.wx_avatar : user.avatar);
        return Backend.envelope(200, "保存成功", data);
    }

    private String store(byte[] image) {
        String address = backend.baseUrl + "img/" + UUID.randomUUID() + ".jpg";
        images.put(address, image);
        return address;
    }
}
