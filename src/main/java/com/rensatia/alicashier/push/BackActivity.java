/*
 * Activity that only runs the base onCreate, setting no content view and keeping no state.
 */
package com.rensatia.alicashier.push;

import android.app.Activity;
import android.os.Bundle;

public class BackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
