package light.game.core.base.account.manager.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import com.ss.union.gamecommon.util.ResourceUtils;

/**
 * Loading dialog and error texts of the login pages.
 */
public class DialogHelper {

    /**
     * A dialog without frame; the caller sets lg_base_dialog_loading as its content after show().
     */
    public static ProgressDialog createLoadingDialog(Activity activity, boolean night) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    /**
     * String resource of an error code that came without a message.
     */
    public static int getErrorRes(int code) {
        // Negative codes come from the client (no network, timeout), the others from the server.
        String name = code < 0 ? "lg_error_network" : "lg_error_server";
        return ResourceUtils.getInstance().getResId("string", name);
    }
}
