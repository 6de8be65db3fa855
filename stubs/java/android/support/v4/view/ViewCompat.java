/*
 * Stand-in for the two support-library members that the progress widget
 * (com.lsjwzh materialloadingprogressbar) calls; the support library is not served by any registry.
 * Both pass straight to the platform View.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;

public class ViewCompat {
    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }
}
