package com.dravano.lohas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravano.lohas.activity.user.ManMachineVerificationActivity;
import com.dravano.lohas.base.MainApplication;
import com.dravano.lohas.base.api;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.UserBean;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the stand-in backend and the app's screens, and lets the main looper run until every
 * answer from the backend has been delivered.
 */
public final class Screens {
    private Screens() {
    }

    public static Backend backend() {
        return Backend.start();
    }

    /** Starts the activity that the intent names, as the system would, and lets it settle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name an explicit component, because its class name decides which
            // activity type is built.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, post-create, resume and visible, so the views exist
            // before settle() delivers the answers to calls made while the activity starts.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The activity that the given one started last, started in turn. */
    public static <T extends Activity> T next(Activity from) {
        // This consumes the most recent started intent, so a second call would return the one
        // started before it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return start(intent);
    }

    /** Clicks a view of the activity and lets the answers arrive. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view inside a row or dialog. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a view inside a row and lets the answers arrive. */
    public static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        settle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until no call is under way and nothing is queued, 10 s at most. */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle() runs everything that is now due on the main looper, including answers that
            // finished calls have posted.
            shadowOf(Looper.getMainLooper()).idle();
            // Both checks are needed: a call can still be running while the queue is empty, and a
            // finished call can have posted an answer that has not run yet.
            if (Novate.runningCalls() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    // The short pause gives work on other threads, or a call started by a callback
                    // that just ran, time to show up before the second idle and count. Only a
                    // count that is still zero ends the wait.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                shadowOf(Looper.getMainLooper()).idle();
                if (Novate.runningCalls() == 0) {
                    return;
                }
            }
            try {
                // Between rounds it waits 10 ms rather than spinning while calls run on other
                // threads. Once the deadline passes the loop just ends, so settle() never throws.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** settle(), again and again until done holds (work on other threads, e.g. a picture being compressed), 10 s at most. */
    public static void settleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // Because this is a do-while, settle() runs at least once even when done already holds.
        // The deadline is checked only after each settle(), which can itself take up to 10 s, so
        // the whole wait can approach 20 s.
        do {
            settle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    public static MainApplication app() {
        return (MainApplication) context();
    }

    /** Logs the phone in through the backend's sendCode and login, and stores the user as LoginActivity does. */
    public static UserBean logIn(Backend backend, String phone) {
        // A one-element array, so the anonymous callback can store into a value the method
        // returns.
        final UserBean[] user = new UserBean[1];
        api server = new api(context());
        // A code has to be issued before login can use it, so only the call matters here and its
        // answer is ignored.
        server.sendCode(phone, "login", new RxStringCallback() {
            public void onNext(Object tag, String response) {
            }

            public void onError(Object tag, com.tamic.novate.Throwable e) {
            }

            public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            }
        });
        settle();
        // codeSentTo reads back the code the backend issued to this phone. It is there only
        // because settle() has already delivered the sendCode call.
        server.login(phone, backend.accounts.codeSentTo(phone), "", new RxResultCallback<UserBean>() {
            public void onNext(Object tag, int code, String msg, UserBean data) {
                user[0] = data;
            }

            public void onError(Object tag, com.tamic.novate.Throwable e) {
            }

            public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            }
        });
        settle();
        // When onNext never ran, user[0] is still null, and that null is what gets stored and
        // returned.
        app().setBeanPrefernce("LOHAS.USERLOGIN", user[0]);
        app().setPreference("LOHAS.LOGINTYPE", "1");
        return user[0];
    }

    /**
     * Passes the slider check that the activity started for its result: the page's data goes to
     * ManMachineVerificationActivity's JavaScript interface, and its result back to the activity.
     */
    public static void passSlider(Activity caller) {
        // The caller must already have started an activity for result, and this consumes its
        // latest such request.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        ManMachineVerificationActivity check = start(request.intent);
        ManMachineVerificationActivity.testJsInterface page = (ManMachineVerificationActivity.testJsInterface)
                shadowOf((android.webkit.WebView) check.findViewById(com.dravano.lohas.R.id.webview)).getJavascriptInterface("testInterface");
        // Calls the interface as the page script would, with fixed session id, token and signature
        // values.
        page.getSlideData("{\"sessionid\":\"s1\",\"nc_token\":\"t1\",\"sig\":\"g1\"}");
        // Sends the check screen's result code and intent back to the caller. It is keyed by the
        // original request intent, so the caller sees the request code it used.
        shadowOf(caller).receiveResult(request.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        settle();
    }

    /** Answers the album pick the activity started with a small picture, and waits for its upload to be answered. */
    public static void pickPicture(Activity activity, BooleanSupplier uploaded) throws IOException {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Only a pick with ACTION_PICK and request code 2 is accepted. Anything else fails at once
        // instead of feeding a picture to the wrong request.
        if (!Intent.ACTION_PICK.equals(pick.intent.getAction()) || pick.requestCode != 2) {
            throw new AssertionError("no album pick was started");
        }
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 ARGB picture is written as PNG to a temp file, and that file's Uri comes back
            // as the picked data.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The upload can start only after work off the main thread, so the caller's condition, not
        // an empty looper, decides when to stop.
        settleUntil(uploaded);
    }

    /** The item view at the position of a RecyclerView, laid out afresh. */
    public static View row(RecyclerView list, int position) {
        // RecyclerView creates item views only during layout, so it is measured and laid out at a
        // fixed 480×1600 first. A row that does not fit in that height has no holder, and
        // findViewHolderForAdapterPosition gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Records the tags of the DafultMessageEvents posted while it is the latest one made, and the last event. */
    public static class Events {
        /**
         * Making a new Events unregisters the previous one, so an older instance stops receiving
         * events once a newer one exists.
         */
        private static Events latest;
        public final List<String> tags = new ArrayList<>();
        public DafultMessageEvent last;

        public Events() {
            if (latest != null) {
                EventBus.getDefault().unregister(latest);
            }
            latest = this;
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(DafultMessageEvent event) {
            // Tags are kept in posting order, and last holds the whole latest event so tests can
            // check its fields.
            tags.add(event.TAG);
            last = event;
        }
    }
}
