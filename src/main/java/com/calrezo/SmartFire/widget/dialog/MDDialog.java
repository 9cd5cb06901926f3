package com.calrezo.SmartFire.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.SmartFire.R;

/**
 * A dialog with an optional title, a content view inflated from a layout, and Cancel / OK buttons.
 * Each button hands itself and the content view to its listener and then dismisses the dialog.
 */
public class MDDialog extends Dialog {

    /** Fills the content view once it is inflated, before the dialog shows. */
    public interface ContentViewOperator {
        void operate(View contentView);
    }

    public interface OnMultiClickListener {
        void onClick(View clickedView, View contentView);
    }

    private final Builder builder;

    private MDDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setOnCancelListener(builder.onCancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        if (!TextUtils.isEmpty(builder.title)) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setPadding(0, 0, 0, padding / 2);
            root.addView(title);
        }

        final View contentView = builder.contentViewRes != 0
                ? LayoutInflater.from(context).inflate(builder.contentViewRes, root, false) : null;
        if (contentView != null) {
            root.addView(contentView);
            if (builder.contentViewOperator != null) {
                builder.contentViewOperator.operate(contentView);
            }
        }

        if (builder.showButtons) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            buttons.addView(button(context, R.string.cancel, builder.negativeListener, contentView));
            buttons.addView(button(context, R.string.ok_button, builder.positiveListener, contentView));
            root.addView(buttons);
        }
        setContentView(root);

        int width = Math.min(context.getResources().getDisplayMetrics().widthPixels * 9 / 10, dp(builder.widthMaxDp));
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private Button button(Context context, int text, final OnMultiClickListener listener, final View contentView) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, contentView);
                }
                dismiss();
            }
        });
        return button;
    }

    private int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Context context;
        private int contentViewRes;
        private ContentViewOperator contentViewOperator;
        private CharSequence title;
        private OnMultiClickListener positiveListener;
        private OnMultiClickListener negativeListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private int widthMaxDp = 600;
        private boolean showButtons = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(int layoutRes) {
            this.contentViewRes = layoutRes;
            return this;
        }

        public Builder setContentViewOperator(ContentViewOperator operator) {
            this.contentViewOperator = operator;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButtonMultiListener(OnMultiClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButtonMultiListener(OnMultiClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setWidthMaxDp(int widthMaxDp) {
            this.widthMaxDp = widthMaxDp;
            return this;
        }

        public Builder setShowButtons(boolean showButtons) {
            this.showButtons = showButtons;
            return this;
        }

        public MDDialog create() {
            return new MDDialog(this);
        }
    }
}
