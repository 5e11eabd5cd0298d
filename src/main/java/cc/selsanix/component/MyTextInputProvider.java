/*
 * Subclass of the RongIM text input provider that wraps most inherited callbacks in try/catch and
 * discards any Exception, so superclass failures do not propagate to the caller. Overrides that
 * return a value give null when the superclass throws. afterTextChanged, beforeTextChanged and
 * onFocusChange have empty bodies, so the superclass handling for those events never runs.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.MessageInputFragment;
import io.rong.imkit.widget.InputView;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imlib.model.Conversation;

/**
 * @Description: we use it to prevent the exceptions which happen when user input texts
 */
public class MyTextInputProvider extends TextInputProvider {
    public MyTextInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Exceptions are dropped without a log; Errors still propagate.
            super.onTextChanged(s, start, before, count);
        } catch (Exception e) {
        }
    }

    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        Drawable drawable = null;
        try {
            drawable = super.obtainSwitchDrawable(context);
        } catch (Exception e) {
        }
        // null when the superclass threw, so the caller receives no switch icon.
        return drawable;
    }

    @Override
    public void onAttached(MessageInputFragment fragment, InputView inputView) {
        try {
            super.onAttached(fragment, inputView);
        } catch (Exception e) {
        }

    }

    /**
     * The superclass is not called, so nothing runs after each text change.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void setCurrentConversation(Conversation conversation) {
        try {
            super.setCurrentConversation(conversation);
        } catch (Exception e) {
        }

    }

    @Override
    public void onInactive(Context context) {
        try {
            super.onInactive(context);
        } catch (Exception e) {
        }
    }

    /**
     * Empty, so the superclass handling before a text change is skipped as well.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onDetached() {
        try {
            super.onDetached();
        } catch (Exception e) {
        }

    }

    @Override
    public void setEditTextContent(CharSequence text) {
        try {
            super.setEditTextContent(text);
        } catch (Exception e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, InputView inputView) {
        View view = null;
        try {
            view = super.onCreateView(inflater, container, inputView);
        } catch (Exception e) {
        }
        // null if the superclass threw while building its view, leaving the input area without
        // one.
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            super.onItemClick(parent, view, position, id);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        try {
            super.onClick(v);
        } catch (Exception e) {
        }
    }

    /**
     * Focus changes are ignored entirely, including by the superclass.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onActive(Context context) {
        try {
            super.onActive(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void setEditTextChangedListener(TextWatcher listener) {
        // If the superclass throws, the watcher may not be registered, and no error is reported.
        try {
            super.setEditTextChangedListener(listener);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSwitch(Context context) {
        try {
            super.onSwitch(context);
        } catch (Exception e) {
        }

    }
}
