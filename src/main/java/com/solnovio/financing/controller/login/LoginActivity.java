/*
 * Provides the landing screen with login and register buttons over a slowly panning background
 * picture. The background is scaled to fill the screen height at its own aspect ratio, and its
 * container is scrolled back and forth between its left and right edges forever. Login opens
 * LoginFragment and register opens RegisterFragment, both on top of this activity through its own
 * fragment manager. No account state is kept here.
 */
package com.solnovio.financing.controller.login;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.register.RegisterFragment;
import com.solnovio.financing.utils.ViewUtils;

public class LoginActivity extends BaseActivity {
	
	private View btnLogin;
	private View btnRegister;
	private View panelBg;
	private ImageView imgBg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_activity);
        panelBg = findViewById(R.id.panelBg);
        imgBg = (ImageView) findViewById(R.id.imgBg);
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister = findViewById(R.id.btnRegister);
        
        initBg();
        // Both buttons get the touch-style helper with 0.8f, while the fragments call the
        // one-argument overload.
        ViewUtils.onTouchStyleHelper(btnLogin, 0.8f);
        ViewUtils.onTouchStyleHelper(btnRegister, 0.8f);
        
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginFragment.startLogin(LoginActivity.this);
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterFragment.startRegister(LoginActivity.this);
			}
		});
	}

	/**
	 * Scales the background to the screen height and scrolls it back and forth horizontally.
	 */
	private void initBg() {
		// Screen size is read before layout, so the scaling below does not depend on the view
		// having been measured yet.
		int hScreen = ViewUtils.getScreenHeight();
		int wScreen = ViewUtils.getScreenWidth();
		Bitmap bmp = null;
		try {
			// A drawable that is not a BitmapDrawable throws ClassCastException here, which is
			// caught and leaves bmp null. An OutOfMemoryError returns at once instead.
			bmp = ((BitmapDrawable)imgBg.getDrawable()).getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			return;
		}
		if(bmp == null) {
			return;
		}
		int hImage = hScreen;
		// Width keeps the picture's aspect ratio at screen height. Multiplying before dividing
		// keeps integer precision: on a 1080x1920 screen a 1000x800 bitmap gives 1920*1000/800 =
		// 2400.
		int wImage = hScreen * bmp.getWidth() / bmp.getHeight();
		imgBg.getLayoutParams().width = wImage;
		imgBg.getLayoutParams().height = hImage;
		// Scrolls the container, not the image, from 0 to the overflow width. For the example
		// above that is 2400-1080 = 1320 pixels over 25 seconds.
		ObjectAnimator animator = ObjectAnimator.ofInt(panelBg, "scrollX", 0, wImage - wScreen).setDuration(25000);
		// INFINITE with REVERSE makes it pan right, then left, without stopping.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.start();
	}
	
}
