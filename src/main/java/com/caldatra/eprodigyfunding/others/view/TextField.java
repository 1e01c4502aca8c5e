/*
 * Compound input view that inflates a Material TextInputLayout holding a TextInputEditText and
 * configures it from custom XML attributes. The constructor reads every attribute into fields,
 * init applies those fields to the inflated views, and each setter stores its value, pushes it to
 * the edit text or wrapper, then asks for a redraw and relayout. A text watcher keeps mText in
 * step with typing, so getText returns the current content. setError switches the tint and text
 * color to red and back to the stored text color.
 */
package com.caldatra.eprodigyfunding.others.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.caldatra.eprodigyfunding.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class TextField extends LinearLayout {
    private String mHint;
    private int mInputType;
    private String mDigits;
    private int mImeOptions;
    private boolean mSingleLine;
    private int mMaxLines;
    private int mMaxLength;
    private String mText;
    /**
     * Holds the size in sp, which EditText.setTextSize(float) also takes as its unit.
     */
    private int mTextSize;
    /**
     * Used for both the text and the underline tint, and restored by setError(false).
     */
    private int mTextColor;
    private boolean mEnable;
    private boolean mFocusable;
    private boolean mShowAsPwd;

    private TextInputEditText mEditText;
    private TextInputLayout mWrapper;
    private ColorStateList mBackgroundTintList;

    /**
     * True after setError(true, ...) until the next setError(false, ...).
     */
    private boolean mHasError;

    public TextField(Context context) {
        // With no attributes every value takes the same default as in the layout constructor.
        this(context, null);
    }

    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();
        // Reads only the layout's own attributes, with no default style; a null attrs gives every
        // default below.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.TextField, 0, 0);

        try {
            // A missing text attribute becomes an empty string, so getText does not start out
            // null.
            mText = (String)a.getText(R.styleable.TextField_text);
            if (null == mText)
                mText = "";

            mHint = a.getString(R.styleable.TextField_hint);
            mInputType = a.getInt(R.styleable.TextField_android_inputType, InputType.TYPE_CLASS_TEXT);
            mDigits = a.getString(R.styleable.TextField_android_digits);
            mImeOptions = a.getInt(R.styleable.TextField_imeOptions, 0);
            mSingleLine = a.getBoolean(R.styleable.TextField_singleLine, false);
            // Integer.MAX_VALUE as the default means no line or length limit unless the layout
            // sets one.
            mMaxLines = a.getInt(R.styleable.TextField_maxLines, Integer.MAX_VALUE);
            mMaxLength = a.getInt(R.styleable.TextField_maxLength, Integer.MAX_VALUE);

            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

            // Turns the pixel dimension back into sp by dividing by scaledDensity, with 14sp as
            // the default. Example: at scaledDensity 2.0 a 36px value gives 18, and the cast drops
            // any fraction, so 35px gives 17.
            mTextSize = (int)(a.getDimension(R.styleable.TextField_textSize, (int) (14 * displayMetrics.scaledDensity))
                    / displayMetrics.scaledDensity);

            mTextColor = a.getInt(R.styleable.TextField_textColor, ContextCompat.getColor(context, R.color.colorAccent));
            mEnable = a.getBoolean(R.styleable.TextField_enabled, true);
            mFocusable = a.getBoolean(R.styleable.TextField_focusable, true);
            mShowAsPwd = a.getBoolean(R.styleable.TextField_showAsPwd, false);
        } catch (Exception e) {
            // A failed read is only logged; fields not yet reached keep their Java defaults (null,
            // 0 or false) when init applies them.
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is released even when a read throws.
            a.recycle();
        }

        // Runs after all fields are read, because it applies them to the inflated views.
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_textfield, this, true);

        // Relies on the inflated layout's first child being the TextInputLayout; anything else
        // makes this cast throw.
        mWrapper = (TextInputLayout)getChildAt(0);
        mEditText = (TextInputEditText)mWrapper.getEditText();

        mWrapper.setHint(mHint);

        mEditText.setEnabled(mEnable);
        mEditText.setFocusable(mFocusable);
        mEditText.setInputType(mInputType);
        // A digits attribute replaces the key listener, so only those characters can be typed.
        if (null != mDigits)
            mEditText.setKeyListener(DigitsKeyListener.getInstance(mDigits));
        mEditText.setImeOptions(mImeOptions);
        mEditText.setSingleLine(mSingleLine);
        // Applied after single line mode, so a layout maxLines value overrides the one-line limit
        // that mode sets.
        mEditText.setMaxLines(mMaxLines);
        // Replaces any existing filters with a single length limit.
        mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxLength)});
        mEditText.setText(mText);
        mEditText.setTextSize(mTextSize);
        // The underline tint follows the text color.
        ViewCompat.setBackgroundTintList(mEditText, ColorStateList.valueOf(mTextColor));
        mEditText.setTextColor(mTextColor);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps mText equal to the field's content after every edit, including
                // programmatic setText calls.
                mText = s.toString();
            }
        });

         // Applied last because setSingleLine replaces the transformation method, which would
         // otherwise drop the mask.
         if (mShowAsPwd)
             mEditText.setTransformationMethod(new PasswordTransformationMethod());

        mBackgroundTintList = ViewCompat.getBackgroundTintList(mEditText);
    }

    /**
     * With isError true the underline and text turn red and errorStr is shown on the edit text;
     * with false both return to mTextColor and the error is cleared. mHasError records which
     * branch ran.
     */
    public void setError(boolean isError, String errorStr) {
        if (isError) {
            ViewCompat.setBackgroundTintList(mEditText, ColorStateList.valueOf(Color.RED));
            mEditText.setTextColor(Color.RED);
            mEditText.setError(errorStr);

            mHasError = true;
        } else {
            ViewCompat.setBackgroundTintList(mEditText, ColorStateList.valueOf(mTextColor));
            mEditText.setTextColor(mTextColor);
            mEditText.setError(null);
            mHasError = false;
        }
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String hint) {
        mHint = hint;

        mWrapper.setHint(mHint);

        updateView();
    }

    public int getInputType() {
        return mInputType;
    }

    public void setInputType(int inputType) {
        mInputType = inputType;

        mEditText.setInputType(mInputType);

        updateView();
    }

    public int getImeOptions() {
        return mImeOptions;
    }

    public void setImeOptions(int imeOptions) {
        mImeOptions = imeOptions;

        mEditText.setImeOptions(mImeOptions);

        updateView();
    }

    public boolean isSingleLine() {
        return mSingleLine;
    }

    public void setSingleLine(boolean singleLine) {
        mSingleLine = singleLine;

        // Same order as in init: single line resets max lines and the password mask.
        mEditText.setSingleLine(mSingleLine);
        mEditText.setMaxLines(mMaxLines);
        if (mShowAsPwd)
            mEditText.setTransformationMethod(new PasswordTransformationMethod());

        updateView();
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;

        mEditText.setMaxLines(mMaxLines);

        updateView();
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;

        mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxLength)});

        updateView();
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        // The watcher then reassigns mText from the edit text's content, so the field matches what
        // is displayed.
        mText = text;

        mEditText.setText(mText);

        updateView();
    }

    public int getTextSize() {
        return mTextSize;
    }

    /**
     * Takes sp, the same unit as the value read from attributes.
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;

        mEditText.setTextSize(mTextSize);

        updateView();
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;

        ViewCompat.setBackgroundTintList(mEditText, ColorStateList.valueOf(mTextColor));
        mEditText.setTextColor(mTextColor);

        updateView();
    }

    public void setShowAsPwd(boolean showAsPwd) {
        mShowAsPwd = showAsPwd;

        // Passing null removes the mask and shows plain text.
        if (mShowAsPwd)
            mEditText.setTransformationMethod(new PasswordTransformationMethod());
        else
            mEditText.setTransformationMethod(null);

        updateView();
    }

    /**
     * Reports the stored flag, which setEnabled pushes only to the inner edit text; the layout's
     * own enabled state stays unchanged since super.setEnabled is not called.
     */
    @Override
    public boolean isEnabled() {
        return mEnable;
    }

    @Override
    public void setEnabled(boolean enable) {
        mEnable = enable;

        mEditText.setEnabled(mEnable);

        updateView();
    }

    /**
     * Getters for base controls
     */
    public EditText getEditText() {
        return mEditText;
    }

    public TextInputLayout getWrapper() {
        return mWrapper;
    }

    /**
     * Every setter ends here to redraw and remeasure after changing the inner views.
     */
    private void updateView() {
        invalidate();
        requestLayout();
    }

    /**
     * Marks or clears the error, passing an empty message string.
     */
    public void setError(boolean isError) {
        setError(isError, "");
    }

    public boolean hasError() {
        return mHasError;
    }

    /**
     * Overloads rather than overrides View's method, since it takes the nested interface;
     * callbacks report this TextField instead of the inner edit text.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mEditText.setOnFocusChangeListener((v, hasFocus) -> onFocusChangeListener.onFocusChange(TextField.this, hasFocus));
    }

    /**
     * Adds to the internal watcher that tracks mText rather than replacing it.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Routed to the inner edit text, so the listener receives that view, not this TextField.
        mEditText.setOnClickListener(onClickListener);
    }

    public interface OnFocusChangeListener {
        void onFocusChange(TextField v, boolean hasFocus);
    }
}
