/*
 * Runs a two-step consent flow and acts as the Listener for both steps. Page 0 holds
 * TosAgreementFragment and page 1 holds TosDisclosureFragment, each placed as a child in
 * tos_fragment_container. onCreate picks the start page from the stored agreement flag. onResume
 * either calls the host's onProceed when both flags are already stored or shows the current page.
 * Agreeing stores its flag and slides to the disclosure, using the agreement's button group as a
 * shared element; accepting the disclosure stores its flag and proceeds, and declining either page
 * calls onExit. Each choice is logged through OldMainRemoteActivity under the app permissions
 * category.
 */
package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

import android.content.Context;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.efs.universal.tv.remote.alltvremote.control.R;

/**
 * Implementation of the Terms of Services fragment which shows the Terms of Services agreement and
 * the disclosure on certain capabilities that the application has.
 *
 */
public class TosFragment extends Fragment implements TosAgreementFragment.Listener, TosDisclosureFragment.Listener {
    private static final String TAG = "AtvRemote.TosFragment";

    /**
     * Call back listener that will be called when the terms of services is agreed or refused.
     *
     */
    public interface Listener {

        /**
         * Called after the agreement or the disclosure is refused.
         */
        void onExit();

        /**
         * Called once both the agreement and the disclosure are accepted.
         */
        void onProceed();
    }

    /**
     * -1 means no page has been chosen yet. onCreate always sets 0 or 1 before onResume shows a
     * page.
     */
    private int currentPage = -1;
    private TosAgreementFragment tosAgreementFragment = null;
    private TosDisclosureFragment tosDisclosureFragment = null;

    /**
     * Listener registered to this fragment
     */
    private Listener listener;

    /**
     * Passes the message to the activity under the app permissions category.
     *
     * @param message to be logged.
     */
    private void showPermissionMessage(int message) {
        if (getActivity() !=null){
             // Skipped when the fragment has no activity, so a choice made then is not logged.
             OldMainRemoteActivity.logDeviceEvent(getActivity(), R.string.category_app_permissions, message);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity, not a parent fragment, must implement Listener; it receives onExit
        // and onProceed.
        if (!(context instanceof Listener)) {
            throw new ClassCastException(context.toString() + " must implement TosFragment.Listener.");
        }
        listener = (Listener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both children are created once here and reused, so the transitions set on them below
        // stay with them across page changes.
        tosAgreementFragment = new TosAgreementFragment();
        tosDisclosureFragment = new TosDisclosureFragment();
        tosDisclosureFragment.setEnterTransition(new AutoTransition());
        tosDisclosureFragment.setSharedElementEnterTransition(
                TransitionInflater.from(requireContext()).inflateTransition(R.transition.slide_in_transition));
        tosAgreementFragment.setSharedElementReturnTransition(
                TransitionInflater.from(requireContext()).inflateTransition(R.transition.slide_out_transition));
        // The page depends only on the agreement flag. For example, with the agreement stored but
        // not the disclosure, the page is 1 and the user goes straight to the disclosure.
        if (!isTosAccepted()) {
            currentPage = 0;
        } else {
            currentPage = 1;
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tos_fragment, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onAgreed() {
        setTosAccepted();
        showPermissionMessage(R.string.agreement_accept);

        // currentPage is set before the swap, so a later onResume shows the disclosure again
        // rather than the agreement.
        currentPage = 1;
        replaceWithTransition(tosDisclosureFragment);
    }
    @Override
    public void onResume() {
        super.onResume();
        // When both flags are stored there is nothing to show, and the host proceeds without
        // either page being added.
        if(isTosAccepted() && isDisclosureAccepted()) {
            listener.onProceed();
        } else {
            updateFragment();
        }
    }

    @Override
    public void onDeclined() {
        showPermissionMessage(R.string.agreement_exit);
        listener.onExit();
    }

    @Override
    public void onInformed() {
        setDisclosureAccepted();
        showPermissionMessage(R.string.disclosure_informed);
        // Only accepting the disclosure leads to onProceed; accepting the agreement alone just
        // moves to the next page.
        listener.onProceed();
    }

    @Override
    public void onRefused() {
        showPermissionMessage(R.string.disclosure_exit);
        listener.onExit();
    }

    private void updateFragment() {
        switch (currentPage) {
            case 0:
                replaceFragment(tosAgreementFragment);
                break;
            case 1:
                replaceFragment(tosDisclosureFragment);
                break;
            default:
                // Reached only while currentPage is still -1; nothing is shown then.
                Log.e(TAG, "Updating to undefined current fragment");
        }
    }

    private void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.tos_fragment_container, fragment)
                    .commit();
        }
    }
    private void replaceWithTransition(Fragment fragment) {
        if (fragment != null) {
            // Create a FragmentTransaction to begin the transaction and replace the Fragment.
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // getSharedView throws unless the agreement's view exists. Here this is called from
            // onAgreed, which the agreement's positive button triggers, so the view has been
            // created.
            fragmentTransaction.addSharedElement(
                    tosAgreementFragment.getSharedView(),
                    getString(R.string.buttons_transition_name));

            // Replace the contents of the container with the new fragment.
            fragmentTransaction.replace(R.id.tos_fragment_container, fragment);

            // Complete the changes added above.
            fragmentTransaction.commit();
        }
    }

    public boolean isDisclosureAccepted() {
        // These flags are read and written through LocationHelper with requireContext(), which
        // throws IllegalStateException when the fragment is not attached.
        return LocationHelper.isDisclosureAccepted(requireContext());

    }
    public boolean isTosAccepted() {
        return LocationHelper.isTosAccepted(requireContext());
    }



    public void setDisclosureAccepted() {
        LocationHelper.setDisclosureAccepted(requireContext(), true);
    }
    public void setTosAccepted() {
        LocationHelper.setTosAccepted(requireContext(), true);
    }


}
