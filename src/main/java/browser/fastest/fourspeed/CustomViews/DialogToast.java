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
    public static void showToast(Context mContext, int str) {

        showToastMessage(mContext, mContext.getString(str));
    }

    public static void  showToastMessage(Context mContext, String str) {


        Activity activity = (Activity) mContext;


        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View inflate = layoutInflater.inflate(R.layout.dialog_bottom, (ViewGroup) activity.findViewById(R.id.dialog_toast));
        ((TextView)inflate.findViewById(R.id.dialog_text)).setText(str);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(inflate);
        toast.show();

    }
}
