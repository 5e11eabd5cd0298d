/*
 * Builds a full-screen ImageView that shows either a URL loaded with Glide or a drawable resource.
 * A tap anywhere dismisses it. Arguments go through the fragment Bundle, while setImageUrl is only
 * a field, and it overrides the "url" argument when set.
 */
package cc.selsanix.component;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.selsanix.R;

import com.bumptech.glide.Glide;

/**
 * A picture over the whole screen, from a URL or a resource; a tap closes it. Type 0 is the photo
 * viewer (black behind), other types are the guide pictures shown over the screen.
 */
public class ImageDialog extends DialogFragment {
    public static final String TAG = "ImageDialog";
    private String imageUrl;

    /**
     * Keeping the values in the arguments Bundle lets onCreateView read them again after the
     * fragment is recreated.
     */
    public static ImageDialog getInstance(String url, int resId, int type) {
        ImageDialog dialog = new ImageDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("res_id", resId);
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Takes precedence over the "url" argument, but it is held only in this field and is not
     * written to the arguments.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the frameless full-screen
        // translucent theme to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments an empty Bundle is used, so getInt yields 0: type 0 gives a black
        // background, and a resId of 0 means no resource.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String url = imageUrl != null ? imageUrl : args.getString("url");
        int resId = args.getInt("res_id");
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 0x99000000 is black with 0x99 alpha, so the screen behind shows through dimmed.
        view.setBackgroundColor(args.getInt("type") == 0 ? Color.BLACK : 0x99000000);
        // A non-empty URL wins over the resource, and Glide shows im_default_pic if the load
        // fails. With neither a URL nor a resource, the view stays empty.
        if (url != null && !url.isEmpty()) {
            Glide.with(this).load(url).error(R.drawable.im_default_pic).into(view);
        } else if (resId != 0) {
            view.setImageResource(resId);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
