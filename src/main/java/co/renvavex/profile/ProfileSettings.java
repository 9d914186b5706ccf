/*
 * Lets the user edit a first and last name. The fields are filled from Data when the screen opens,
 * and on save the trimmed values are written back to Data when either one differs. Close finishes
 * the activity, and save needs a network connection.
 */
package co.renvavex.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.renvavex.R;
import co.renvavex.data.source.Data;
import co.renvavex.util.Utils;

public class ProfileSettings extends AppCompatActivity implements View.OnClickListener {

    static public int RESULT_LOAD_IMG = 34;
    Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        // Must be set before initView, which reads the stored names from it.
        data = new Data(getApplicationContext());
        initView();
    }

    public void initView(){
        findViewById(R.id.close_profile).setOnClickListener(this);
        findViewById(R.id.profile_save_btn).setOnClickListener(this);
        findViewById(R.id.changePassLayout).setOnClickListener(this);
        findViewById(R.id.profile_image).setOnClickListener(this);

        ( (EditText)findViewById(R.id.profile_first_name_text)).setText(data.getFirstName());
        ( (EditText)findViewById(R.id.profile_last_name_text)).setText(data.getLastName());

        findViewById(R.id.signOutBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close and save ids have cases here; the other views registered in initView
        // reach no case, so clicks on them do nothing in this method.
        switch (view.getId()){
            case R.id.close_profile:
                finish();
                break;

            case R.id.profile_save_btn:
                // Without a connection the method returns before reading the fields, so nothing is
                // stored.
                if(!Utils.isNetworkAvailable(getApplicationContext())){
                    Toast.makeText(getApplicationContext(), getText(R.string.please_check_internet_connection), Toast.LENGTH_LONG).show();
                    return;
                }
                String fName = ( (EditText)findViewById(R.id.profile_first_name_text)).getText().toString().trim();
                String lName = ( (EditText)findViewById(R.id.profile_last_name_text)).getText().toString().trim();
                // Both names are written when either one changed; e.g. stored "Ann"/"Lee" and
                // typed " Ann "/"Li" trim to "Ann"/"Li", so both setters run.
                if(!fName.equals(data.getFirstName()) || !lName.equals(data.getLastName())){
                    data.setFirstName(fName);
                    data.setLastName(lName);
                }

                // Shown on every save that passes the network check, even when nothing changed.
                Toast.makeText(this, getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
        }
    }
}
