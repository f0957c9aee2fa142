/*
 * Shows a view inflated from the layout named fragment_message, resolved by name through MResource
 * at runtime. It loads no data, and the inflated view is kept in containerView.
 */
package com.valnonor.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valnonor.sdk.util.MResource;

public class MessageFragment extends Fragment {

    private View containerView;

    public MessageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        containerView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_message"),
                container, false);

        return containerView;
    }
}
