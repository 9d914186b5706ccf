/*
 * An activity that, when created, builds a Data object from the application context before running
 * the base setup, then stores a reference to itself.
 */
package co.renvavex.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.renvavex.data.source.Data;

public class HelperActivity extends AppCompatActivity {


    private HelperActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Data data = new Data(getApplicationContext());
        super.onCreate(savedInstanceState);

        this.context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
