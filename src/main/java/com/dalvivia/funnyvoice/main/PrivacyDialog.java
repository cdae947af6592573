/*
 * Shows the privacy notice on first launch. The two titles in its text become colored links to the
 * user agreement and privacy policy pages. Back and outside taps do not close it, so only its two
 * buttons do; each one dismisses the dialog and then tells the listener whether the user agreed.
 * setListener returns the dialog so it can be chained before show.
 */
package com.dalvivia.funnyvoice.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.dalvivia.funnyvoice.R;

public class PrivacyDialog extends AppCompatDialog {

    /**
     * May be null, in which case the buttons only dismiss the dialog.
     */
    private OnPrivacyDialogClickListener listener;

    public PrivacyDialog(Context context) {
        super(context);
    }

    public PrivacyDialog setListener(OnPrivacyDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps do not close the dialog, so the user has to choose a button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.layout_privacy_dialog);

        AppCompatTextView textContent = findViewById(R.id.text_privacy_content);
        String content = getContext().getString(R.string.privacy_content);
        // The first 《…》 pair is the user agreement title. One is added to the end so the exclusive
        // span end covers the closing bracket: with 《 at 5 and 》 at 8, start is 5 and end is 9.
        int start1 = content.indexOf("《");
        int end1 = content.indexOf("》") + 1;

        // Searched from the end, so this finds the last pair, the privacy policy title.
        int start2 = content.lastIndexOf("《");
        int end2 = content.lastIndexOf("》") + 1;

        SpannableString spanString = new SpannableString(content);

        spanString.setSpan(new URLSpan(MainActivity.USER_URL), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#30cfff")), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        spanString.setSpan(new URLSpan(MainActivity.PRIVACY_URL), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#30cfff")), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (textContent != null) {
            // LinkMovementMethod makes the URLSpans respond to taps, which open the link through
            // the system.
            textContent.setMovementMethod(LinkMovementMethod.getInstance());
            textContent.setText(spanString);
        }


        AppCompatTextView textDetermine = findViewById(R.id.text_determine);
        if (textDetermine != null) {
            textDetermine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so it is already gone when
                    // MainActivity acts on the answer.
                    dismiss();
                    // This button reports false, meaning the user did not agree.
                    if (listener != null) {
                        listener.click(false);
                    }
                }
            });
        }


        AppCompatTextView textAgree = findViewById(R.id.text_agree);
        if (textAgree != null) {
            textAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.click(true);
                    }
                }
            });
        }
    }

    /**
     * Called once per answer: true for the agree button and false for the other.
     */
    interface OnPrivacyDialogClickListener {


        void click(boolean aggree);
    }
}
