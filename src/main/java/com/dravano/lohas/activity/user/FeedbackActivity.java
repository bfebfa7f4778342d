/*
 * Lets a logged-in user send feedback of one of four types, with text and an optional picture.
 * Picking a picture from the album comes back through onActivityResult, which decodes it to a
 * bitmap and passes it to a background MyThread. The thread compresses the bitmap to a file and
 * posts the file path to uiHandle as a what = 1 message. The handler shows the file and uploads
 * it, and stores the returned address in imgAddress; submitPic marks that a picture is involved.
 * The submit button sends type, the trimmed text and imgAddress, using the token of the user that
 * ensureUI loads.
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
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Feedback;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.utils.ImageUtils;
import com.dravano.lohas.utils.PhotoUtil;
import com.tamic.novate.callback.RxResultCallback;

import java.io.InputStream;

public class FeedbackActivity extends baseActivity{
	
	private Toolbar toolbar;
	private ImageView imageAdd;
	private EditText et_content;
	private TextView tv_submit;
	private RadioButton rb_1;
	private RadioButton rb_2;
	private RadioButton rb_3;
	private RadioButton rb_4;
	
	private UserBean userBean;
	private ImageButton img_back;
	
	/**
	 * Bitmap decoded from the album picture and handed to MyThread; onDestroy clears it.
	 */
	private Bitmap bit;
	private MyThread myThread;
	
	/**
	 * Address the server returned for the last uploaded picture; it stays null until the upload
	 * gets a 200 reply.
	 */
	private String imgAddress;
	
	/**
	 * Feedback category sent on submit; it stays "1" until a radio button sets another value.
	 */
	private String type = "1";
	
	/**
	 * True from the moment a compressed picture arrives until its upload fails; while imgAddress
	 * is still null it holds back the submit.
	 */
	private boolean submitPic;
	
	/**
	 * Runs on the main thread that created the activity, so it may touch imageAdd. It handles only
	 * what == 1 messages, which MyThread sends with the saved file path in obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandle = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				submitPic = true;
				// The earlier picture's address is not sent for this one.
				imgAddress = null;
				String save_path = (String) msg.obj;
				// The preview is decoded from the compressed file on disk, not from bit.
				imageAdd.setImageBitmap(BitmapFactory.decodeFile(save_path));
				// Only a 200 reply sets imgAddress. Any other code, error or cancel leaves it
				// null and clears submitPic, so the feedback can be sent without the picture.
				new api(mContext).feedBackImage(save_path, new RxResultCallback<Feedback.norBean>() {
					
					@Override
					public void onNext(Object tag, int code, String message, Feedback.norBean result) {
						if(code == 200){
							imgAddress = result.image;
						}else{
							submitPic = false;
						}
					}
					
					@Override
					public void onError(Object tag, com.tamic.novate.Throwable e) {
						submitPic = false;
					}
					
					@Override
					public void onCancel(Object tag, com.tamic.novate.Throwable e) {
						submitPic = false;
					}
				});
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// findView must run first, because bindListner and ensureUI both use the views it fills.
		findView();
		bindListner();
		ensureUI();
	}

	@Override
	public void findView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		imageAdd = (ImageView) findViewById(R.id.imageAdd);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		img_back = (ImageButton) findViewById(R.id.img_back);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		rb_4 = (RadioButton) findViewById(R.id.rb_4);
	}

	@Override
	public void bindListner() {
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//相册
		imageAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhotoUtil.selectPictureFromAlbum(FeedbackActivity.this);
			}
		});
		
		//意见类型
		rb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each button writes its own code into type only when it becomes checked and
				// ignores being unchecked, so the last checked button decides the value.
				if(isChecked){
					type = "1";
				}
			}
		});
		
		rb_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					type = "2";
				}
			}
		});
		
		rb_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					type = "3";
				}
			}
		});
		
		rb_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					type = "4";
				}
			}
		});
		
		tv_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No picture picked leaves submitPic false, so the feedback is sent with a null
				// image address. A picked picture holds the submit until its address is back or
				// its upload fails.
				if(submitPic && imgAddress == null ){
					showMessage("反馈图片正在上传");
				}else{
					// The text is trimmed, so text of only spaces is sent as an empty string. A
					// 200 reply shows a message and closes the screen; any other code shows a
					// message and keeps the screen open.
					new api(mContext).feedback(userBean.token, type, et_content.getText().toString().trim(), imgAddress , new RxResultCallback<Object>() {
						
						@Override
						public void onNext(Object tag, int code, String message, Object result) {
							if(code == 200){
								showMessage("反馈成功");
								finish();
							}else{
								showMessage("反馈失败");
							}
						}
						
						@Override
						public void onError(Object tag, com.tamic.novate.Throwable e) {}
						
						@Override
						public void onCancel(Object tag, com.tamic.novate.Throwable e) {}
					});
				}
				
			}
		});
	}

	@Override
	public void ensureUI() {
		setSupportActionBar(toolbar);
		toolbar.setEnabled(true);
		// The logged-in user is read from the app's stored preference under this key; the submit
		// uses its token.
		userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
		
	}
	
	/**
	 * Compresses the picture off the main thread and reports back only through the given handler.
	 * Being static, it holds no hidden reference to the activity.
	 */
	private static class MyThread extends Thread {
		private boolean mRunning = false;
		private Handler uiHandle;
		private Bitmap bitmap;

		public MyThread(Bitmap bitmap,Handler uiHandle) {
			this.bitmap = bitmap;
			this.uiHandle = uiHandle;
		}

		@Override
		public void run() {
			mRunning = true;
			// The compressed file's path is the only result; it goes back to uiHandle as a what =
			// 1 message.
			String save_path = ImageUtils.compressImage(bitmap, "lohasfeedback", 100);
			Message msg = uiHandle.obtainMessage();
			msg.what = 1;
			msg.obj = save_path;
			uiHandle.sendMessage(msg);
		}

		public void close() {
			mRunning = false;
		}
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request code 2 is decoded. Any exception while reading is printed and the picture
    	// is dropped, which leaves submitPic and imgAddress as they were. Every result is then
    	// passed to the superclass.
    	if (requestCode == 2) {  
            try {
                // 获得图片的uri
                Uri originalUri = data.getData();
                // 将图片内容解析成Bitmap
                try (InputStream in = getContentResolver().openInputStream(originalUri)) {
                    bit = BitmapFactory.decodeStream(in);
                }
                
                myThread = new FeedbackActivity.MyThread(bit,uiHandle);
			    myThread.start();
            } catch (Exception e) {
                e.printStackTrace();  
            }  
        }  
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myThread != null) {
			bit = null;
			myThread.close();
		}
		// Dropping queued messages keeps a late what = 1 message from MyThread from being handled
		// after the activity is destroyed.
		uiHandle.removeCallbacksAndMessages(null);

	}

}
