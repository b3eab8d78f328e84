/*
 * Presents a full-screen captcha dialog: an image fetched from the server's captcha endpoint, a
 * text field for the code, and cancel and confirm buttons. Each image request carries a fresh
 * random uid, kept in captchaUid, so the typed code can later be matched to the image that was
 * shown. toggleAndRefresh and a tap on the image both regenerate the uid and reload the picture.
 * Confirm hands the current uid and the typed code to the listener.
 */
package com.mimevan.print.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.print.R;

import java.util.UUID;

public class CaptchaPopup extends PopupWindow {
	
	private View contentView;
	private ImageView captchaImage;
	/**
	 * Null until the first image request. After that it holds the uid of the most recently
	 * requested image, 32 lowercase hex characters.
	 */
	private String captchaUid = null;
	private EditText codeInput;
	private Button cancelButton;
	private Button confirmButton;
	private CaptchaListener listener;
	private Context context;
	
	/**
	 * A new uid and image request are issued on every call, including the call that dismisses the
	 * popup.
	 */
	public void toggleAndRefresh(View view){
		
		// A UUID such as 123e4567-e89b-12d3-a456-426614174000 becomes
		// 123e4567e89b12d3a456426614174000 once the dashes are removed.
		captchaUid =  UUID.randomUUID().toString().replace("-", "").toLowerCase();
		String captchaUrl = RunConstant.baseUrl + "common/getCaptchaImg?uid="+captchaUid;
		DrawableTypeRequest request = Glide.with(context).load(captchaUrl);
		request.into(captchaImage);
		if (!this.isShowing()) {
			this.showAtLocation(view, Gravity.TOP , 0, 0);
		}else{
			this.dismiss();
		}
	}

	public CaptchaPopup(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		contentView = inflater.inflate(R.layout.view_alert_code_popup, null);
		cancelButton = (Button) contentView.findViewById(R.id.btn_one);
		confirmButton = (Button) contentView.findViewById(R.id.btn_two);
		codeInput = (EditText) contentView.findViewById(R.id.ed_code);
		captchaImage  = (ImageView) contentView.findViewById(R.id.iv_code);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onCancel(v);
				}
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the confirm button does nothing, and the popup does not even
				// close.
				if(listener != null){
					int codeLength = codeInput.getText().toString().length();
					// An empty field keeps the popup open and shows a toast asking for the
					// captcha. Any non-empty text is passed on without further checks.
					if(codeLength > 0){
						dismiss();
						listener.onConfirm(v, captchaUid, codeInput.getText().toString());
					}else{
						Toast.makeText(context, "请输入图形验证码！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		
		captchaImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replacing the uid before reloading keeps captchaUid matched to the image now on
				// screen, so the next confirm reports the new uid.
				captchaUid =  UUID.randomUUID().toString().replace("-", "").toLowerCase();
				String captchaUrl = RunConstant.baseUrl + "common/getCaptchaImg?uid="+captchaUid;
				DrawableTypeRequest request = Glide.with(context).load(captchaUrl);
				request.into(captchaImage);
			}
		});
		
		
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x66000000));
		this.setAnimationStyle(R.style.Mypopanimstyle);
		this.update();
	}
	
	public interface CaptchaListener {
		public void onCancel(View v);
		public void onConfirm(View v,String captchaUid,String verifyCode);
	}
	
	public void setListener(CaptchaListener listener) {
		this.listener = listener;
	}
}
