package com.rensatia.alicashier.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rensatia.alicashier.model.StateModel;
import com.rensatia.alicashier.ui.login.TokenNotFoundActivity;
import com.rensatia.alicashier.ui.login.WelcomeActivity;

/**
 * What the app does when the server no longer knows the session.
 */
public class SessionHelper {

    /**
     * A "token_not_found" answer opens the screen that tells the cashier the session is gone;
     * other answers are left to the caller.
     */
    public static void handleStateError(Context context, StateModel model) {
        if (model != null && TextUtils.equals(model.getError(), "token_not_found")) {
            Intent intent = new Intent(context, TokenNotFoundActivity.class);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Forgets the session and starts again at store activation.
     */
    public static void close(Activity activity) {
        // The user is forgotten before WelcomeActivity starts, so it finds no session.
        UserSession.reset(activity);
        Intent intent = new Intent(activity, WelcomeActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so back can't return to a
        // logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
