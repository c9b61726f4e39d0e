/*
 * A text-entry dialog that passes the typed string to the VideoEditActivity that created it.
 * onCreate sets the content view, finds the views and wires clicks. show() then focuses the field
 * after a short delay and opens the keyboard. Submit sends the text and closes the dialog, while
 * cancel only closes it.
 */
package com.prinono.studio.editor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.VideoEditActivity;

public class EdittextDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener {

    private String logTag = getClass().getName();
    private TextView cancelButton;
    private TextView submitButton;
    private EditText etInput;
    /**
     * Kept from the constructor so that submit can check whether the creator is a
     * VideoEditActivity.
     */
    private Context context;

    public EdittextDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361898);
        setOnShowListener(this);
        // bindViews must run before bindListeners, because bindListeners uses the fields that
        // bindViews fills and would throw on null otherwise.
        bindViews();
        bindListeners();
        etInput.setSelectAllOnFocus(true);
        Log.d(logTag, "onCreate: 11");

    }

    private void bindViews() {
        etInput = (EditText) findViewById(R.id.et_input);
        this.cancelButton = (TextView) findViewById(R.id.cancel);
        this.submitButton = (TextView) findViewById(R.id.submit);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        etInput.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Focus the input and select its text once the dialog is on screen
        etInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                etInput.setFocusable(true);
                etInput.setSelectAllOnFocus(true);
                etInput.selectAll();
                etInput.requestFocus();
                etInput.performClick();
                Log.d(logTag, "run: 12465");
            }
        }, 100L);
    }

    /*
     * @see android.app.Dialog#onPointerCaptureChanged(boolean)
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /*
     * @see android.app.Dialog#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        etInput.setSelectAllOnFocus(true);
    }

    /**
     * The handler dispatches on the clicked view's id. Only the input field, submit and cancel are
     * handled, and any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.et_input:
                etInput.setFocusable(true);
                etInput.setSelectAllOnFocus(true);
                etInput.selectAll();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 0 requests the keyboard with no extra show options.
                imm.showSoftInput(etInput, 0);
                break;
            case R.id.submit:
                // If the dialog was built with any other context, the typed text is discarded and
                // the dialog is simply dismissed.
                if(context instanceof VideoEditActivity){
                    ((VideoEditActivity)context).setStickerText(etInput.getText().toString());
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        etInput.setSelectAllOnFocus(true);
    }
}
