/*
 * Eight-slot verification code entry. Typing goes into one edit field capped at eight characters;
 * each edit rebuilds inputCodes from the field text and copies one character into each slot view.
 * A listener is told when at least one character is present, and with eight characters it receives
 * the joined code. The constructor inflates the layout, binds views and attaches the text watcher,
 * then asks for the soft keyboard shortly after. clearInputDelayed empties the field, and through
 * the same watcher this blanks all slots.
 */
package com.oplus.melsaren.activity.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.SdkVersions;

import com.coui.appcompat.edittext.COUIEditText;
import com.realme.backuprestore.R;

import java.util.ArrayList;
import java.util.Iterator;

public class VerifyCodeInputView extends RelativeLayout {
    public TextView code1View;
    public TextView code2View;
    public TextView code3View;
    public TextView code4View;
    public TextView code5View;
    public TextView code6View;
    public TextView code7View;
    public TextView code8View;
    public COUIEditText codeEditText;
    public InputCompleteListener inputCompleteListener;
    /**
     * Holds one single-character string per character of the field text, in order; the text
     * watcher rebuilds it and updateCodeViews reads it.
     */
    public ArrayList<String> inputCodes = new ArrayList<>();
    /**
     * Returning false from onCreateActionMode keeps the selection action mode, and the insertion
     * one where it is set, from starting, so no copy or paste menu appears for the field.
     */
    public ActionMode.Callback selectionCallback = new ActionMode.Callback() {
        @Override // android.view.ActionMode.Callback
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override // android.view.ActionMode.Callback
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override // android.view.ActionMode.Callback
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override // android.view.ActionMode.Callback
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    public interface InputCompleteListener {
        void onInputComplete(String str);

        void onInputStarted();
    }

    public VerifyCodeInputView(Context context) {
        this(context, null);
    }

    public VerifyCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View verifyCodeInputView = LayoutInflater.from(context).inflate(R.layout.verify_code_input_layout, this);
        bindViews(verifyCodeInputView);
        setupListeners(context);
    }

    /**
     * Requires the inflated layout to contain all eight slot ids and the edit field, since later
     * calls use these fields without null checks.
     */
    public final void bindViews(View view) {
        this.code1View = (TextView) view.findViewById(R.id.tv_code1);
        this.code2View = (TextView) view.findViewById(R.id.tv_code2);
        this.code3View = (TextView) view.findViewById(R.id.tv_code3);
        this.code4View = (TextView) view.findViewById(R.id.tv_code4);
        this.code5View = (TextView) view.findViewById(R.id.tv_code5);
        this.code6View = (TextView) view.findViewById(R.id.tv_code6);
        this.code7View = (TextView) view.findViewById(R.id.tv_code7);
        this.code8View = (TextView) view.findViewById(R.id.tv_code8);
        this.codeEditText = (COUIEditText) view.findViewById(R.id.et_code);
        this.codeEditText.setLongClickable(false);
        this.codeEditText.setCustomSelectionActionModeCallback(this.selectionCallback);
        this.codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // The platform's insertion callback setter exists only from API level 23, so it is called
        // only when the version check passes.
        if (SdkVersions.isAtLeastMarshmallow()) {
            this.codeEditText.setCustomInsertionActionModeCallback(this.selectionCallback);
        }
    }

    public final void setupListeners(final Context context) {
        this.codeEditText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable text) {
                if (text == null) {
                    return;
                }
                String inputText = text.toString();
                // Empty text, or any text longer than eight characters, empties the list and
                // blanks every slot.
                if (inputText.length() == 0 || inputText.length() > 8) {
                    VerifyCodeInputView.this.inputCodes.clear();
                    VerifyCodeInputView.this.updateCodeViews();
                    return;
                }
                // Every edit rebuilds the list, so the slots always show the field's text.
                VerifyCodeInputView.this.inputCodes.clear();
                for (int i = 0; i < inputText.length(); i++) {
                    VerifyCodeInputView.this.inputCodes.add(String.valueOf(inputText.charAt(i)));
                }
                VerifyCodeInputView.this.updateCodeViews();
            }
        });
        // Requests the soft keyboard for the field 100 ms later through the field's message queue,
        // not immediately inside the constructor.
        this.codeEditText.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ((InputMethodManager) context.getSystemService("input_method")).showSoftInput(VerifyCodeInputView.this.codeEditText, 0);
            }
        }, 100L);
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    /**
     * After 300 ms, clearing the text fires the watcher with empty text, which empties inputCodes
     * and blanks every slot; nothing is scheduled if the field was never bound.
     */
    public void clearInputDelayed() {
        if (this.codeEditText != null) {
            this.codeEditText.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    VerifyCodeInputView.this.codeEditText.getText().clear();
                }
            }, 300L);
        }
    }

    /**
     * Blanks all eight slots first so that slots past the current length clear after a deletion,
     * then fills them in order; e.g. "123" fills slots 1 to 3, leaves 4 to 8 empty and calls
     * onInputStarted.
     */
    public final void updateCodeViews() {
        this.code1View.setText("");
        this.code2View.setText("");
        this.code3View.setText("");
        this.code4View.setText("");
        this.code5View.setText("");
        this.code6View.setText("");
        this.code7View.setText("");
        this.code8View.setText("");
        if (this.inputCodes.size() >= 1) {
            this.code1View.setText(this.inputCodes.get(0));
            // Fires on every update that has at least one character, not only on the first
            // keystroke.
            if (this.inputCompleteListener != null) {
                this.inputCompleteListener.onInputStarted();
            }
        }
        if (this.inputCodes.size() >= 2) {
            this.code2View.setText(this.inputCodes.get(1));
        }
        if (this.inputCodes.size() >= 3) {
            this.code3View.setText(this.inputCodes.get(2));
        }
        if (this.inputCodes.size() >= 4) {
            this.code4View.setText(this.inputCodes.get(3));
        }
        if (this.inputCodes.size() >= 5) {
            this.code5View.setText(this.inputCodes.get(4));
        }
        if (this.inputCodes.size() >= 6) {
            this.code6View.setText(this.inputCodes.get(5));
        }
        if (this.inputCodes.size() >= 7) {
            this.code7View.setText(this.inputCodes.get(6));
        }
        if (this.inputCodes.size() >= 8) {
            this.code8View.setText(this.inputCodes.get(7));
            // Fires on every update that has eight characters, so deleting the last digit and
            // typing it again reports the code a second time.
            if (this.inputCompleteListener != null) {
                this.inputCompleteListener.onInputComplete(getInputCodes());
            }
        }
    }

    /**
     * Joins the entries in order; since each entry is one character, the result equals the field
     * text as of the last rebuild, e.g. "12345678".
     */
    private String getInputCodes() {
        StringBuilder codes = new StringBuilder();
        Iterator<String> it = this.inputCodes.iterator();
        while (it.hasNext()) {
            String code = it.next();
            codes.append(code);
        }
        return codes.toString();
    }
}
