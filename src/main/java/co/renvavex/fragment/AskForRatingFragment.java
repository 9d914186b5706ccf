/*
 * Runs a short question flow that asks the user whether they enjoy the app, then either offers to
 * open the app's store page for a rating or to compose feedback by email. The views come from the
 * layout inflated in onCreateView and are wired in onActivityCreated. Both buttons share one
 * integer, screen, as the current step, and the host activity, captured in onAttach, is asked to
 * close the fragment when the flow ends.
 */
package co.renvavex.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.renvavex.R;

public class AskForRatingFragment extends Fragment {

    TextView questionText;
    Button yes;
    Button not;

    View rootView;
    /**
     * Current step: 1 is the opening question, 2 is the feedback offer reached by "no", and 3 is
     * the rating offer reached by "yes".
     */
    int screen;

    private OnFragmentInteractionListener mListener;

    public AskForRatingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // getView() returns the view built in onCreateView, so this lookup only works after that
        // callback has run.
        rootView = getView();

        yes = rootView.findViewById(R.id.yesEnjoy);
        not = rootView.findViewById(R.id.notReally);
        questionText = rootView.findViewById(R.id.ratingQuestion);
        questionText.setText("Enjoy using TouchTime?");
        screen = 1;



            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (screen == 1) {
                        screen = 3;
                        questionText.setText("Would you like to help us by rating it in the App store?");
                        yes.setText("Ok, sure");
                        not.setText("No, thanks");
                        // Returning here matters: screen was just set to 3, so without it the
                        // screen == 3 block below would open the store page on this same click.
                        return;

                    } else if(screen == 2) {
                        // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with
                        // the subject and body filled in.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto: feedback@mail.example"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "TouchTime app report");
                        intent.putExtra(Intent.EXTRA_TEXT, "I'm using TouchTime app.");
                        startActivity(Intent.createChooser(intent, "Send feedback"));
                        mListener.closeRatingFrag();
                    }

                    if (screen == 3) {
                        try {
                            // The host is asked to close the fragment before the store page opens,
                            // so if that launch throws, the fragment is already gone and only the
                            // toast is shown.
                            mListener.closeRatingFrag();
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=co.renvavex"));
                            startActivity(intent);
                        } catch (Exception e){
                            Toast.makeText(getContext()
                                    , "Unable to Connect Try Again..."
                                    , Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
            });


        not.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // From the opening question, "no" leads to the feedback offer. On any later step
                // it simply closes, so declining the rating or the feedback ends the flow.
                if (screen == 1) {
                    screen = 2;
                    yes.setText("Ok, sure");
                    not.setText("No, thanks");
                    questionText.setText("Would you like to give us some feedback?");
                } else {
                    mListener.closeRatingFrag();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_ask_for_rating, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, because both buttons call it without a null check.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void closeRatingFrag();
    }

}
