/*
 * Shows one coupon passed in by CouponActivity under the "coupon" extra: its title, merchant name
 * with code, description and image. The copy button puts the code on the clipboard. Confirm opens
 * a web view on the coupon's third_url by wrapping it in a CommentIntentBean under "detailBean".
 */
package com.dravano.lohas.activity.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.activity.webview.NormalWebviewActivity;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.Coupon;
import com.dravano.lohas.widget.CircleImageView;
import com.squareup.picasso.Picasso;

public class CouponDetailActivity extends baseActivity {

    private CircleImageView cimg;
    private TextView txt_title;
    private TextView txt_third_name_code;
    private TextView txt_desc;
    private ImageButton img_back;
    private Coupon coupon;
    private Button btn_copy,btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detailctivity);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        img_back= (ImageButton) findViewById(R.id.img_back);
        cimg= (CircleImageView) findViewById(R.id.cimg);
        txt_title= (TextView) findViewById(R.id.txt_title);
        txt_third_name_code= (TextView) findViewById(R.id.txt_third_name_code);
        btn_copy= (Button) findViewById(R.id.btn_copy);
        txt_desc= (TextView) findViewById(R.id.txt_desc);
        btn_confirm= (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage("已复制");
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads the coupon field set in ensureUI, which runs after the listeners are bound
                // but before any tap can happen.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", coupon.code));

            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentIntentBean bean=new CommentIntentBean();
                // Only the url is filled; the web view activity receives the whole bean.
                bean.url=coupon.third_url;

                Intent intent=new Intent(mContext, NormalWebviewActivity.class);
                intent.putExtra("detailBean", bean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void ensureUI() {

        // The extra must be present; a missing one leaves coupon null and the next line fails.
        coupon= (Coupon) getIntent().getSerializableExtra("coupon");
        // A null title leaves the layout's default text in place instead of showing "null".
        if(null!=coupon.title){
            txt_title.setText(coupon.title);
        }
        txt_third_name_code.setText(coupon.third_name+"  优惠码 "+coupon.code);
        txt_desc.setText(coupon.desc);
        // fit() sizes the image to the view's measured bounds, and centerCrop() fills them while
        // keeping the image's aspect ratio.
        Picasso.with(mContext).load(coupon.image).fit().centerCrop().into(cimg);
    }
}
