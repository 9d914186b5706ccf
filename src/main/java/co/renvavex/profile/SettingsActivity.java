/*
 * Settings screen with two checkboxes stored through Data and an export button. Export reads
 * events from Data and turns each into a CSV row of title, start, end and total time. It then
 * hands the text to a share chooser as a plain-text message. Any exception on the way is reported
 * to Sentry and shown as a short toast.
 */
package co.renvavex.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import co.renvavex.R;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;
import co.renvavex.util.Utils;

import io.sentry.Sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Close only finishes the activity; the checkbox values are already stored as they change.
        findViewById(R.id.close_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        ( (CheckBox)findViewById(R.id.multiple_timers)).setChecked(new Data(getApplicationContext()).isMultipleTimersAllowed());
        ((CheckBox)findViewById(R.id.multiple_timers)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The box was set from the stored value before this listener was attached, so that
                // initial setChecked does not write back; only later changes are stored.
                new Data(getApplicationContext()).setAllowMultipleTimers(b);
            }
        });

        ( (CheckBox)findViewById(R.id.inactivity_alert)).setChecked(new Data(getApplicationContext()).isInactiveAlertEnables());
        ((CheckBox)findViewById(R.id.inactivity_alert)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same pattern as the multiple-timers box: each change is stored right away
                // through a fresh Data.
                new Data(getApplicationContext()).setInactivityAlert(b);
            }
        });
        findViewById(R.id.export_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Context context = getApplicationContext();
                  // All returned events and the text built from them are held in memory before
                  // sharing; a failure here lands in the catch below.
                  ArrayList<EventModel> events =  new Data(getApplicationContext()).getEventsFromDb(0, 50000);
                  StringBuilder stringBuilder = new StringBuilder();

                  for (EventModel event: events) {
                      // A title with a comma, quote or line break is quoted, its quotes doubled,
                      // so it stays one column.
                      String title = event.getTitle();
                      // E.g. a,b becomes "a,b" and say "hi" becomes "say ""hi""", while a plain
                      // title is written unchanged.
                      if (title.contains(",") || title.contains("\"") || title.contains("\n") || title.contains("\r")) {
                          title = "\"" + title.replace("\"", "\"\"") + "\"";
                      }
                      stringBuilder.append(title);
                      stringBuilder.append(",");
                      stringBuilder.append(Utils.convertMillsToStrDate(event.getLocalStartTime()));
                      stringBuilder.append(",");
                      stringBuilder.append(Utils.convertMillsToStrDate(event.getLocalEndTime()));
                      stringBuilder.append(",");
                      stringBuilder.append(Utils.getTimeInWords(event.getTotalTimeMillis(), context));
                      stringBuilder.append(",");
                      // Each row ends with a comma before the line break, which matches the
                      // trailing comma in the header added below.
                      stringBuilder.append("\n");
                  }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,"TouchTime Data (CSV):");
                    // The header line goes first, then the rows; with no events the text is the
                    // header alone.
                    sendIntent.putExtra(Intent.EXTRA_TEXT,"Activity,Start,End,Total,\n"+stringBuilder.toString());
                    // The chooser lets the user pick the app that receives the text.
                    startActivity(Intent.createChooser(sendIntent, getText(R.string.share_via)));

                } catch (Exception e) {
                    // Any exception from reading, building or starting the chooser ends here, and
                    // the user only sees the toast.
                    Sentry.capture(e);
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Didn't work. Too much data", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void writeToFile(String data, Context context) throws Exception{
        File root = context.getExternalFilesDir(null);

        File myFile = new File(root, "my-file-name.txt");

        FileOutputStream fos = new FileOutputStream(myFile);
        String someTextHere = "text-to-write";
        try {
            fos.write(someTextHere.getBytes());
        } finally {
            fos.close();
        }
    }

}
