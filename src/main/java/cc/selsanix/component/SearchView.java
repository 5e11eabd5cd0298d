/*
 * Builds a search bar from search_layout, made of an input field and a delete icon. Each text
 * change shows the delete icon for non-empty text, hides it for empty text, and passes the text to
 * SearchViewListener.onRefreshAutoComplete. The keyboard's search action calls onSearch and then
 * toggles the soft keyboard. The public setters for hint, maximum length and extra watchers act on
 * the same field once the constructor has created it.
 */
package cc.selsanix.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.R;

/**
 * 搜索布局
 */

public class SearchView extends LinearLayout implements View.OnClickListener {
    /**
     * 搜索提示adapter
     */
    private ArrayAdapter<String> mHintAdapter;
    /**
     * 自动补全adapter
     */
    private ArrayAdapter<String> mAutoCompleteAdapter;
    private EditText etInput;
    private ImageView ivDelete;
    private SearchViewListener mListener;
    /**
     * Kept to look up the InputMethodManager when a search is started.
     */
    private Context mContext;

    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }

    /**
     * This is the only constructor, and it needs an AttributeSet. Inflating with this view as the
     * root adds the layout's children to the bar, and initViews must run afterwards so that
     * findViewById can find them.
     */
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.search_layout, this);
        initViews();
    }
    private void initViews() {
        //初始化各个控件
        etInput = (EditText) findViewById(R.id.search_et_input);
        ivDelete = (ImageView) findViewById(R.id.search_iv_delete);
        ivDelete.setOnClickListener(this);
        //给输入框设置事件监听
        etInput.addTextChangedListener(new EditChangedListener());
        etInput.setOnClickListener(this);
        //键盘按下时事件处理
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the search action starts a search. Every action returns true, so the editor
                // treats all actions as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) //键盘搜索键
                {
                    notifyStartSearching(etInput.getText().toString());
                }
                return true;
            }
        });
    }

    /**
     * 当点击键盘搜索键时触发该方法
     */
    private void notifyStartSearching(String text) {
        // The listener receives the field's current text.
        if (mListener != null) {
            //通知监听者开始搜索
            mListener.onSearch(etInput.getText().toString());
        }
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
            Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state with the HIDE_NOT_ALWAYS flag.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 设置搜索提示adapter
     */
    public void setTipsHintAdapter(ArrayAdapter<String> adapter) {
        this.mHintAdapter = adapter;
    }

    public void setAutoCompleteAdapter(ArrayAdapter<String> adapter) {
        this.mAutoCompleteAdapter = adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv_delete:
                // Clearing the text fires onTextChanged with an empty string. That also hides the
                // icon and calls onRefreshAutoComplete with an empty string.
                etInput.setText("");
                ivDelete.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    private class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * 当输入框里面内容发生变化的时候回调的方法
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For the text ab the icon is visible. After deleting the last character the text is
            // empty and the icon is gone.
            if (!"".equals(s.toString())) {
                ivDelete.setVisibility(VISIBLE);
            } else {
                ivDelete.setVisibility(GONE);
            }
            if (mListener != null) {
                // Appending an empty string turns the CharSequence into a String.
                mListener.onRefreshAutoComplete(s + "");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public void setSearchHint(String hint) {
        if (etInput != null) {
            etInput.setHint(hint);
        }
    }

    public String getText() {
        // Returns an empty string when the field has not been created.
        return etInput != null ? etInput.getText().toString() : "";
    }

    /**
     * 接口回调
     */
    public interface SearchViewListener {
        /**
         * 搜索时触发的回调
         */
        void onSearch(String content);

        /**
         * 更改搜索框时触发的回调
         */
        void onRefreshAutoComplete(String text);
    }
    public void setMaxLength(int len) {
        if (etInput != null) {
            // setFilters replaces every existing input filter, including a length limit set in
            // XML. For example, setMaxLength(20) leaves only a 20-character limit.
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        if (etInput != null) {
            // Adds the watcher alongside the internal EditChangedListener, so both run on every
            // change.
            etInput.addTextChangedListener(watcher);
        }
    }

    public EditText getEditText() {
        return etInput;
    }
}
