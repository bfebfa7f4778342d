/*
 * Edits the signed-in user's profile. It reads the stored user and login type, then fills the
 * avatar, name, signature and sex from the fields that match that login type. Tapping the avatar
 * opens the photo album; the chosen image is decoded, compressed to a file on a worker thread and
 * handed to uiHandle, which shows it and uploads it. submitPic and imgAddress track that upload,
 * and the confirm button waits on them. Confirm checks field lengths, sends the edit, writes the
 * returned fields back into the stored user, posts an event and closes.
 */
package com.dravano.lohas.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.AvaterBean;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.utils.ImageUtils;
import com.dravano.lohas.utils.PhotoUtil;
import com.dravano.lohas.widget.CircleImageView;
import com.squareup.picasso.Picasso;
import com.tamic.novate.callback.RxResultCallback;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class UserInfoActivity extends baseActivity {


    private Toolbar toolbar;
    private ImageButton img_back;
    private Button btn_confirm;
    private LinearLayout ll_avater;
    private CircleImageView cimg_avater;
    private EditText ed_name,ed_sign;
    /**
     * rb_1 stands for sex value 1 and rb_2 for value 2, both when the form is filled and when the
     * edit is sent.
     */
    private RadioButton rb_1,rb_2;

    //user
    private UserBean userBean;

    /**
     * The views must be found before the listeners and ensureUI use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        toolbar = findViewById(R.id.toolbar);
        img_back = findViewById(R.id.img_back);
        ll_avater = findViewById(R.id.ll_avater);
        cimg_avater = findViewById(R.id.cimg_avater);
        ed_name = findViewById(R.id.ed_name);
        ed_sign = findViewById(R.id.ed_sign);
        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        btn_confirm = findViewById(R.id.btn_confirm);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_avater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back through onActivityResult, which acts only on request
                // code 2.
                PhotoUtil.selectPictureFromAlbum(UserInfoActivity.this);
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the submit while an avatar upload has started but has returned no
                // address. A failed upload resets submitPic, which lets the user confirm again.
                if (submitPic && imgAddress == null){
                    showMessage("头像正在上传");
                    return;
                }
                // The trimmed name may be at most 19 characters; a 20-character name is already
                // rejected because the test is >= 20.
                if (ed_name.getText().toString().trim().length()>=20){
                    showMessage("昵称不可以超过20字");
                    return;
                }
                // Same rule for the signature: at most 99 trimmed characters, so 100 characters
                // are refused.
                if (ed_sign.getText().toString().trim().length()>=100){
                    showMessage("签名不可以超过100字");
                    return;
                }
                showViewLoad();
                // The sex is sent as 1 when rb_1 is checked and as 2 in every other case.
                new api(mContext)
                        .editInfo(userBean.token,ed_name.getText().toString().trim(),
                                rb_1.isChecked() ? 1 : 2,
                                ed_sign.getText().toString().trim(),
                                new RxResultCallback<UserBean>() {
                            @Override
                            public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                                dismissViewLoad();
                            }

                            @Override
                            public void onError(Object tag, com.tamic.novate.Throwable e) {
                                dismissViewLoad();
                            }

                            @Override
                            public void onNext(Object tag, int code, String msg, UserBean data) {
                                // The loading view is dismissed in all three callbacks, so it
                                // never stays up after the request ends.
                                dismissViewLoad();
                                if (code == 200){
                                    //edit
                                    String type = mApp.getPreference("LOHAS.LOGINTYPE");
                                    if (type.equals("1")){
                                        userBean.avatar = data.avatar;
                                    }else if (type.equals("2")){
                                        userBean.qq_avatar = data.avatar;
                                    }else if (type.equals("3")){
                                        userBean.wx_avatar = data.avatar;
                                    }
                                    userBean.nickname = data.nickname;
                                    userBean.sex = data.sex;
                                    userBean.sign = data.sign;
                                    // Saving under this key is what ensureUI reads the next time
                                    // this screen opens.
                                    mApp.setBeanPrefernce("LOHAS.USERLOGIN",userBean);
                                    DafultMessageEvent event = new DafultMessageEvent();
                                    // Subscribers see this event under the tag "LoginActivity",
                                    // which is how the profile change reaches them.
                                    event.TAG = "LoginActivity";
                                    EventBus.getDefault().post(event);
                                    finish();
                                }
                                // Runs on both paths, so after a successful save the message is
                                // shown as the activity finishes.
                                showMessage(msg);
                            }
                        });
            }
        });

    }

    @Override
    public void ensureUI() {
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);
        // The bean and the login type are both read from stored preferences; the switch below uses
        // the type to pick which avatar and name fields to show.
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        String type = mApp.getPreference("LOHAS.LOGINTYPE");
        switch (type){
            case "1":
                // The name falls back to "uid" plus the uid unless a nickname exists; for example,
                // uid 42 with an empty nickname shows "uid42".
                String name = "uid"+userBean.uid;
                // For login type "1" the avatar loads only when the URL is non-empty; types "2"
                // and "3" load their avatar without that check.
                if (userBean.avatar.length()>0){
                    Picasso.with(mContext)
                            .load(userBean.avatar)
                            .placeholder(R.drawable.default120)
                            .error(R.drawable.default120)
                            .fit()
                            .centerCrop()
                            .into(cimg_avater);
                }
                if (userBean.nickname.length()>0){
                    name = userBean.nickname;
                }
                ed_name.setText(name);
                ed_sign.setText(userBean.sign);
                break;
            case "2":
                Picasso.with(mContext)
                        .load(userBean.qq_avatar)
                        .placeholder(R.drawable.default120)
                        .error(R.drawable.default120)
                        .fit()
                        .centerCrop()
                        .into(cimg_avater);
                ed_name.setText(userBean.qq_nick);
                ed_sign.setText(userBean.sign);

                break;
            case "3":
                Picasso.with(mContext)
                        .load(userBean.wx_avatar)
                        .placeholder(R.drawable.default120)
                        .error(R.drawable.default120)
                        .fit()
                        .centerCrop()
                        .into(cimg_avater);
                ed_name.setText(userBean.wx_nick);
                ed_sign.setText(userBean.sign);
                break;
        }
        // Only sex value 2 selects rb_2; any other value, including 0, checks rb_1.
        if (userBean.sex == 2){
            rb_2.setChecked(true);
        }else{
            rb_1.setChecked(true);
        }

    }

    /**
     * Kept so that onDestroy can close the worker thread and drop the bitmap.
     */
    private MyThread myThread;
    private Bitmap bit;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled here; every code still reaches the superclass call at the
        // end.
        switch (requestCode){
            case 2:
                try{
                    // 获得图片的uri
                    Uri tempUri = data.getData();
                    // 将图片内容解析成Bitmap对象
                    try (InputStream in = getContentResolver().openInputStream(tempUri)) {
                        bit = BitmapFactory.decodeStream(in);
                    }

                    // Compression runs off the main thread; the resulting file path comes back to
                    // uiHandle as a message.
                    myThread=new MyThread(bit,uiHandle);
                    myThread.start();

                }catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Static nested class, so it keeps no hidden reference to the activity; the bitmap and the
     * handler are passed in explicitly.
     */
    private static class MyThread extends Thread{
        private boolean mRunning=false;
        private Handler uiHandle;
        private Bitmap bitmap;
        public MyThread(Bitmap bitmap,Handler uiHandle){
            this.bitmap = bitmap;
            this.uiHandle = uiHandle;
        }
        @Override
        public void run() {
            mRunning=true;
            String picturePath= ImageUtils.compressImage(bitmap,"lohasuseravater",100);
            // what = 1 is the only code handleMessage acts on, and obj carries the compressed file
            // path.
            Message msg=uiHandle.obtainMessage();
            msg.what=1;
            msg.obj=picturePath;
            uiHandle.sendMessage(msg);
        }
        public void close(){
            this.mRunning=false;
        }

    }
    /**
     * submitPic turns true when an upload starts and imgAddress is set only when the upload
     * succeeds; the confirm guard reads both.
     */
    private boolean submitPic;
    private String imgAddress;
    /**
     * The handler is created when the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                // Set before the upload starts, so confirm is refused until the upload either
                // succeeds or fails.
                submitPic = true;
                String picturePath = (String)msg.obj;
                // The compressed file is shown at once, before the upload has finished.
                cimg_avater.setImageBitmap(BitmapFactory.decodeFile(picturePath));

                new api(mContext)
                        .avatar(picturePath,userBean.token,new Subscriber() {
                            @Override
                            public void onCompleted() {
                            }
                            @Override
                            public void onError(Throwable e) {
                                // Resetting the flag here lets confirm proceed even though no new
                                // avatar address was received.
                                submitPic = false;
                                showMessage("头像上传失败");
                            }
                            @Override
                            public void onNext(Object o) {
                                ResponseBody responseBody = (ResponseBody)o;
                                try {
                                    String json = responseBody.string();
                                    Gson gson = new Gson();
                                    AvaterBean bean = gson.fromJson(json, new TypeToken<AvaterBean>() {}.getType());
                                    // imgAddress is only set on code "200". Any other code
                                    // fails as an upload error does, which allows confirm again.
                                    if (bean.code.equals("200")){
                                        imgAddress = bean.data.avatar;
                                        Log.e("sss",imgAddress);
                                    }else{
                                        submitPic = false;
                                        showMessage("头像上传失败");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the bitmap and closing the thread only happens if a picture was picked during
        // this activity's lifetime.
        if (myThread != null){
            bit = null;
            myThread.close();
        }
        // Removing every pending message stops handleMessage from starting an upload after the
        // activity is destroyed.
        uiHandle.removeCallbacksAndMessages(null);
    }
}
