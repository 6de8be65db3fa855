/*
 * Collects free-text feedback and sends it to the server with the session token and a timestamp.
 * On each edit, inputWatcher recounts the text (wide characters count double) and updates the
 * counter. It enables the send button for any non-empty text and cuts the text back to 400 units
 * once it grows past that. A click runs submitFeedback: a success response opens
 * FeedbackSuccessActivity, and any other outcome shows a tip.
 */
package com.rensatia.alicashier.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.StateModel;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.EmailValidator;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.view.ProgressButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackActivity extends NetworkTipActivity implements View.OnClickListener {

    private EditText feedbackInput;
    private ProgressButton submitButton;
    private TextView countText;

    // wide characters count as two
    private int countChars(String word) {
        // Null and empty both give 0. For example, "ab" followed by two wide characters counts 1 +
        // 1 + 2 + 2 = 6.
        if (TextUtils.isEmpty(word)) {
            return 0;
        }
        char chars[] = word.toCharArray();
        int count = 0;
        for (char ch : chars) {
            count += EmailValidator.isWideChar(ch) ? 2 : 1;
        }
        return count;
    }

    /**
     * Drops one trailing char per pass and recounts, so text already within the limit comes back
     * unchanged. For example, 399 units ending in a wide character make 401; one pass removes that
     * character and leaves 399.
     */
    private String truncateToLength(String word, int maxLength) {
        while (countChars(word) > maxLength) {
            word = word.substring(0, word.length() - 1);
        }
        return word;
    }

    private SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            int length = countChars(s.toString());

            feedbackInput.setBackgroundResource(R.drawable.background_edit_text);
            submitButton.setEnabled(length > 0);
            countText.setText(getString(R.string.feedback_word_count, length));
            // setText re-enters this watcher with the cut text. That nested pass counts at most
            // 400, so it does not cut again, and it rewrites the counter with the final count;
            // setSelection then moves the cursor to the end.
            if(length > 400){
                String  word = truncateToLength(s.toString(),400);
                feedbackInput.setText(word);
                feedbackInput.setSelection(feedbackInput.length());
            }
        }
    };

    private void openSuccessPage() {
        Intent intent = new Intent(this, FeedbackSuccessActivity.class);
        startActivity(intent);
    }

    private void submitFeedback() {
        // The text is sent as typed, without trimming; only an empty field returns early.
        String word = feedbackInput.getText().toString();
        if (TextUtils.isEmpty(word)) {
            return;
        }

        submitButton.startLoading();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("feedBackMsg", word);
        params.put("token", UserSession.getToken2(this));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        ApiClient.getService().sendFeedback(params).enqueue(new ApiCallback<StateModel>(this) {
            @Override
            public void onFailure(Context context, String message) {
                // Any transport failure shows the network tip instead of the message.
                submitButton.endLoading();
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, StateModel model) {
                submitButton.endLoading();
                // handleStateError runs on every response before the state check.
                SessionHelper.handleStateError(context, model);
                if (model != null && TextUtils.equals(model.getState(), "success")) {
                    openSuccessPage();
                } else {
                    String message = ErrorMessages.getErrorMessage(context, model);
                    showTip(message);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_feedback:
                submitFeedback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        feedbackInput = findViewById(R.id.edit_feedback);
        submitButton = findViewById(R.id.btn_send_feedback);
        countText = findViewById(R.id.text_count);

        // The counter starts at zero, since the watcher only runs once the text changes.
        countText.setText(getString(R.string.feedback_word_count, 0));

        submitButton.setOnClickListener(this);
        feedbackInput.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void onDestroy() {
        if (submitButton != null) {
            submitButton.endLoading();
        }
        // The anonymous watcher holds a reference to this activity, so it is detached here;
        // nulling it skips the removal on a repeat call.
        if (inputWatcher != null) {
            feedbackInput.removeTextChangedListener(inputWatcher);
            inputWatcher = null;
        }
        super.onDestroy();
    }
}
