/*
 * Every dialog passes through show, which records it under its activity and then shows it.
 * hideDialogs dismisses and forgets that activity's whole list in one call. The map is static,
 * unsynchronized and shared by all screens, so calls belong on the main thread, where dialogs are
 * shown anyway.
 */
package com.alnenor.droid.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows the screens' dialogs and keeps them by activity, so that hideDialogs closes every dialog
 * shown for that activity.
 */
@SuppressWarnings("deprecation")
public final class DialogManager {
    /**
     * Weak keys let an activity that nothing else references leave the map. Each list keeps its
     * dialogs in the order they were shown.
     */
    private static final Map<Activity, List<Dialog>> DIALOGS = new WeakHashMap<>();

    private DialogManager() {
    }

    public static void showSimpleBusyDialog(Activity activity, int title, int message) {
        // A default ProgressDialog with its indeterminate spinner; title and message are string
        // resource ids.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(activity.getString(message));
        show(activity, dialog);
    }

    public static void showLoadingDialog(Activity activity) {
        // Only the spinner, with no title or message.
        show(activity, new ProgressDialog(activity));
    }

    /** The OK button closes the dialog and runs onOk; title may be null. */
    public static void showSimpleOkDialog(Activity activity, String okText, String message,
                                          String title, final Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        show(activity, builder.create());
    }

    public static void hideDialogs(Activity activity) {
        // Removing the entry rather than reading it means a second call, or a call for an activity
        // with no dialogs, does nothing. Dialogs the user already closed are still listed and get
        // dismissed again.
        List<Dialog> dialogs = DIALOGS.remove(activity);
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                dialog.dismiss();
            }
        }
    }

    private static void show(Activity activity, Dialog dialog) {
        List<Dialog> dialogs = DIALOGS.get(activity);
        if (dialogs == null) {
            dialogs = new ArrayList<>();
            DIALOGS.put(activity, dialogs);
        }
        dialogs.add(dialog);
        dialog.show();
    }
}
