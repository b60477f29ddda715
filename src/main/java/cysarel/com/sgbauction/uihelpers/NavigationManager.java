/*
 * Drives fragment navigation in one placeholder container. init supplies the FragmentManager. open
 * replaces the shown fragment and pushes a back-stack entry named by the fragment's toString. The
 * back methods pop entries by count or by name. The back-stack count is the shared state: one
 * entry means the root is showing.
 */
package cysarel.com.sgbauction.uihelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.ui.MainActivity;

public class NavigationManager {
    private FragmentManager fragmentManager;

    public void init(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void open(Fragment fragment) {
        if (fragmentManager != null) {
            String backStateName = fragment.toString(); //Tag the fragments
            // The back-stack name equals fragment.toString(), so a caller can later hand that
            // string to navigateBackTo.
            fragmentManager.beginTransaction().replace(R.id.placeholder, fragment).addToBackStack(backStateName).commit();
        }
    }

    public void openAsRoot(Fragment fragment) {
        // pop every fragment off the back stack
        popEveryFragment();

        open(fragment);
    }

    public void popEveryFragment() {
        // popBackStack only queues the pop, so the count and entries read in this loop are those
        // before any removal. Popping the first entry inclusively already clears the whole stack.
        int size = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < size; ++i) {
            int id = fragmentManager.getBackStackEntryAt(i).getId();
            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void navigateBack(final Activity baseActivity) {
        // A single entry is the root, so back asks for confirmation before exiting. The positive
        // button casts the given activity to MainActivity.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            new AlertDialog.Builder(baseActivity)
                    .setTitle("Confirm Exit?")
                    .setMessage("Are you sure you want to exit?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ((MainActivity)baseActivity).exitApp();
                        }
                    }).create().show();
        } else {
            fragmentManager.popBackStackImmediate();
        }
    }

    public void navigateBackTo(String backTo, int inclusive) {
        if (fragmentManager.getBackStackEntryCount() > 1 && backTo != null) {
            // Pops synchronously to the latest entry with that name. The entry itself is also
            // removed when inclusive is POP_BACK_STACK_INCLUSIVE.
            fragmentManager.popBackStackImmediate(backTo, inclusive);
        }
    }

    public boolean isRootFragmentVisible() {
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            return true;
        }
        return false;
    }

}
