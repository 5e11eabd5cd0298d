package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.InputView;
import io.rong.imlib.model.Conversation;

/**
 * Stand-in for the RongCloud IMKit class TextInputProvider, which is not served: a text field
 * whose text a click sends to the current conversation as a text message (through the TIM
 * stand-in, see RongIM).
 */
public class TextInputProvider extends InputProvider.MainInputProvider
        implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
    private EditText editText;

    public TextInputProvider(RongContext context) {
        super(context);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, InputView inputView) {
        editText = new EditText(inflater.getContext());
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        return editText;
    }

    public Drawable obtainSwitchDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_edit);
    }

    public void setEditTextContent(CharSequence text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public void setEditTextChangedListener(TextWatcher listener) {
        if (editText != null) {
            editText.addTextChangedListener(listener);
        }
    }

    /** Sends the typed text to the current conversation and clears the field. */
    @Override
    public void onClick(View v) {
        Conversation conversation = getCurrentConversation();
        if (editText == null || conversation == null || editText.getText().length() == 0) {
            return;
        }
        TIMTextElem text = new TIMTextElem();
        text.setText(editText.getText().toString());
        TIMMessage message = new TIMMessage();
        message.addElement(text);
        // The text is always sent as a one-to-one TIM conversation, whatever the conversation's
        // type, and with no send callback; RongCloud's provider sends a TextMessage through RongIM
        // to the conversation's own type.
        TIMManager.getInstance().getConversation(com.tencent.TIMConversationType.C2C, conversation.getTargetId())
                .sendMessage(message, null);
        editText.setText("");
    }

    public void onActive(Context context) {
    }

    public void onInactive(Context context) {
    }

    public void onSwitch(Context context) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
