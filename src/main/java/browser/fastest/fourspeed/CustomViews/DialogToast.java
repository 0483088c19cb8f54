/*
 * Shows a short toast whose view is the dialog_bottom layout filled with the given text, stretched
 * across the bottom of the screen; the string-resource overload resolves the text and delegates to
 * the message overload.
 */
package browser.fastest.fourspeed.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import browser.fastest.fourspeed.R;

public class DialogToast {
    public static void showToast(Context context, int stringId) {

        showToastMessage(context, context.getString(stringId));
    }

    public static void  showToastMessage(Context context, String message) {


        // The context must be an Activity, since the cast fails otherwise; its inflater and view
        // tree supply the toast layout.
        Activity activity = (Activity) context;


        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View toastView = layoutInflater.inflate(R.layout.dialog_bottom, (ViewGroup) activity.findViewById(R.id.dialog_toast));
        ((TextView)toastView.findViewById(R.id.dialog_text)).setText(message);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();

    }
}
