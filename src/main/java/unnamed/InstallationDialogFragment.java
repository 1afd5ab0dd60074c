package unnamed;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvovex.autologin.R;

/**
 * Confirmation dialog for installing the auto-login profile. Install sends installProfileAction;
 * cancel only dismisses.
 */
public class InstallationDialogFragment extends BaseDialogFragment
        implements View.OnClickListener{

    // Public Static Methods
    public static InstallationDialogFragment create(){
        return new InstallationDialogFragment();
    }



    // Private Data
    private Point savedPosition;

    // Public Methods
    public InstallationDialogFragment(){
        initDialog();
    }

    // Overridden Methods
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container) {
        View v = inflater.inflate(R.layout.installation_dialog_layout, container, false);

        AppUtils.applyFont(v, FontCache.getAppTypeface(getHostActivity()), true);

        Button bt = v.findViewById(R.id.installation_dialog_cancel_button);
        bt.setOnClickListener(this);

        bt = v.findViewById(R.id.installation_dialog_install_button);
        bt.setOnClickListener(this);

        return v;
    }

    @Override
    public final void onStart() {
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
        if (null != dialog &&
                retained)
            dialog.setOnDismissListener(null);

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
                // The dialog is dismissed first, then the action is sent with the view's context.
                dismissInternal(false);

                // No extras are sent. The (Bundle) cast makes the null select the Bundle overload
                // of sendAction.
                AppUtils.sendAction(view.getContext(),
                        DialogConstants.installProfileAction, (Bundle) null);

                break;

            case R.id.installation_dialog_cancel_button:
                // Cancel sends no action.
                dismissInternal(false);

                break;
        }
    }

}
