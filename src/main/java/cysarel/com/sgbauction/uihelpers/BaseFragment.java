/*
 * Base for fragments that keeps the support action bar's title in step with a per-fragment title.
 * The title is applied when the view is created, and again whenever setFragmentTitle changes it.
 * The action bar calls take effect only when the host is MainActivity; in any other host they do
 * nothing.
 */
package cysarel.com.sgbauction.uihelpers;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.ui.MainActivity;

public class BaseFragment extends Fragment {

    /**
     * Null until a subclass sets it, either directly before its view is created or through
     * setFragmentTitle.
     */
    protected String fragmentTitle;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar(true, fragmentTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.w("BaseFragment", "onDestroy: " + this);
    }

    /**
     * Sets fragment title and update the action bar title
     *
     * @param fragmentTitle the fragment title to set
     */
    protected void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;

        initActionBar(true, this.fragmentTitle);
    }

    /**
     * Set up the action bar according to fragment
     *
     * @param homeButtonEnabled whether the home button is enabled
     * @param title             fragment title
     */
    protected void initActionBar(boolean homeButtonEnabled, String title) {
        // Skipped when the fragment is detached or hosted elsewhere, such as UserActivity, which
        // manages its own toolbar.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(homeButtonEnabled);
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Hides or shows the whole action bar, with the same host check as initActionBar.
     */
    protected void showActionbar(boolean show) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                if (show)
                    actionBar.show();
                else
                    actionBar.hide();
            }
        }
    }
}
