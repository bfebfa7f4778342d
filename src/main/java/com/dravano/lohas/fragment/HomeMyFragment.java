/*
 * Builds the user tab of the home screen: a header with avatar, name and signature, a list of
 * eight menu entries, and a right-side drawer with four settings entries. The logged-in state is a
 * user bean stored in app preferences under LOHAS.USERLOGIN, and the login flag derived from it
 * decides whether certain taps open their target screen or LoginActivity. reNovatePage re-reads
 * that bean and, when logged in, fetches fresh user info through api, writing the result back to
 * the same preference before redrawing the header. A phone-and-code dialog with a resend countdown
 * can finish a third-party login and then notify the ContentChange callback.
 */
package com.dravano.lohas.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.activity.user.AboutLohasActivity;
import com.dravano.lohas.activity.user.AccountActivity;
import com.dravano.lohas.activity.user.CollectionActivity;
import com.dravano.lohas.activity.user.CouponActivity;
import com.dravano.lohas.activity.user.DestActivity;
import com.dravano.lohas.activity.user.FeedbackActivity;
import com.dravano.lohas.activity.user.LoginActivity;
import com.dravano.lohas.activity.user.OrderActivity;
import com.dravano.lohas.activity.user.QuestionListActivity;
import com.dravano.lohas.activity.user.SharedActivity;
import com.dravano.lohas.activity.user.UserInfoActivity;
import com.dravano.lohas.activity.webview.NormalWebviewActivity;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.UnLazyBasefragment;
import com.dravano.lohas.base.api;
import com.dravano.lohas.dialogFragment.progressDialogFragment;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.HomeSec;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.domain.respon;
import com.dravano.lohas.interfaces.ContentChange;
import com.dravano.lohas.interfaces.PermissionListener;
import com.dravano.lohas.utils.DataCleanManager;
import com.dravano.lohas.widget.CircleImageView;
import com.squareup.picasso.Picasso;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The hooks getLayoutId, findView, initView and initData are overridden from UnLazyBasefragment.
 * mApp, mContext, findViewByID, showMessage, showMyDialog, dialog and checkMyPermission are not
 * declared here, so they come from that base.
 */
public class HomeMyFragment extends UnLazyBasefragment{
    private DrawerLayout drawer_layout;
    private ListView lv_my;
    /**
     * Menu entries in display order. Each entry's index is the position that the lv_my click
     * switch matches on, so reordering the adds in initData means reordering the cases too.
     */
    private ArrayList<HomeSec> xmlList;
    /**
     * Drawer titles in display order; as with xmlList, indices must match the lv_draw_content
     * switch cases.
     */
    private ArrayList<String> draw_list;
    private ImageButton btn_setting;
    private ListView lv_draw_content;
    private CircleImageView cimg_avater;
    private TextView tv_name;
    private TextView tv_sign;
    private CircleImageView cimg_draw_avater;
    private TextView tv_draw_name;
    private TextView tv_draw_sign;
    private TextView tv_vesion;
    /**
     * True when a user bean was found under LOHAS.USERLOGIN at the last read, in getLayoutId or
     * reNovatePage. It gates the collection, order, feedback, account and profile taps, and the
     * page analytics in onResume and onPause.
     */
    private boolean login;
    private String type;
    private RelativeLayout rl_head;

    @SuppressLint("ValidFragment")
    public HomeMyFragment(ContentChange iChange) {
        this.iChange=iChange;
    }

    private ContentChange iChange;
    /**
     * Matched in onActivityResult together with result code 2.
     */
    private static final int REQUESTCODE = 1;
    private RelativeLayout rl_login;
    private progressDialogFragment loadingFragment;
    /**
     * True between onResume and onStop, and passed to the loading dialog's dismiss.
     */
    boolean isResumed;
    private UserBean userBean;

    public HomeMyFragment() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, caches the stored user bean and sets login from whether
        // one exists.
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        login=userBean!=null;
        return  R.layout.fragment_home_my;
    }

    @Override
    protected void initData() {

        // getVerName yields an empty string if the package lookup fails, so the label then ends
        // after its prefix.
        tv_vesion.setText("APP版本:"+getVerName());
        xmlList=new ArrayList<>();
        draw_list = new ArrayList<>();
        // Positions 0 to 7 map, in order, to collection, orders, coupons, contact phone, article
        // page, feedback, share and common problems in the click switch below.
        xmlList.add(new HomeSec(mContext.getString(R.string.hotel_ollection),R.drawable.collection));
        xmlList.add(new HomeSec(mContext.getString(R.string.orderquery),R.drawable.order));
        xmlList.add(new HomeSec(mContext.getString(R.string.ardbag),R.drawable.coupon));
        xmlList.add(new HomeSec(mContext.getString(R.string.contact),R.drawable.contact));
        xmlList.add(new HomeSec(mContext.getString(R.string.article),R.drawable.weibo_article));
        xmlList.add(new HomeSec(mContext.getString(R.string.userfeedback),R.drawable.feedback));
        xmlList.add(new HomeSec(mContext.getString(R.string.shared_friend),R.drawable.shared));
        xmlList.add(new HomeSec(mContext.getString(R.string.common_problem),R.drawable.problem));
        // Positions 0 to 3 map to account settings, about, disclaimer and clear cache in the
        // drawer switch.
        draw_list.add(mContext.getString(R.string.count_setting));
        draw_list.add(mContext.getString(R.string.aboutlohas));
        draw_list.add(mContext.getString(R.string.Disclaimer));
        draw_list.add(mContext.getString(R.string.cleancache));
        // Each row binds only an icon and a title; position is not used by either adapter.
        CommonAdapter homeAdapter=new CommonAdapter<HomeSec>(mContext,xmlList,R.layout.item_my_home) {
            @Override
            public void convert(ViewHolder holder, HomeSec sec, int position) {
                holder.setImageResource(R.id.img_icon,sec.image);
                holder.setText(R.id.tv_title,sec.name);
            }
        };
        CommonAdapter drawAdapter=new CommonAdapter<String>(mContext,draw_list,R.layout.item_drawlayout) {
            @Override
            public void convert(ViewHolder holder, String title, int position) {
                holder.setText(R.id.tv_title,title);
            }
        };
        lv_my.setAdapter(homeAdapter);
        lv_draw_content.setAdapter(drawAdapter);
        lv_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions 0, 1 and 5 need login; when logged out they open LoginActivity with a
                // bottom-in animation instead. Positions 2, 3, 4, 6 and 7 open without checking
                // login.
                switch (position){
                    case 0:
                        if(login) {
                            Intent intent=new Intent(mContext, CollectionActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent=new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.act_bottom_in,R.anim.act_tm2);
                        }
                        break;
                    case 1:
                        if(login) {
                            Intent intent=new Intent(mContext, OrderActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent=new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.act_bottom_in,R.anim.act_tm2);
                        }
                        break;
                    case 2:
                            Intent intent=new Intent(mContext, CouponActivity.class);
                            startActivity(intent);
                        break;
                    case 3:
                        // Asks for confirmation first, then requests CALL_PHONE through
                        // checkMyPermission. onGranted (just allowed) and hasPermission (already
                        // held) both place the call to the number in R.string.lohastel.
                        showMyDialog("提示","拨打乐活客服电话?","确定","取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                ArrayList<String> list=new ArrayList<>();
                                list.add(Manifest.permission.CALL_PHONE);
                                checkMyPermission(list, new PermissionListener() {
                                    @Override
                                    public void onGranted() {
                                        callPhone(mContext.getString(R.string.lohastel));
                                    }

                                    @Override
                                    public void hasPermission() {
                                        callPhone(mContext.getString(R.string.lohastel));
                                    }

                                    @Override
                                    public void onDenied(List<Integer> deniedPermission) {
                                        // Only when the denied list is non-empty is a dialog
                                        // shown. Its single button opens this app's system detail
                                        // settings, where the permission can be granted by hand.
                                        if(deniedPermission.size()>0){
                                            showMyDialog("权限请求失败","拨打电话权限获取失败","申请权限",null, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                    startActivity(getAppDetailSettingIntent());
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case 4:
                        // A fixed page address is wrapped in a CommentIntentBean and passed to the
                        // web view screen as the detailBean extra.
                        CommentIntentBean bean=new CommentIntentBean();
                        bean.url="https://weibo.com/exampleaccount?is_all=1";
                        Intent intent1=new Intent(mContext, NormalWebviewActivity.class);
                        intent1.putExtra("detailBean",bean);
                        startActivity(intent1);
                        break;
                    case 5:
                        if(login) {
                            Intent intent2=new Intent(mContext, FeedbackActivity.class);
                            startActivity(intent2);
                        }else {
                            Intent intent2=new Intent(mContext, LoginActivity.class);
                            startActivity(intent2);
                            getActivity().overridePendingTransition(R.anim.act_bottom_in,R.anim.act_tm2);
                        }
                        break;
                    case 6:
                        Intent intent3=new Intent(mContext, SharedActivity.class);
                        startActivity(intent3);
                        break;
                    case 7:
                        Intent intent6=new Intent(mContext, QuestionListActivity.class);
                        startActivity(intent6);
                        break;
                }
            }
        });

        lv_draw_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only position 0 checks login. The other drawer entries open for any user.
                switch (position){
                    case 0:
                        if(login) {
                            Intent intent1=new Intent(mContext, AccountActivity.class);
                            startActivity(intent1);
                        }else {
                            Intent intent2=new Intent(mContext, LoginActivity.class);
                            startActivity(intent2);
                            getActivity().overridePendingTransition(R.anim.act_bottom_in,R.anim.act_tm2);
                        }
                        break;
                    case 1:
                            Intent i2=new Intent(mContext, AboutLohasActivity.class);
                            startActivity(i2);
                        break;
                    case 2:
                            Intent intent=new Intent(mContext, DestActivity.class);
                            // DestActivity receives a title extra and type "3".
                            intent.putExtra("name","注册协议");
                            intent.putExtra("type","3");
                            startActivity(intent);
                        break;
                    case 3:
                        try {
                            // The cache size is computed when the dialog is built, so the prompt
                            // reflects the moment of the tap. The try covers that call and
                            // building the dialog, not clearAllCache, which runs later inside the
                            // click handler outside this try.
                            showMyDialog("清理缓存", "共有" + DataCleanManager.getTotalCacheSize(mContext) + "缓存，是否清除？", "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    DataCleanManager.clearAllCache(mContext);
                                    // Asks the VM to collect after clearing; this is only a
                                    // request, and the VM may ignore it.
                                    System.gc();
                                    showMessage("清理完成");
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                            showMessage("清理失败");
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void findView() {

        // Binds the views for both the page header and the drawer head; both are filled with the
        // same user data.
        lv_my = (ListView) findViewByID(R.id.lv_my);
        drawer_layout = (DrawerLayout) findViewByID(R.id.drawer_layout);
        btn_setting = (ImageButton) findViewByID(R.id.btn_setting);
        lv_draw_content = (ListView) findViewByID(R.id.lv_draw_content);
        cimg_avater = (CircleImageView) findViewByID(R.id.cimg_avater);
        tv_name= (TextView) findViewByID(R.id.tv_name);
        tv_sign= (TextView) findViewByID(R.id.tv_sign);
        cimg_draw_avater = (CircleImageView) findViewByID(R.id.cimg_draw_avater);
        tv_draw_name = (TextView) findViewByID(R.id.tv_draw_name);
        tv_draw_sign = (TextView) findViewByID(R.id.tv_draw_sign);
        tv_vesion = (TextView) findViewByID(R.id.tv_vesion);
        rl_head = (RelativeLayout) findViewByID(R.id.rl_head);
        rl_login = (RelativeLayout) findViewByID(R.id.rl_login);
        // Chooses between the stored user's details and the logged-out defaults for header and
        // drawer, according to login.
        if (login){
            initUserInfo();
        }else{
            initUserefaultView();
        }
        // Opens the drawer from the right edge, matching where the settings list lives.
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer_layout.openDrawer(Gravity.RIGHT);
            }
        });
        // rl_login and rl_head share the same behaviour: the profile screen when logged in, the
        // login screen otherwise.
        rl_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (login){//登陆成功
                   Intent intent1=new Intent(mContext, UserInfoActivity.class);
                   startActivity(intent1);
               }else{
                   Intent intent2=new Intent(mContext, LoginActivity.class);
                    startActivity(intent2);
                   getActivity().overridePendingTransition(R.anim.act_bottom_in,R.anim.act_tm2);
               }
            }
        });
        rl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (login){//登陆成功
                    Intent intent1=new Intent(mContext, UserInfoActivity.class);
                    startActivity(intent1);
                }else{
                    Intent intent2=new Intent(mContext, LoginActivity.class);
                    startActivity(intent2);
                    getActivity().overridePendingTransition(R.anim.act_bottom_in,R.anim.act_tm2);
                }
            }
        });
    }


    private void initUserInfo() {

        // Reads the login type into a local that shadows the type field. Case "1" uses the
        // account's own avatar and nickname, and "2" and "3" use the qq_ and wx_ fields. Any other
        // value leaves avatar and names as they were.
        String type=mApp.getPreference("LOHAS.LOGINTYPE");
        // Re-reads the bean so a refresh just saved by userInfoCallBack is what gets shown.
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        // A null or empty signature falls back to the fixed default text in both header and
        // drawer.
        if(userBean.sign==null||userBean.sign.equals("")){
            tv_sign.setText("热爱旅行，快乐生活！");
            tv_draw_sign.setText("热爱旅行，快乐生活！");
        }else {
            tv_sign.setText(userBean.sign);
            tv_draw_sign.setText(userBean.sign);
        }
        switch (type){
            case "1":
                // An empty avatar skips loading, so the views keep their current image. Otherwise
                // Picasso shows default120 while loading and on failure, scaled to the view with
                // centre crop.
                if(userBean.avatar.length()>0) {
                    Picasso.with(mContext).load(userBean.avatar).placeholder(R.drawable.default120).error(R.drawable.default120).fit().centerCrop().into(cimg_avater);
                    Picasso.with(mContext).load(userBean.avatar).placeholder(R.drawable.default120).error(R.drawable.default120).fit().centerCrop().into(cimg_draw_avater);
                }
                // The header falls back to the phone number when the nickname is empty; the drawer
                // shows the nickname even when it is empty.
                tv_name.setText(userBean.nickname.length()>0?userBean.nickname:userBean.phone);
                tv_draw_name.setText(userBean.nickname);
                break;
            case "2":
                Picasso.with(mContext).load(userBean.qq_avatar).placeholder(R.drawable.default120).error(R.drawable.default120).fit().centerCrop().into(cimg_avater);
                Picasso.with(mContext).load(userBean.qq_avatar).placeholder(R.drawable.default120).error(R.drawable.default120).fit().centerCrop().into(cimg_draw_avater);
                tv_name.setText(userBean.qq_nick);
                tv_draw_name.setText(userBean.qq_nick);
                break;
            case "3":
                Picasso.with(mContext).load(userBean.wx_avatar).placeholder(R.drawable.default120).error(R.drawable.default120).fit().centerCrop().into(cimg_avater);
                Picasso.with(mContext).load(userBean.wx_avatar).placeholder(R.drawable.default120).error(R.drawable.default120).fit().centerCrop().into(cimg_draw_avater);
                tv_name.setText(userBean.wx_nick);
                tv_draw_name.setText(userBean.wx_nick);
                break;
        }
    }
    private void initUserefaultView() {
        // Logged out, the logo resource goes into both avatars, with the not-logged-in label and
        // default signature.
        Picasso.with(mContext).load(R.drawable.logo).placeholder(R.drawable.default120).error(R.drawable.default120).fit().centerCrop().into(cimg_avater);
        Picasso.with(mContext).load(R.drawable.logo).placeholder(R.drawable.default120).error(R.drawable.default120).fit().centerCrop().into(cimg_draw_avater);
        tv_name.setText("未登录");
        tv_draw_name.setText("未登录");
        tv_sign.setText("热爱旅行，快乐生活！");
        tv_draw_sign.setText("热爱旅行，快乐生活！");
    }


    /**
     * Public entry point to bring the page back in line with the stored login.
     */
    public void  reNovatePage(){
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        login=(userBean!=null);
        // login is recomputed before the request, so the menu checks follow the stored state even
        // when the request fails. Logged in, the header is redrawn on a 200 reply; logged out, at once.
        if(login){
            new api(mContext).userInfo(userBean.token,userInfoCallBack );
        }else initUserefaultView();
    }
    /**
     * Only a 200 code changes anything. onError and onCancel do nothing, so the header stays as it
     * was drawn before the request.
     */
    private RxResultCallback userInfoCallBack=new RxResultCallback<UserBean>() {
        @Override
        public void onNext(Object tag, int code, String msg, UserBean refreshedUser) {
            if (code == 200){
                // Keeps the token held before the refresh on the new bean, whatever the response
                // carries, so later calls that read userBean.token still have one. The parameter
                // is named refreshedUser so that userBean here still means the field holding the old
                // login.
                refreshedUser.token=userBean.token;
                // Saves the refreshed bean under the same key that getLayoutId, reNovatePage and
                // initUserInfo read. initUserInfo then loads it back from there to redraw.
                mApp.setBeanPrefernce("LOHAS.USERLOGIN",refreshedUser);
                initUserInfo();
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }
    };

    /**
     * Builds an intent for this package's application details screen in system settings. It is
     * used when the call permission was denied.
     */
    public  Intent getAppDetailSettingIntent(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        return intent;
    }


    /**
     * ACTION_CALL dials at once without the dialer's confirmation and needs CALL_PHONE. In this
     * file it is reached only through the permission check in the contact entry.
     */
    public void callPhone(String phoneNum){
        Intent mIntent = new Intent(Intent.ACTION_CALL);
        mIntent.setData(Uri.parse("tel:"+phoneNum));
        startActivity(mIntent);
    }

    /**
     * Returns the installed versionName, or the empty string when NameNotFoundException is caught.
     */
    public String getVerName(){
        String verName="";
        try {
            verName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
    /**
     * 显示加载dialog
     */
    public void showViewLoad() {
        // Removes any earlier dialog tagged loadview in the same transaction before showing a new
        // one, so at most one is attached under that tag. The transaction is also added to the
        // back stack.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("loadview");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        loadingFragment = new progressDialogFragment(mContext);
        loadingFragment.show(ft, "loadview");
    }

    public void dismissViewLoad() {
        // Does nothing if showViewLoad was never called.
        if (loadingFragment != null)
            loadingFragment.dismiss(isResumed);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Page analytics for the logged-out page start here only when logged out; onPause ends
        // them under the same condition.
        if(!login) {
            MobclickAgent.onPageStart("注册登陆");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!login) {
            MobclickAgent.onPageEnd("注册登陆");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so it does not keep updating the dialog's button after the
        // fragment is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Static, so it holds no reference to the fragment, only to the button it updates.
     */
    public  static class myCountTimer extends CountDownTimer{
        private Button btn;
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public myCountTimer(long millisInFuture, long countDownInterval,Button btn) {
            super(millisInFuture, countDownInterval);
            this.btn=btn;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the button disabled on every tick and shows the whole seconds left. Integer
            // division truncates, so 4500 ms left shows 4.
            btn.setEnabled(false);
            btn.setText("重发("+(millisUntilFinished/1000)+")");
        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores its send-code label once the full duration has
            // passed.
            btn.setEnabled(true);
            btn.setText("发送验证码");
        }
    }
    /**
     * Holds the most recently started countdown so onDestroy can cancel it.
     */
    private myCountTimer timer;
    /**
     * Shows a modal dialog, not cancelable by back or outside touch, that collects a phone number
     * and SMS code to finish a third-party login for platform. Send, ok and cancel are the only
     * ways it acts or closes.
     */
    private void showDialog(final Platform platform) {
        final View view = LayoutInflater.from(mContext)
                .inflate(R.layout.my_dialog, null);
        final AlertDialog mDialog = new AlertDialog.Builder(mContext)
                .setView(view).create();
        mDialog.setCancelable(false);
        final EditText ed_tel=(EditText) view.findViewById(R.id.ed_tel);
        final EditText ed_pwd=(EditText) view.findViewById(R.id.ed_pwd);
        final Button btn_send=(Button) view.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the trimmed length is checked: fewer than 11 characters is rejected before
                // any request.
                if(ed_tel.getText().toString().trim().length()<11){
                    showMessage("请输入正确的手机号");
                }else {
                    new api(mContext).sendCode(ed_tel.getText().toString().trim(), "login", new RxStringCallback() {
                        @Override
                        public void onNext(Object tag, String response) {
                            // The raw response is parsed into respon and its code is compared as
                            // the string "200". On success, a 60-second countdown ticking every
                            // second takes over the send button.
                            respon respon= new Gson().fromJson(response, new TypeToken<respon>() {
                            }.getType());
                            if (respon.code.equals(String.valueOf(200))) {
                                timer = new myCountTimer(60 * 1000, 1000,btn_send);
                                timer.start();
                                showMessage("验证码以发送到您手机上");
                            } else {
                                showMessage("失败");
                            }
                        }

                        @Override
                        public void onError(Object tag, com.tamic.novate.Throwable e) {

                        }

                        @Override
                        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

                        }
                    });
                }
            }
        });

        view.findViewById(R.id.ok).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        String tel=ed_tel.getText().toString().trim();
                        String pwd=ed_pwd.getText().toString().trim();
                        // Phone length is checked before the code, so an empty code is reported
                        // only once the phone passes.
                        if(ed_tel.getText().toString().trim().length()<11){
                            showMessage("请输入正确的手机号");
                        }else  if(ed_pwd.getText().toString().trim().length()==0){
                            showMessage("请输入正确的验证码");
                        }else{
                            // The loading dialog opened here is dismissed in each of onNext,
                            // onError and onCancel.
                            showViewLoad();
                            // Sends the platform's user id, name and icon with type, the phone and
                            // the code. The remaining parameters are passed as empty strings.
                            new api(mContext).loginThird(platform.getDb().getUserId(),type,platform.getDb().getUserName(),platform.getDb().getUserIcon(), "",tel,pwd,"", new RxResultCallback<UserBean>() {
                                @Override
                                public void onNext(Object tag, int code, String msg, UserBean userBean) {
                                    if (code==200){
                                        showMessage(msg);
                                        dismissViewLoad();
                                        // Stores the returned bean as the logged-in user, notifies
                                        // iChange and closes the dialog. This happens only on 200,
                                        // so on a failed code the dialog stays open for a retry.
                                        mApp.setBeanPrefernce("LOHAS.USERLOGIN", userBean);
                                        iChange.change();
                                        mDialog.dismiss();
                                    }else {
                                        showMessage(msg);
                                        dismissViewLoad();
                                    }
                                }

                                @Override
                                public void onError(Object tag, com.tamic.novate.Throwable e) {
                                    dismissViewLoad();
                                    showMessage("服务器出错");
                                }

                                @Override
                                public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                                    dismissViewLoad();
                                    showMessage("服务器出错");
                                }
                            });

                        }
                    }
                });
        view.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Closes without storing anything, after showing a login-failed message.
                        showMessage("登录失败");
                        mDialog.dismiss();
                    }
                });
        mDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Notifies iChange only for REQUESTCODE with result code 2. Other results are ignored.
        if(resultCode==2&&requestCode== REQUESTCODE){
            iChange.change();
        }
    }


}
