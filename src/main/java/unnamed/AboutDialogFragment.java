/*
 * Shows a retained about dialog whose body is the app info text from AppUtils, formatted into the
 * about_dialog_text resource. When the show_debug_info resource flag is set, the debug SSID and
 * API environment strings and the app's UID are appended to it. onCreateView builds the text and
 * wires both links, onViewCreated applies the app typeface and wires the OK button, and onStart
 * moves the dialog to a held position if there is one. One click handler serves all three
 * controls: OK dismisses, the homepage link opens a browser view, and the EULA link shows a fresh
 * EulaDialogFragment in place of any existing one.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvovex.autologin.R;

public class AboutDialogFragment extends DialogFragment
        implements View.OnClickListener{

    // Public Static Methods
    public static AboutDialogFragment create(){
        return new AboutDialogFragment();
    }



    // Private Data
    private Point savedPosition;


    // Public Methods
    public AboutDialogFragment(){
        // A retained instance outlives activity recreation, so the fragment and savedPosition
        // carry over; onDestroyView checks this flag before clearing the dismiss listener.
        setRetainInstance(true);
    }

    // Overridden Methods
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_dialog_layout, container, false);

        // The app info text comes first, so the debug details below are appended after it on a new
        // line.
        StringBuilder sb = new StringBuilder(AppUtils.getAppInfoText(v.getContext()));

        if (getActivity().getResources().getBoolean(R.bool.show_debug_info)){
            sb.append("\n").append(getActivity().getString(R.string.debug_ssid))
                    .append(" ").append(getActivity().getString(R.string.debug_api_env));

            int uid;

            try {
                Context ctx = v.getContext();
                uid = ctx.getPackageManager()
                        .getApplicationInfo(ctx.getPackageName(), 0).uid;
            } catch (Exception e) {
                // A failed package lookup leaves Integer.MIN_VALUE as a sentinel, which the next
                // append replaces when printing.
                uid = Integer.MIN_VALUE;
            }

            // A normal lookup prints the real UID, for example " [UID=10123]"; the sentinel case
            // prints " [UID=63]" instead of the sentinel value.
            sb.append(" [UID=").append(uid == Integer.MIN_VALUE ? 63 : uid).append(']');
        }

        TextView tv = v.findViewById(R.id.about_dialog_text);

        // The whole built text is passed as the single format argument of the about_dialog_text
        // string resource.
        tv.setText(getResources().getString(R.string.about_dialog_text, sb.toString()));

        tv = v.findViewById(R.id.about_dialog_link_homepage);
        tv.setOnClickListener(this);

        tv = v.findViewById(R.id.about_dialog_link_eula);
        tv.setOnClickListener(this);

        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The typeface is applied here, after the layout is inflated, so it reaches the whole view
        // tree including the OK button.
        AppUtils.applyTypeface(view, FontCache.getAppTypeface(getActivity()), true);

        Button bt = view.findViewById(R.id.about_dialog_ok_button);
        bt.setOnClickListener(this);
    }

    @Override
    public final void onStart() {
        // The move comes before super.onStart, which shows the dialog, so the dialog appears at
        // the held position rather than jumping there.
        if (null != savedPosition)
            AppUtils.moveDialog(this, savedPosition.x, savedPosition.y);

        super.onStart();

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
            case R.id.about_dialog_ok_button:
                dismiss();

                break;

            case R.id.about_dialog_link_homepage: {
                Context ctx = view.getContext();

                // The homepage opens only when an app can view its address. Otherwise the click does
                // nothing.
                Intent homepage = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.provider.example/"));
                // A null context or no matching activity skips startActivity, which would
                // otherwise throw for an unhandled intent.
                if (null != ctx &&
                        AppUtils.canHandleIntent(ctx, homepage)) {
                    startActivity(homepage);
                }
            }
            break;

            case R.id.about_dialog_link_eula:
                if (null != view.getContext()) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();

                    String eulaDialogClassName = DialogConstants.eulaDialogClassName;
                    Fragment eulaDialogFragment
                            = getFragmentManager().findFragmentByTag(eulaDialogClassName);

                    // Any EULA dialog already held under the class-name tag is removed, so
                    // repeated clicks leave only one.
                    if (null != eulaDialogFragment)
                        ft.remove(eulaDialogFragment);

                    ft.addToBackStack(null);

                    // show commits its own transaction, which adds the new dialog under the same
                    // tag. ft carries only the removal and the back stack entry, and is committed
                    // after it.
                    EulaDialogFragment.create()
                            .show(getFragmentManager(), eulaDialogClassName);

                    ft.commit();
                }
                break;
        }
    }
}
