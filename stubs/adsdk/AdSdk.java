/*
 * Stand-in for the Toutiao and Vivo ad SDKs, ad services that can't be had here. Made with an app id;
 * a load answers later on the main thread: loaded for a non-empty slot id, failed for an empty one.
 * A loaded ad shows as a plain placeholder in the activity's content (a solid view with a word on
 * it): a tap clicks it, its Close control closes it, and a rewarded ad reports its reward on close.
 */
package adsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdSdk {

    public static final int ERROR_NO_SLOT = 40001;

    /** The ads on screen now, oldest first. */
    public static final List<Ad> showing = new ArrayList<>();

    public interface LoadListener {
        void onLoaded(Ad ad);

        void onFailed(int code, String message);
    }

    public interface AdListener {
        void onShow();

        void onClick();

        void onClose();

        default void onReward(String name, int amount) {
        }
    }

    private final String appId;
    private boolean debug = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AdSdk(String appId) {
        this.appId = appId;
    }

    /** Null when there is no app id to start with. */
    public static AdSdk init(Context context, String appId) {
        return appId == null || appId.isEmpty() ? null : new AdSdk(appId);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void load(final String kind, final String slotId, final int orientation, final LoadListener listener) {
        if (debug) {
            Log.d("AdSdk", appId + " loads " + kind + " for slot " + slotId);
        }
        handler.post(new Runnable() {
            public void run() {
                if (slotId == null || slotId.isEmpty()) {
                    listener.onFailed(ERROR_NO_SLOT, "no slot id for " + kind);
                } else {
                    listener.onLoaded(new Ad(kind, orientation));
                }
            }
        });
    }

    public static class Ad {
        public final String kind;
        public final int orientation;
        public View view = null;
        public TextView close = null;

        Ad(String kind, int orientation) {
            this.kind = kind;
            this.orientation = orientation;
        }

        public void show(Activity activity, ViewGroup.LayoutParams params, final AdListener listener) {
            FrameLayout frame = new FrameLayout(activity);
            frame.setBackgroundColor(Color.rgb(21, 101, 192));
            TextView word = new TextView(activity);
            word.setText(kind + " ad");
            word.setTextColor(Color.WHITE);
            word.setGravity(Gravity.CENTER);
            frame.addView(word, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            close = new TextView(activity);
            close.setText("Close");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(Color.rgb(183, 28, 28));
            frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            frame.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onClick();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    destroy();
                    if (kind.equals("reward")) {
                        listener.onReward("coin", 1);
                    }
                    listener.onClose();
                }
            });
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(frame, params);
            view = frame;
            showing.add(this);
            listener.onShow();
        }

        /** Takes the ad off the screen without a close event. */
        public void destroy() {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            showing.remove(this);
        }
    }
}
