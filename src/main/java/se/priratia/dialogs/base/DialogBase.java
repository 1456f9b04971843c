/*
 * Builds an AlertDialog from hooks a subclass overrides: theme, title bar, content view and button
 * labels, where 0 means absent. It reads arguments once, either straight away in setUp or from
 * getArguments in onCreate. The positive button calls confirm, which asks getResult and passes the
 * value to the result listener and then the dismiss listener. The negative button tells only the
 * dismiss listener cancel.
 */
package se.priratia.dialogs.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import se.priratia.journal.listeners.OnDialogDismissedListener;

/**
 * A dialog with a title, a content view and up to two buttons. The positive button hands the
 * dialog's result to its listeners (getResult), the negative one cancels. Arguments come through
 * setUp or setArguments and are read by readArguments.
 */
public abstract class DialogBase<T> extends DialogFragment
{
    public interface OnResultListener<T>
    {
        void onResult(T result);
    }

    protected OnResultListener<T> resultListener;
    protected OnDialogDismissedListener<T> dismissListener;
    /**
     * Set by setUp so onCreate does not read the arguments a second time. setUp does not store its
     * bundle, so after recreation only setArguments bundles are read.
     */
    private boolean argumentsRead;

    public abstract void readArguments(Bundle arguments);

    protected abstract String getTitle();

    protected View createContentView()
    {
        return null;
    }

    protected int getPositiveButtonText()
    {
        return 0;
    }

    protected int getNegativeButtonText()
    {
        return 0;
    }

    protected boolean isPositiveButtonVisible()
    {
        return true;
    }

    protected boolean hasTitleBar()
    {
        return true;
    }

    protected int getLayoutResId()
    {
        return 0;
    }

    protected int getThemeResId()
    {
        return 0;
    }

    /**
     * What the positive button hands on; null unless a dialog has a choice.
     */
    protected T getResult()
    {
        return null;
    }

    public void setUp(Bundle bundle)
    {
        argumentsRead = true;
        readArguments(bundle);
    }

    public void setOnDialogDismissedListener(OnDialogDismissedListener<T> listener)
    {
        this.dismissListener = listener;
    }

    public void setResultListener(OnResultListener<T> listener)
    {
        this.resultListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (!argumentsRead && getArguments() != null)
            readArguments(getArguments());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        // Theme 0 uses the context's default dialog theme.
        AlertDialog.Builder builder = getThemeResId() == 0
                ? new AlertDialog.Builder(requireContext())
                : new AlertDialog.Builder(requireContext(), getThemeResId());
        if (hasTitleBar())
            builder.setTitle(getTitle());
        View content = createContentView();
        if (content != null)
            builder.setView(content);
        // Both conditions must hold: a hidden button, or a label of 0, adds no positive button.
        if (isPositiveButtonVisible() && getPositiveButtonText() != 0)
            builder.setPositiveButton(getPositiveButtonText(), (dialog, which) -> confirm());
        if (getNegativeButtonText() != 0)
            builder.setNegativeButton(getNegativeButtonText(), (dialog, which) -> {
                if (dismissListener != null)
                    dismissListener.cancel();
            });
        return builder.create();
    }

    /**
     * The user confirmed: the result goes to the listeners.
     */
    protected void confirm()
    {
        // getResult is called once and the same value goes to both listeners, result listener
        // first.
        T result = getResult();
        if (resultListener != null)
            resultListener.onResult(result);
        if (dismissListener != null)
            dismissListener.onDismissed(result);
    }
}
