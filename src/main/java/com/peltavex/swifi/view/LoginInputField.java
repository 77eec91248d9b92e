/*
 * Compound login field that inflates an EditText with clear and show-password icons and configures
 * it from XML attributes: android:hint, a password flag, an input type and a maximum length. A
 * text watcher shows the clear icon only while there is text, the clear icon empties the field,
 * and the eye icon switches between masked and plain text.
 */
package com.peltavex.swifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltavex.swifi.R;

/**
 * 登录输入框：有内容时显示清除按钮，密码框可切换明文显示
 */
public class LoginInputField extends LinearLayout {
	private EditText mEtInput;

	private ImageView mIvClear;

	private ImageView mIvShowPsw;

	/**
	 * Starts false, matching the masked state a password field is set up with.
	 */
	private boolean mPswShown;

	public LoginInputField(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.login_input_field_layout, this, true);
		mEtInput = (EditText) findViewById(R.id.etLogin);
		mIvClear = (ImageView) findViewById(R.id.ivLoginClear);
		mIvShowPsw = (ImageView) findViewById(R.id.ivLoginShowPsw);

		// Reads android:hint only as a resource reference; a literal hint string yields 0 and is
		// ignored.
		int hint = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "hint", 0);
		if (hint != 0) {
			mEtInput.setHint(hint);
		}
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoginInputField);
		final boolean isPsw = a.getBoolean(R.styleable.LoginInputField_inputTypePsw, false);
		// The password flag takes precedence: when it is set, any inputType attribute is ignored.
		if (isPsw) {
			mEtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEtInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mIvShowPsw.setVisibility(View.VISIBLE);
		} else if (a.hasValue(R.styleable.LoginInputField_inputType)) {
			mEtInput.setInputType(a.getInt(R.styleable.LoginInputField_inputType, InputType.TYPE_CLASS_TEXT));
		}
		int length = a.getInt(R.styleable.LoginInputField_inputLength, 0);
		// Zero or a missing value means no limit; setFilters replaces any filters already on the
		// EditText.
		if (length > 0) {
			mEtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		}
		a.recycle();

		mEtInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mIvClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		mIvClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which hides the clear icon.
				mEtInput.setText("");
			}
		});
		mIvShowPsw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPswShown = !mPswShown;
				// HideReturnsTransformationMethod shows the characters in plain text;
				// PasswordTransformationMethod masks them again.
				mEtInput.setTransformationMethod(mPswShown ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
				mIvShowPsw.setImageResource(mPswShown ? R.drawable.psw_show : R.drawable.psw_not_show);
				// Puts the cursor back at the end of the text after it is redrawn with the new
				// transformation.
				mEtInput.setSelection(mEtInput.length());
			}
		});
	}

	public EditText getEditText() {
		return mEtInput;
	}
}
