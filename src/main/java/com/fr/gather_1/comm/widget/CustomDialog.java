/*
 * Builds a dialog from a fixed layout that has a content area and two buttons, and both buttons
 * cancel the dialog until a caller replaces their click handling. Callers add their own views to
 * the content wrapper, set the button texts, and attach actions that run before an optional
 * cancel. Closing goes through the overridden dismiss, which first hides the soft keyboard and
 * then dismisses only while the dialog is showing, logging any exception instead of throwing it.
 */
package com.fr.gather_1.comm.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.fr.gather_1.R;
import com.fr.gather_1.util.Logger;

/**
 * 自定义Dialog
 */
public class CustomDialog extends Dialog {
    private Button positiveButton;
    private Button negativeButton;

    // @formatter:off

    public CustomDialog(Context context) {
        super(context,R.style.Dialog);
        setContentView(R.layout.custom_dialog);

        positiveButton = (Button) findViewById(R.id.btnPositive);
        negativeButton = (Button) findViewById(R.id.btnNegtive);

        // These default handlers make either button close the dialog even when no action is set;
        // the setters below replace these listeners rather than adding to them.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    // @formatter:on

    public void addContent(View w) {
        ((ViewGroup) findViewById(R.id.contentWrapper)).addView(w);
    }

    public void setPositiveAction(PositiveAction action) {
        setPositiveAction(action, true);
    }

    /**
     * A null action still leaves a working button that only cancels, or that does nothing when
     * dismissAfterDone is false. The action runs first, so it can still read the dialog's views
     * before the close.
     */
    public void setPositiveAction(final PositiveAction action, final boolean dismissAfterDone) {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (action != null) {
                    action.perform(view);
                }
                if (dismissAfterDone) {
                    cancel();
                }
            }
        });
    }

    public void setNegativeAction(NegativeAction action) {
        setNegativeAction(action, true);
    }

    /**
     * Works the same way as the positive variant, with the same rules for null and
     * dismissAfterDone.
     */
    public void setNegativeAction(final NegativeAction action, final boolean dismissAfterDone) {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (action != null) {
                    action.perform(view);
                }
                if (dismissAfterDone) {
                    cancel();
                }
            }
        });
    }

    public void setPositiveText(int resId) {
        setPositiveText(getContext().getString(resId));
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    public void setNegativeText(int resId) {
        setNegativeText(getContext().getString(resId));
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }


    /**
     * The divider between the buttons is hidden too, so a lone positive button has no stray
     * separator beside it.
     */
    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
        findViewById(R.id.dividerInBtns).setVisibility(View.GONE);
    }

    /**
     * Only affects closing by the back key and similar user cancels; the button handlers call
     * cancel() themselves and still close the dialog.
     */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }

    public interface PositiveAction {
        void perform(View w);
    }

    public interface NegativeAction {
        void perform(View w);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 判断是否激活
        if (imm.isActive()) {
            // With no focused view, a new View is created just to give the hide call a window
            // token to pass.
            View view = getCurrentFocus();
            if (view == null) {
                view = new View(getContext());
            }
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the dialog's window goes away; cancel() from the buttons
        // also ends up here.
        hideKeyboard();
        try{
            // A dialog that is not showing is skipped, so callers may dismiss more than once.
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            Logger.error("Dialog.dismiss()", e);
        }
    }
}
