/*
 * Lets the user create or edit one activity: its title, icon and colour, productivity rating,
 * comment prompt type and category. onCreate chooses new or edit from the intent's actId extra,
 * then init binds each control to the model field it edits and starts LoadImgs, which fills the
 * icon grid in the background. The flags imgsShown, imgsLoaded and colorShown are shared by the
 * click handlers, showOrHideImgs and the LoadImgs callbacks, and together they decide which of
 * grid, search bar, loading text and colour chooser is visible. Save writes the model through
 * Data, refreshes the clock grid and finishes with RESULT_OK; cancel finishes with RESULT_CANCELED
 * and writes nothing.
 */
package co.renvavex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.renvavex.R;
import co.renvavex.adapter.IconChoiceAdapter;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.ImageModel;
import co.renvavex.data.source.Data;
import co.renvavex.fragment.ClockFragment;
import co.renvavex.fragment.IconColorChooserFragment;
import co.renvavex.util.Utils;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides setIconColor and removeFrag from the colour fragment's listener interface, and handles
 * every button and star click in one onClick switch keyed on view id.
 */
public class ActivitySettings extends AppCompatActivity implements IconColorChooserFragment.OnFragmentInteractionListener, View.OnClickListener{

    private static final String DEBUGGING = "activitySettingsDebugging";
    ImageView selectedIcon;
    TextView searchImgs, selectedTitle;
    GridView gridView;
    IconColorChooserFragment colorFrag;
    /**
     * Set in onCreate and returned by getInstance, so it holds the most recently created screen,
     * or null before any onCreate.
     */
    static ActivitySettings  activitySettings;
    IconChoiceAdapter adapter;
    Data data;
    ActivityModel activitymodel = ActivityModel.getInstance();
    /**
     * Written by LoadImgs.doInBackground on a worker thread and read in onPostExecute on the UI
     * thread; if loading throws, it keeps its earlier value, which is null on a first load.
     */
    public ArrayList<ImageModel> imageList;
    private LoadImgs mImgLoadTask;
    /**
     * A separate default model until onCreate copies the loaded activity into it.
     */
    ActivityModel originalActModel = ActivityModel.getInstance();
    /**
     * Decides at save time between data.addActivity and data.updateActivity.
     */
    public boolean isNew = true;
    /**
     * stars and levels run parallel by index: stars[i] and levels[i] both belong to rating i + 1,
     * so rating 4 uses stars[3] and levels[3].
     */
    int[] stars = {R.id.prod_star_1, R.id.prod_star_2, R.id.prod_star_3, R.id.prod_star_4, R.id.prod_star_5};
    int[] levels = {R.string.very_unproductive, R.string.unproductive , R.string.normal, R.string.productive, R.string.very_productive};
    /**
     * imgsShown tracks whether the icon picker area is expanded, imgsLoaded turns true once
     * LoadImgs finishes, and colorShown is true while the colour chooser fragment is attached.
     */
    boolean imgsShown = false, imgsLoaded = false, colorShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        activitySettings = this;
        data = new Data(this);
        // Stays null until LoadImgs.onPostExecute builds it, so any code that touches it earlier
        // must handle null.
        adapter = null;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            isNew = false; //else, isNew is defaulted to true
            int actId = extras.getInt("actId");
            // The id comes from the actId extra; once any extras exist, that id is what gets
            // loaded.
            activitymodel = data.getActivity(actId);
            // Keeps an unedited snapshot of the loaded activity before the user changes
            // activitymodel.
            activitymodel.copyTo(originalActModel);
            init();
            // Runs after init because it needs the views that init looks up.
            displaySelectedActivity();
        } else {
            isNew = true;
            init();
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void init(){

        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.image_choose_header).setOnClickListener(this);
        findViewById(R.id.save_category).setOnClickListener(this);
        findViewById(R.id.add_category_link).setOnClickListener(this);
        findViewById(R.id.delete_selected_category).setOnClickListener(this);

        selectedIcon = (ImageView) findViewById(R.id.selected_icon);
        searchImgs = (TextView) findViewById(R.id.search_bar);
        gridView = (GridView) findViewById(R.id.grid_icon_chooser);
        selectedTitle = (TextView) findViewById(R.id.selected_title);
        selectedIcon.setImageResource(Utils.getImgScr(activitymodel.getImageName(), getApplicationContext()));
        selectedIcon.setColorFilter(activitymodel.getColorCodeInt());
        selectedIcon.setOnClickListener(this);
        // The icon list loads on each init while the user edits the other fields; the grid gets
        // its adapter only when the task ends.
        mImgLoadTask = new LoadImgs();
        mImgLoadTask.execute();

        for (int i = 0; i < stars.length; i++){
            findViewById(stars[i]).setOnClickListener(this);
        }

        // reflectRating indexes levels[rating - 1], so the model's rating must already be 1 to 5
        // when the screen opens.
        reflectRating(activitymodel.getProductivityRating());

        searchImgs.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try{
                    // Before LoadImgs finishes, adapter is null and this block throws; the catch
                    // absorbs that, so typing early filters nothing.
                    gridView.setAdapter(adapter);
                    adapter.getFilter().filter(s.toString());
                } catch(Exception e) {e.printStackTrace();}


            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}

        });

        selectedTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The title only becomes focusable once touched; returning false lets the touch
                // continue to the view's normal handling, such as placing the cursor.
                selectedTitle.setFocusable(true);
                selectedTitle.setFocusableInTouchMode(true);
                return false;
            }
        });


        //**************************** spinner code ***********************************//

        List<String> list = new ArrayList<String>();
        list.add("None");
        list.add("On Start");
        list.add("On Finish");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner)findViewById(R.id.comment_options)).setAdapter(dataAdapter);

        ((Spinner)findViewById(R.id.comment_options)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Spinner positions map straight to comment types: 0 None, 1 On Start, 2 On
                // Finish, the same 1 and 2 that CommentDialog branches on.
                if(i == 0){
                    activitymodel.setCommentType(0);
                }
                else if(i == 1){
                    activitymodel.setCommentType(1);
                }
                else if(i == 2){
                    activitymodel.setCommentType(2);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        ((Spinner)findViewById(R.id.comment_options)).setSelection(activitymodel.getCommentType());

     //**************************** spinner code ***********************************//


        ((EditText)findViewById(R.id.category_text_input)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Pressing Done on the keyboard commits the category just as the save_category
                // click does; returning true consumes the action, and any other action falls
                // through with false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activitymodel.setCategory(((EditText)findViewById(R.id.category_text_input)).getText().toString());
                    hideAllCategoryFields();
                    // Whitespace-only input counts as no category: for example, "   " is stored as
                    // "" and the add link returns.
                    if(activitymodel.getCategory().trim().equals("")){
                        activitymodel.setCategory("");
                        findViewById(R.id.add_category_link).setVisibility(View.VISIBLE);
                        ((EditText)findViewById(R.id.category_text_input)).setText("");
                    }
                    else{
                        findViewById(R.id.display_category_holder).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.selected_category_text)).setText(activitymodel.getCategory());
                    }

                    return true;
                }
                return false;
            }
        });

        // An edited activity that already has a non-blank category opens showing that category
        // rather than the add link.
        if(activitymodel.getCategory() != null && !activitymodel.getCategory().trim().equals("")){
            hideAllCategoryFields();
            findViewById(R.id.display_category_holder).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.selected_category_text)).setText(activitymodel.getCategory());
        }
    }


    /**
     * Set both activitymodel's image name and colorcode.
     */
    public void setSelectedIcon(ImageModel image) {
        // Both the drawable and the colour filter come from the chosen image, so icon and tint are
        // updated together.
        selectedIcon.setImageResource(Utils.getImgScr(image.getTitle(), getApplicationContext()));
        selectedIcon.setColorFilter(image.getColorCodeInt());
        activitymodel.setImageName(image.getTitle());
        activitymodel.setColorCode(image.getColorCode());
        // Forcing imgsShown to true makes the next showOrHideImgs take its hide branch, which
        // collapses the grid, search bar and colour container after a pick.
        imgsShown = true;
        showOrHideImgs();
    }

    public static ActivitySettings getInstance(){
        return activitySettings;
    }

    public void displaySelectedActivity(){

        // Only title and icon are refreshed here; rating, comment type and category are set up in
        // init.
        selectedTitle.setText(activitymodel.getTitle());
        selectedIcon.setImageResource(Utils.getImgScr(activitymodel.getImageName(), getApplicationContext()));
        selectedIcon.setColorFilter(activitymodel.getColorCodeInt());
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    /**
     * The fragment receives only the image title through the image_title argument and reports back
     * through setIconColor or removeFrag.
     */
    public void showColors(ImageModel image) {

        Bundle bundle = new Bundle();
        bundle.putString("image_title", image.getTitle());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        colorFrag = new IconColorChooserFragment();
        colorFrag.setArguments(bundle);
        // Adds rather than replaces, so removeFrag must run before another showColors, or a second
        // fragment stacks in the same container.
        fragmentTransaction.add(R.id.color_choice_cont,colorFrag).commit();
        findViewById(R.id.color_choice_cont).setVisibility(View.VISIBLE);
        // The grid and search bar are hidden while the colour chooser uses the same area;
        // removeFrag brings them back.
        gridView.setVisibility(View.GONE);
        searchImgs.setVisibility(View.GONE);
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Setting colorShown keeps LoadImgs.onPostExecute from reopening the grid over the colour
        // chooser if loading finishes now.
        colorShown = true;
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Called from the colour fragment when a colour is chosen; setSelectedIcon also collapses the
     * picker.
     */
    @Override
    public void setIconColor(ImageModel image){
        setSelectedIcon(image);
    }

    /**
     * Stores the rating and fills stars up to it; rating must be 1 to 5. For example, 3 fills stars
     * 1 to 3, outlines stars 4 and 5, and shows levels[2].
     */
    public void reflectRating(int rating){
        // The model is updated first, then the label and all five stars are redrawn from the same
        // value.
        activitymodel.setProductivityRating(rating);
        ((TextView)findViewById(R.id.rating_level_text)).setText(getApplicationContext().getText(levels[rating - 1]));
        for (int i = 0; i < 5; i++){
            if(i < rating){
                ((ImageView)findViewById(this.stars[i])).setImageResource(R.drawable.baseline_star_black_48dp);
            }
            else{
                ((ImageView)findViewById(this.stars[i])).setImageResource(R.drawable.baseline_star_border_black_48dp);
            }
        }
    }

    /**
     * The add link, input row and display row are mutually exclusive states of the category area;
     * callers hide all three and then show exactly one.
     */
    public void hideAllCategoryFields(){
        findViewById(R.id.add_category_link).setVisibility(View.GONE);
        findViewById(R.id.category_input_holder).setVisibility(View.GONE);
        findViewById(R.id.display_category_holder).setVisibility(View.GONE);
    }


    @Override
    public void removeFrag(){
        // colorFrag must be the fragment that showColors added; before any showColors it is null.
        getSupportFragmentManager().beginTransaction().remove(colorFrag).commit();
        findViewById(R.id.color_choice_cont).setVisibility(View.GONE);
        // Resetting imgsShown to false makes showOrHideImgs take its show branch, so the grid
        // returns once the colour chooser is closed.
        imgsShown = false;
        showOrHideImgs();
        colorShown = false;
    }

    /**
     * Toggles the picker area on imgsShown: when it is false it shows the grid plus either the
     * loading text or the search bar, flips the arrow up and hides the keyboard; when it is true
     * it hides grid, search bar and colour container and flips the arrow down.
     */
    public void showOrHideImgs(){
        if (!imgsShown) {
            imgsShown = true;
            gridView.setVisibility(View.VISIBLE);

            // imgsLoaded decides what sits above the grid: before loading it shows the loading
            // text and long-click hint, after loading it shows the search bar.
            if (!imgsLoaded) { //if not done loading, show loading images text
                findViewById(R.id.loadingImagesText).setVisibility(View.VISIBLE);
                findViewById(R.id.longClickHint).setVisibility(View.VISIBLE);
            } else { //if done loading, show search bar
                searchImgs.setVisibility(View.VISIBLE);
            }

            ((ImageView)findViewById(R.id.selectIconArrow)).setImageResource(R.drawable.up_arrow);
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        else{
            imgsShown = false;
            gridView.setVisibility(View.GONE);
            searchImgs.setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.selectIconArrow)).setImageResource(R.drawable.down_arrow);
            findViewById(R.id.color_choice_cont).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.prod_star_1:
                reflectRating(1);
                break;
            case R.id.prod_star_2:
                reflectRating(2);
                break;
            case R.id.prod_star_3:
                reflectRating(3);
                break;
            case R.id.prod_star_4:
                reflectRating(4);
                break;
            case R.id.prod_star_5:
                reflectRating(5);
                break;

            case R.id.selected_icon:
                // Opening the grid first sets imgsShown, so that after the colour chooser closes,
                // removeFrag's toggle lands on a shown grid.
                if(!imgsShown){
                    showOrHideImgs();
                }

                // The temporary model carries only the current image name, which is all showColors
                // passes on, so the user re-tints the icon already chosen.
                ImageModel tempImageModel = new ImageModel();
                tempImageModel.setTitle(activitymodel.getImageName());
                showColors(tempImageModel);

                break;
            case R.id.add_category_link:
                hideAllCategoryFields();
                findViewById(R.id.category_input_holder).setVisibility(View.VISIBLE);
                // Focus moves to the input so showSoftInput has a focused field to attach the
                // keyboard to.
                findViewById(R.id.category_text_input).requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(findViewById(R.id.category_text_input), InputMethodManager.SHOW_IMPLICIT);
                }

                break;

            case R.id.image_choose_header:
                showOrHideImgs();
                break;

            case R.id.delete_selected_category:
                // Clearing both the model and the input text stops save_btn from copying the old
                // text back in at save time.
                activitymodel.setCategory("");
                hideAllCategoryFields();
                findViewById(R.id.add_category_link).setVisibility(View.VISIBLE);
                ((EditText)findViewById(R.id.category_text_input)).setText("");
                break;

            case R.id.save_category:
                // The raw text is stored first, then tested for being blank below.
                activitymodel.setCategory(((EditText)findViewById(R.id.category_text_input)).getText().toString());
                hideAllCategoryFields();

                if(activitymodel.getCategory().trim().equals("")){  //if the category title is all whitespace
                    activitymodel.setCategory("");
                    findViewById(R.id.add_category_link).setVisibility(View.VISIBLE);   //show 'add category' button
                    ((EditText)findViewById(R.id.category_text_input)).setText(""); //in case of white space, set text
                }
                else{  //if the category title is valid
                    findViewById(R.id.display_category_holder).setVisibility(View.VISIBLE);     //show the category
                    ((TextView)findViewById(R.id.selected_category_text)).setText(activitymodel.getCategory());
                }

                break;
            case R.id.save_btn:
                // Surrounding spaces are trimmed from the title before it is stored and tested.
                String title = selectedTitle.getText().toString().trim();
                activitymodel.setTitle(title);

                // Text left in the category input counts even if the user never pressed
                // save_category or Done; it is stored untrimmed.
                if(!((EditText)findViewById(R.id.category_text_input)).getText().toString().trim().equals("")){
                    activitymodel.setCategory(((EditText)findViewById(R.id.category_text_input)).getText().toString());
                }

                // matches("") is true only for an empty string; since the title was trimmed, an
                // all-space title also ends up here as blank.
                if(!title.matches("")) {
                    if (isNew) {
                        // Every save clears the synced flag, for both new and existing activities.
                        activitymodel.setSynced(false);
                        data.addActivity(activitymodel);
                    } else {
                        activitymodel.setSynced(false);
                        data.updateActivity(activitymodel);
                    }

                    // Refreshes the clock grid so that it shows the saved activity.
                    ClockFragment.getInstance().updateGrid();

                    // Stops a still-running icon load so its onPostExecute does not touch views of
                    // a finished screen; a cancelled AsyncTask skips onPostExecute.
                    if(!imgsLoaded && mImgLoadTask != null){
                        try{
                            mImgLoadTask.cancel(true);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            Sentry.capture(e);
                        }
                    }

                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }

                else {//Activity name is blank
                    // On a blank title nothing is written and the screen stays open.
                    Toast.makeText(ActivitySettings.this, "Enter title", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cancel_btn:

                // Finishes without calling data, so edits made here are not written by this
                // screen.
                setResult(RESULT_CANCELED, new Intent());
                finish();

                break;
        }
    }



    /**
     * Loads the full icon list off the UI thread, then builds the grid adapter on the UI thread
     * and reopens the picker if the user had it open.
     */
    private class LoadImgs extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() { //display loading text

            // Loading text appears only when the picker is already open; otherwise showOrHideImgs
            // shows it when the picker is opened before loading ends.
            if (imgsShown) { //condition since images may not yet be shown and the loadingImagesText should not appear.
                findViewById(R.id.loadingImagesText).setVisibility(View.VISIBLE);
                findViewById(R.id.longClickHint).setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Reads every icon from a JSON array and turns it into ImageModel objects; any
                // exception is logged and reported to Sentry, and the list is left as it was.
                imageList = Utils.convertJsonArrayToImages(Utils.getAllImagesJsonArray(getApplicationContext()));
            }
            catch(Exception e){
                Log.d("Exception", "Exception on LoadImgs().execute in activity settings: " + e);
                Sentry.capture(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) { //remove loading text and show images

            // Marking loaded here is what makes later showOrHideImgs calls show the search bar
            // instead of the loading text.
            imgsLoaded = true;
            findViewById(R.id.loadingImagesText).setVisibility(View.GONE);
            findViewById(R.id.longClickHint).setVisibility(View.GONE);
            adapter = new IconChoiceAdapter(ActivitySettings.this, imageList);
            gridView.setAdapter(adapter);
            searchImgs.clearFocus();

            // If the grid is open and no colour chooser covers it, imgsShown is reset to false so
            // the toggle goes through its show branch and reveals the now-usable search bar; for
            // example, a picker opened during loading swaps its loading text for the search bar.
            if(imgsShown && !colorShown){
                imgsShown = false; //set as false so that showOrHideImages will show the gridView and search bar
                showOrHideImgs();
            }
        }
    }
}
