/*
 * Shows a retained dialog with keep and uninstall buttons; onCreateView inflates it, applies the
 * app typeface and wires both buttons to one click handler. Keep only dismisses. Uninstall
 * dismisses and then opens a store listing for another package, first through the store app's
 * market: URI and, if that launch throws, through the store's web page. If both launches fail, the
 * click ends with the dialog closed and nothing opened.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvovex.autologin.R;

public class EasyLoginDialogFragment extends DialogFragment
        implements View.OnClickListener{

    // Public Static Methods
    public static EasyLoginDialogFragment create(){
        return new EasyLoginDialogFragment();
    }



    // Private Data
    private Point savedPosition;

    // Public Methods
    public EasyLoginDialogFragment(){
        // Retention keeps the fragment and savedPosition across activity recreation; onDestroyView
        // relies on this flag.
        setRetainInstance(true);
    }

    // Overridden Methods
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.easy_login_dialog_layout, container, false);

        // Unlike AboutDialogFragment, the typeface is applied at inflation, before the view is
        // returned.
        AppUtils.applyTypeface(v, FontCache.getAppTypeface(getActivity()), true);

        Button bt = v.findViewById(R.id.easy_login_dialog_keep_button);
        bt.setOnClickListener(this);

        bt = v.findViewById(R.id.easy_login_dialog_uninstall_button);
        bt.setOnClickListener(this);

        return v;
    }

    @Override
    public final void onStart() {
        // The move precedes super.onStart, which shows the dialog, so it appears at the held
        // position.
        if (null != savedPosition)
            AppUtils.moveDialog(this, savedPosition.x, savedPosition.y);

        super.onStart();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public final void onDestroyView() {
        // Drop the dismiss listener of a retained dialog before its view goes
        if (null != getDialog() &&
                getRetainInstance())
            getDialog().setOnDismissListener(null);

        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.easy_login_dialog_keep_button:
                dismiss();

                break;

            case R.id.easy_login_dialog_uninstall_button:
                // Dismissing first means the dialog closes even when neither store page can be
                // opened.
                dismiss();

                try {
                    // With no app for the market: scheme, startActivity throws, and that sends
                    // control to the web fallback below.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.easylogin")));
                } catch (Exception ignored) {
                    // The fallback failing too is swallowed, so the click never throws out of
                    // onClick.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.easylogin")));

                    } catch (Exception ignored2) {

                    }
                }

                break;
        }
    }

}
