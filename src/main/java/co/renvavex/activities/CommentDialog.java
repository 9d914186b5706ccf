/*
 * Shows a small dimmed dialog window where the user edits a comment, then either starts
 * TimerService with the comment or writes it into a stored event, depending on the commentType
 * extra. onCreate reads every value from the intent extras, which must be present, and fills the
 * text box; onClick does the saving or cancelling and closes the window.
 */
package co.renvavex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import co.renvavex.R;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;
import co.renvavex.service.TimerService;

public class CommentDialog extends AppCompatActivity implements View.OnClickListener{

    /**
     * commentType picks the save path, historyId names the event for type 2, and curActId and
     * startTime are forwarded to TimerService for type 1.
     */
    int commentType, historyId, curActId;
    EditText dialogCommentText;
    String commentText = "";
    FrameLayout saveBtn, cancelBtn;
    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_dialog);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.dimAmount=0.6f;
        window.setAttributes(wlp);

        // The window takes 90% of screen width and 30% of height; a 1080 by 1920 display gives 972
        // by 576 pixels.
        window.setLayout(((int)(dm.widthPixels * 0.9)), (int)(dm.heightPixels * 0.3));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialogCommentText = (EditText)findViewById(R.id.dialogCommentText);
        saveBtn = (FrameLayout)findViewById(R.id.comment_save_btn);
        cancelBtn = (FrameLayout)findViewById(R.id.comment_cancel_btn);

        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // getExtras is used without a null check, so the launching intent must supply these
        // extras.
        Bundle extras = getIntent().getExtras();
        commentType = extras.getInt("commentType");
        commentText = extras.getString("commentText");
        historyId = extras.getInt("actHistoryId");
        curActId = extras.getInt("itemId");
        startTime = extras.getLong("startTime");

        dialogCommentText.setText(commentText);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.comment_save_btn:

                // Type 1 passes the comment, start time and item id to TimerService with
                // saveNoData false, and lets the service record it.
                if (commentType == 1) {
                    Intent intent = new Intent(this, TimerService.class);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("itemId", curActId);
                    intent.putExtra("saveNoData", false);
                    intent.putExtra("commentText", dialogCommentText.getText().toString());
                    startService(intent);
                    finish();

                }
                else if(commentType == 2){
                    // Type 2 loads the existing event by historyId, replaces its comment and
                    // writes it back through Data.
                    Data data = new Data(this);
                    EventModel event = data.getEvent(historyId);
                    event.setComment(dialogCommentText.getText().toString());
                    data.updateEvent(event);
                    finish();
                }

                // Any other type, for example 0, closes the dialog without saving.
                finish();

                break;
            case R.id.comment_cancel_btn:
                // Cancel discards the edited text and saves nothing.
                finish();
                break;
        }
    }
}
