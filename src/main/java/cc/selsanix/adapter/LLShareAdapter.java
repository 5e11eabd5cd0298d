/*
 * Adapts the share-target list for LLShareDialog. It starts from the parent adapter's targets,
 * removes the copy target and appends the Instagram and in-app SelsaNix targets. A tap on a row
 * passes that row's share mode to the dialog's share method.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.common.Constants;
import cc.selsanix.component.LLShareDialog;

/**
 * The share targets of LLShareDialog, in-app sharing included; a tap hands the mode to that dialog.
 */
public class LLShareAdapter extends ShareAdpter {
    private LLShareDialog dialog;

    public LLShareAdapter(Context context, LLShareDialog dialog) {
        super(context, null);
        this.dialog = dialog;
        data.remove(Constants.ShareMode.Copy);
        data.add(Constants.ShareMode.Instagram);
        data.add(Constants.ShareMode.SelsaNix);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is replaced on every getView call, so a recycled row always shares the mode
        // of its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.share(getItem(position));
            }
        });
        return view;
    }
}
