/*
 * Shows one breeder's profile, looked up by the name in the "breeder" argument through
 * Data.getBreeder, and records the screen with Firebase Analytics. When found, it fills the
 * upper-cased name, a scrollable biography, a logo and a main image loaded through Glide with a
 * progress placeholder and cross-fade, and a two-column grid of contacts. An empty image path
 * shows the app icon instead. Without arguments, or when the lookup returns null, the inflated
 * layout is returned unfilled.
 */
package layout;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Breeder;
import cysarel.com.sgbauction.ui.ContactsRecyclerViewAdapter;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.uihelpers.BaseFragment;
import cysarel.com.sgbauction.uihelpers.CellSpacingItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BreederFragment extends BaseFragment {

    /**
     * Screen name sent to analytics; the breeder's name is passed alongside it as the screen
     * class.
     */
    private static final String SCREEN_NAME = "BREEDER_VIEW";

    private String breeder;
    private RecyclerView rcvContacts;

    // Firebase
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that it already exists when onCreateView records the screen.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarTitle("");
        }

        View rootView = inflater.inflate(R.layout.fragment_breeder, container, false);
        Bundle args = getArguments();
        if (args != null) {
            TextView txtName = rootView.findViewById(R.id.txtBreeder_Name);
            TextView txtDescription = rootView.findViewById(R.id.txtBreeder_Description);
            // Lets a long biography scroll inside its own TextView.
            txtDescription.setMovementMethod(new ScrollingMovementMethod());

            // Get breeder and load fields
            String breederName = args.getString("breeder");
            Breeder breeder = Data.getBreeder(breederName);

            // Record Analytics
            mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, breederName);

            // Analytics is recorded even when no breeder matches the name; only the view filling
            // depends on a match.
            if (breeder != null) {
                txtName.setText(breeder.getDescription().toUpperCase());
                txtDescription.setText(breeder.getBiography());

                // Load Logo image
                ImageView imgBreederLogo = rootView.findViewById(R.id.imgBreederLogo);
                String breederLogo = breeder.getLogoImagePath();
                // An empty logo path skips the network load and shows the bundled app icon.
                if (breederLogo.length() > 0) {
                    Glide.with(getContext())
                            .load(breederLogo)
                            .apply(new RequestOptions().placeholder(R.drawable.circular_progress_indicator))
                            .transition(new DrawableTransitionOptions().crossFade())
                            .into(imgBreederLogo);
                }
                else {
                    imgBreederLogo.setImageResource(R.drawable.app_icon);
                }

                // Load main image
                ImageView imgBreeder = rootView.findViewById(R.id.imgBreeder);
                String breederImg = breeder.getMainImagePath();
                // Same rule as the logo, but this image is center-cropped to fill its container.
                if (breederImg.length() > 0) {
                    Glide.with(getContext())
                            .load(breederImg)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.circular_progress_indicator))
                            .transition(new DrawableTransitionOptions().crossFade())
                            .into(imgBreeder);
                }
                else {
                    imgBreeder.setImageResource(R.drawable.app_icon);
                }

                // Ensure the Image container is sized according to device screen size
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The image area takes 35% of the screen height, rounded down; a 1920 px tall
                // display gives floor(672.0) = 672 px.
                int height = (int) Math.floor(displayMetrics.heightPixels * 0.35);
                // These params are LinearLayout params, which fit a container whose parent is a
                // LinearLayout; the width stays match-parent.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                RelativeLayout imageContainer = rootView.findViewById(R.id.relLayoutBreeder_Image);
                imageContainer.setLayoutParams(layoutParams);

                // Setup contact recycler view
                rcvContacts = rootView.findViewById(R.id.rcvBreeder_Contacts);
                // Each contact is shown in a grid with two columns.
                rcvContacts.setHasFixedSize(true);
                final ContactsRecyclerViewAdapter contactsAdapter = new ContactsRecyclerViewAdapter(breeder.getContacts());
                rcvContacts.setAdapter(contactsAdapter);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                rcvContacts.setLayoutManager(gridLayoutManager);
                // Adds a spacing of 16 around grid cells; the unit is defined by
                // CellSpacingItemDecoration.
                CellSpacingItemDecoration itemSpacing = new CellSpacingItemDecoration(16);
                rcvContacts.addItemDecoration(itemSpacing);
            }
        }

        return rootView;
    }
}
