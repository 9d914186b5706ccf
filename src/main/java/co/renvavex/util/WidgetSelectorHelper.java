/*
 * A pass-through activity: on creation it starts WidgetSingleActSelect and then finishes at once,
 * so it does not stay on the back stack.
 */
package co.renvavex.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.renvavex.activities.WidgetSingleActSelect;

public class WidgetSelectorHelper extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = new Intent(getBaseContext(), WidgetSingleActSelect.class);
        startActivity(intent);
        finish();

    }

}
