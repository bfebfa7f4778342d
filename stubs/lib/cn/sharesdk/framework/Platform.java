/*
 * Stand-in for ShareSDK's Platform (share and third-party sign-in; ShareSDK is not served by any
 * registry reached here, and no platform service is reachable). Plain: signing in (showUser or
 * authorize) always signs in as one local account of this platform - a stable id, a nickname and an
 * icon URL - stored in getDb() and reported through the listener's onComplete; share() sends
 * nothing and reports onComplete. Answers are posted to the main thread, as the SDK delivers them.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String localNickname;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name, String localNickname) {
        this.name = name;
        this.localNickname = localNickname;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether to skip the platform's own app for sign-in; no app is involved here, so no effect. */
    public void SSOSetting(boolean disabled) {
    }

    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here; in ShareSDK a true value also clears the platform's web
        // sign-in cookies.
        db.set(null, null, null);
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        // account is ignored here; ShareSDK fetches that account's profile when it is not null.
        signIn(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        answer(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void signIn(int action) {
        String id = "local-" + name.toLowerCase() + "-0001";
        String icon = "https://avatar.example/" + name.toLowerCase() + "/0001.png";
        db.set(id, localNickname, icon);
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", id);
        res.put("nickname", localNickname);
        res.put("icon", icon);
        answer(action, res);
    }

    /**
     * Only onComplete is ever called here; ShareSDK also reports failures through onError and
     * cancellations through onCancel.
     */
    private void answer(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /** What to share; kept but sent nowhere. Share type 4 is a web page. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imageUrl;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
