/*
 * Closes itself right after creation, so launching it shows no screen of its own.
 */
package com.ixtaren.projectg;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        finish();
    }
}
