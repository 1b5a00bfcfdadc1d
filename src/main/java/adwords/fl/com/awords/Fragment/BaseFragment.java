package adwords.fl.com.awords.Fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base class of the app's fragments; rootView is the view inflated in onCreateView.
 */
public class BaseFragment extends Fragment {
    protected View rootView;
}
