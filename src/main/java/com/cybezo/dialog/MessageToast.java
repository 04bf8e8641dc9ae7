package com.cybezo.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;

/**
 * A toast with the app's look: a message, optionally with an icon before it.
 */
public class MessageToast {

    private final Toast mToast;
    private final View mLayout;

    private MessageToast(Context context, int iconRes, String message, int during) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_toast, null);
        mLayout = view.findViewById(R.id.toast_layout);
        ImageView icon = (ImageView) view.findViewById(R.id.toast_icon);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.toast_message)).setText(message);
        mToast = new Toast(context.getApplicationContext());
        mToast.setView(view);
        // A toast knows two lengths: the short one is 2 s.
        mToast.setDuration(during > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * @param during how long the toast shows, in ms
     */
    public static MessageToast makeText(Context context, String message, int during) {
        return new MessageToast(context, 0, message, during);
    }

    public static MessageToast makeText(Context context, int iconRes, String message, int during) {
        return new MessageToast(context, iconRes, message, during);
    }

    /**
     * The width of the toast's panel, in px.
     */
    public void setViewWidth(int width) {
        mLayout.getLayoutParams().width = width;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        mToast.show();
    }
}
