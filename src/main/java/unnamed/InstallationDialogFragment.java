/*
 * Shows a retained dialog asking whether to install, with install and cancel buttons that share
 * one click handler. Cancel only dismisses. Install dismisses and then sends
 * DialogConstants.installProfileAction as an app broadcast, so the install itself is left to
 * whatever receives that action. The typeface is applied at inflation, and onStart moves the
 * dialog to a held position before showing it.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvovex.autologin.R;

public class InstallationDialogFragment extends DialogFragment
        implements View.OnClickListener{

    // Public Static Methods
    public static InstallationDialogFragment create(){
        return new InstallationDialogFragment();
    }



    // Private Data
    private Point savedPosition;

    // Public Methods
    public InstallationDialogFragment(){
        // Retention keeps the fragment and savedPosition across activity recreation; onDestroyView
        // checks it.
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
        View v = inflater.inflate(R.layout.installation_dialog_layout, container, false);

        AppUtils.applyTypeface(v, FontCache.getAppTypeface(getActivity()), true);

        Button bt = v.findViewById(R.id.installation_dialog_cancel_button);
        bt.setOnClickListener(this);

        bt = v.findViewById(R.id.installation_dialog_install_button);
        bt.setOnClickListener(this);

        return v;
    }

    @Override
    public final void onStart() {
        // The dialog is moved before super.onStart shows it, so it appears in place.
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
            case R.id.installation_dialog_install_button:
                // The dialog is dismissed before the broadcast, so it is already closing while the
                // receiver handles the install.
                dismiss();

                // The context comes from the clicked view, and the third argument is passed as
                // null.
                AppUtils.sendAppBroadcast(view.getContext(),
                        DialogConstants.installProfileAction, null);

                break;

            case R.id.installation_dialog_cancel_button:
                dismiss();

                break;
        }
    }

}
