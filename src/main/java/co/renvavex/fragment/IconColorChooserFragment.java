/*
 * Shows a grid of color choices for an icon, with a close button. The icon's title is read from
 * the "image_title" fragment argument in onCreateView and handed to ColorGridAdapter, which fills
 * the grid. The close button asks the host activity, captured in onAttach, to remove the fragment.
 */
package co.renvavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import co.renvavex.R;
import co.renvavex.adapter.ColorGridAdapter;
import co.renvavex.data.ImageModel;

public class IconColorChooserFragment extends Fragment {

    View rootView;
    ImageView closeX;
    GridView gridView;

    String imageTitle = "";
    IconColorChooserFragment iconColorChooserFragment = this;

    public IconColorChooserFragment() {
        // Required empty public constructor
    }

    public static IconColorChooserFragment newInstance(ImageModel imageModel) {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            // Without arguments the title stays an empty string, and that empty value is what the
            // adapter receives.
            imageTitle = getArguments().getString("image_title");
        }

        return inflater.inflate(R.layout.fragment_icon_color_chooser, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        rootView = getView();
        // Views are looked up only when a root view exists. The listener and adapter setup below
        // relies on these lookups having happened.
        if (rootView != null) {
            closeX = rootView.findViewById(R.id.closeX);
            gridView = rootView.findViewById(R.id.colorGridView);
        }

        closeX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.removeFrag();
            }
        });

        ColorGridAdapter adapter = new ColorGridAdapter(getContext(), imageTitle);
        gridView.setAdapter(adapter);
    }

    OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, because the close button calls it without a null
        // check.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    public interface OnFragmentInteractionListener {
        void setIconColor(ImageModel im);

        void removeFrag();
    }
}
