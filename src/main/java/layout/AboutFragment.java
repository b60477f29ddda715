/*
 * Shows the about screen: a list of breeders from Data.breeders and the app's version label, and
 * reports the screen to Firebase Analytics when it is created. Tapping a breeder forwards that
 * breeder's name to the host activity through OnAboutInteractionsListener, which is captured in
 * onAttach and cleared in onDetach.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.ui.BreedersListViewAdapter;
import cysarel.com.sgbauction.ui.MainActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AboutFragment extends Fragment {

    private OnAboutInteractionsListener listener;
    /**
     * Screen name reported to Firebase Analytics for this view.
     */
    private static final String SCREEN_NAME = "ABOUT_VIEW";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(getContext()).setCurrentScreen(getActivity(), SCREEN_NAME, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Only a MainActivity host has its toolbar title cleared; any other host keeps its own.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setToolbarTitle("");
        }
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        ListView breeders = (ListView) view.findViewById(R.id.lvBreeders);
        breeders.setAdapter(new BreedersListViewAdapter(this.getContext(), Data.breeders));
        breeders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes into Data.breeders, the same list handed to the adapter, so the
                // tapped row and the forwarded name match.
                String entryTitle = Data.breeders.get(position).getName();
                // listener is set only when the host implements OnAboutInteractionsListener, and
                // it is cleared on detach; without one the tap does nothing.
                if (listener != null)
                    listener.onBreederSelected(entryTitle);
            }
        });
        TextView versionNumber = (TextView) view.findViewById(R.id.txtAbout_VersionNumber);
        try {
            PackageInfo packageInfo = activity
                    .getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            int versionCodeNumber = packageInfo.versionCode;
            String versionName = packageInfo.versionName;
            // Shows the name, then the code, so versionName "1.2" with versionCode 7 reads
            // "v1.2.7".
            versionNumber.setText("v" + versionName + "." + versionCodeNumber);
            versionNumber.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Log.d("Package info: ", ex.getMessage());
            versionNumber.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAboutInteractionsListener) {
            this.listener = (OnAboutInteractionsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Implemented by the host activity; it receives the tapped breeder's name as returned by
     * getName().
     */
    public interface OnAboutInteractionsListener {
        void onBreederSelected(String breederName);
    }
}
