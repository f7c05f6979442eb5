package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.efs.universal.tv.remote.alltvremote.control.R;

/**
 * The fragment shows the disclosure on the Terms of Service.
 *
 * The parent fragment is notified whether the user accepts or refuses.
 *
 */
public class TosDisclosureFragment extends Fragment {

    public Listener listener;
    /**
     * Call back listener that will be called when agreed or canceled button is clicked.
     */
    public interface Listener {
        /**
         * Agreed button is clicked.
         */
        void onInformed();

        /**
         * Declined button is clicked.
         */
        void onRefused();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            throw new NullPointerException("TosDisclosureFragment is not attached to a parent fragment.");
        }
        if (parentFragment instanceof TosDisclosureFragment.Listener) {
            listener = (TosDisclosureFragment.Listener) parentFragment;
        } else {
            // If the parent fragment doesn't implement the required interface.
            // it is a developer issue.
            throw new ClassCastException(parentFragment.toString()
                    + " must implement TosDisclosureFragment.Listener.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tos_disclosure_fragment, container, false);
        Button positiveButton = (Button) view.findViewById(R.id.positive_button);
        positiveButton.setText(R.string.disclosure_yes);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onInformed();
                }
            }
        });

        Button negativeButton = (Button) view.findViewById(R.id.negative_button);
        negativeButton.setText(R.string.disclosure_no);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRefused();
                }
            }
        });

        return view;
    }


    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
