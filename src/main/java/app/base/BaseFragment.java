package app.base;

import androidx.fragment.app.Fragment;

/**
 * Base class of the photo and video fragments.
 */
public class BaseFragment extends Fragment {
}
