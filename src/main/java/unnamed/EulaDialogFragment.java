/*
 * Shows a retained dialog whose only control, an OK button, dismisses it. onCreateView inflates
 * the layout, applies the app typeface and registers the button with onClick. AboutDialogFragment
 * shows it under DialogConstants.eulaDialogClassName, after removing any earlier instance under
 * that tag.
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

public class EulaDialogFragment extends DialogFragment
        implements View.OnClickListener{

    // Public Static Methods
    public static EulaDialogFragment create(){
        return new EulaDialogFragment();
    }



    // Private Data
    private Point savedPosition;

    // Public Methods
    public EulaDialogFragment(){
        // Retention keeps the dialog and savedPosition across activity recreation; onDestroyView
        // clears the dismiss listener based on it.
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
        View v = inflater.inflate(R.layout.eula_dialog_layout, container, false);

        AppUtils.applyTypeface(v, FontCache.getAppTypeface(getActivity()), true);

        Button bt = v.findViewById(R.id.eula_dialog_ok_button);
        bt.setOnClickListener(this);

        return v;
    }

    @Override
    public final void onStart() {
        // The dialog is moved before super.onStart shows it, and only when a position is held.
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
        // A click from any other view is ignored, since only the OK button is registered here.
        if (view.getId() == R.id.eula_dialog_ok_button) {
            dismiss();
        }
    }

}
