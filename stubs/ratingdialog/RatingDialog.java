// Stand-in for the rating dialog library (RatingDialog): a small rating dialog built in code with
// a star bar, a session count, a threshold and a feedback form.
package ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

public class RatingDialog extends Dialog {
    private static final String PREFS_NAME = "rating_dialog";
    private static final String KEY_SESSION_COUNT = "session_count";
    private static final String KEY_NEVER_SHOW = "never_show";

    private final Builder builder;
    private final SharedPreferences prefs;
    private LinearLayout content;
    private RatingBar ratingBar;

    private RatingDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(builder.title);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView subtitle = new TextView(getContext());
        subtitle.setText(builder.subtitle);
        content.addView(subtitle);
        ratingBar = new RatingBar(getContext());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        content.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addButton(builder.positiveButtonText, v -> onPositive());
        addButton(builder.laterButtonText, v -> dismiss());
        addButton(builder.negativeButtonText, v -> {
            prefs.edit().putBoolean(KEY_NEVER_SHOW, true).apply();
            dismiss();
        });
        setContentView(content);
    }

    private void addButton(String text, View.OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        content.addView(button);
    }

    /**
     * With no threshold listener set, nothing more happens after a high rating, while the real
     * dialog opens the app's store page by default.
     */
    private void onPositive() {
        float rating = ratingBar.getRating();
        if (rating >= builder.threshold) {
            if (builder.thanksMessage != null) {
                Toast.makeText(getContext(), builder.thanksMessage, Toast.LENGTH_SHORT).show();
            }
            if (builder.thresholdListener != null) {
                builder.thresholdListener.onThresholdCleared(this, rating, true);
            }
            dismiss();
        } else {
            showForm();
        }
    }

    /**
     * The form gets a fixed OK button only; the real builder's form title and submit and cancel
     * texts are absent here.
     */
    private void showForm() {
        content.removeAllViews();
        final EditText feedback = new EditText(getContext());
        feedback.setHint(builder.formHint);
        content.addView(feedback);
        addButton(getContext().getString(android.R.string.ok), v -> {
            if (builder.formListener != null) {
                builder.formListener.onFormSubmitted(feedback.getText().toString());
            }
            dismiss();
        });
    }

    /** Shows the dialog on every n-th call (n from session), never after "never" was chosen. */
    @Override
    public void show() {
        if (prefs.getBoolean(KEY_NEVER_SHOW, false)) {
            return;
        }
        int count = prefs.getInt(KEY_SESSION_COUNT, 0) + 1;
        if (count < builder.session) {
            prefs.edit().putInt(KEY_SESSION_COUNT, count).apply();
            return;
        }
        prefs.edit().putInt(KEY_SESSION_COUNT, 0).apply();
        super.show();
    }

    public static class Builder {
        public interface ThresholdListener {
            void onThresholdCleared(RatingDialog dialog, float rating, boolean thanksToUser);
        }

        public interface FormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        private float threshold = 1f;
        private int session = 1;
        private String title;
        private String subtitle;
        private String positiveButtonText;
        private String negativeButtonText;
        private String laterButtonText;
        private String thanksMessage;
        private String formHint;
        private ThresholdListener thresholdListener;
        private FormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder positiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder negativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder laterButtonText(String text) {
            laterButtonText = text;
            return this;
        }

        public Builder thanksMessage(String message) {
            thanksMessage = message;
            return this;
        }

        public Builder formHint(String hint) {
            formHint = hint;
            return this;
        }

        public Builder thresholdListener(ThresholdListener listener) {
            thresholdListener = listener;
            return this;
        }

        public Builder formListener(FormListener listener) {
            formListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}
