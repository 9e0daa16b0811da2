package dev.dordetia.salr;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for the host: Android gives a text toast of an app that targets SDK 29 a LinearLayout
 * holding its TextView, which the app styles; Robolectric's own shadow gives it no view. Retrofit
 * calls back on OkHttp's thread here, where Android calls back on the main one, so the toast is
 * made on the main looper.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context, Looper.getMainLooper());
        toast.setText(text);
        toast.setDuration(duration);
        LinearLayout layout = new LinearLayout(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        layout.addView(textView);
        toast.setView(layout);
        return toast;
    }
}
