/*
 * Shows the Terms of Service agreement as a child fragment and reports the user's choice to its
 * parent fragment, which it takes as its Listener on attach. onCreateView fills two link texts
 * from format strings and locale-dependent values, then wires the yes and no buttons. The button
 * group is kept so getSharedView can hand it to the parent for a shared-element transition.
 * onDetach drops the listener, so clicks after that do nothing.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.efs.universal.tv.remote.alltvremote.control.R;

import app.remote.control.LocaleHelper;

/**
 * The fragment shows the agreement to the Terms of Service.
 *
 * The parent fragment is notified whether the user agrees or declines.
 *
 */
public class TosAgreementFragment extends Fragment {
    /**
     * Call back listener that will be called when agreed or canceled button is clicked.
     */
    public interface Listener {
        /**
         * Agreed button is clicked.
         */
        void onAgreed();

        /**
         * Declined button is clicked.
         */
        void onDeclined();

    }

    private View sharedView;

    public Listener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Only the parent fragment is checked, not the host activity. A wrong host fails here at
        // attach time rather than on the first click.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            throw new NullPointerException("TosAgreementFragment is not attached to a parent fragment.");
        }
        if (parentFragment instanceof Listener) {
            listener = (Listener) parentFragment;
        } else {
            // If the parent fragment doesn't implement the required interface.
            // it is a developer issue.
            throw new ClassCastException(parentFragment.toString()
                    + " must implement TosAgreementFragment.Listener.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tos_agreement_fragment, container, false);

        TextView linksTextView = (TextView) view.findViewById(R.id.tos_agreement_links);

        // The two LocaleHelper values fill the format arguments of tos_agreement_links in order.
        // The HTML links that result become clickable through LinkMovementMethod below.
        String htmlText =
                getString(
                        R.string.tos_agreement_links,
                        LocaleHelper.getLocaleString(getActivity(), 1),
                        LocaleHelper.getLocaleString(getActivity(), 2));

        linksTextView.setText(Html.fromHtml(htmlText));
        linksTextView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView learnMore = (TextView) view.findViewById(R.id.tos_learn_more);
        String htmlTextMore =
                getString(
                        R.string.tos_learn_more, LocaleHelper.getLocaleString(
                                getActivity(),
                                3));

        learnMore.setText(Html.fromHtml(htmlTextMore));
        learnMore.setMovementMethod(LinkMovementMethod.getInstance());

        // Kept as a field because the parent uses it as the shared element when it moves to the
        // disclosure page. It stays null until this method has run.
        sharedView = view.findViewById(R.id.buttons_group);
        Button positiveButton = (Button) view.findViewById(R.id.positive_button);
        positiveButton.setText(R.string.tos_yes);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The learn-more text is hidden before the parent is told, so it is already
                    // gone while the screen transitions out.
                    learnMore.setVisibility(View.GONE);
                    listener.onAgreed();
                }
            }
        });

        final Button negativeButton = (Button) view.findViewById(R.id.negative_button);
        negativeButton.setText(R.string.tos_no);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeclined();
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

    /**
     * Throws instead of returning null when called before onCreateView has set the view.
     */
    public View getSharedView() {
        if (sharedView == null) {
            throw new NullPointerException("Shared view is null.");
        }
        return sharedView;
    }
}
