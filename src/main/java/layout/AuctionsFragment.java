/*
 * Shows published auctions in a list kept live from the Firebase Realtime Database. onCreate
 * clears the shared Data.auctions list and attaches a child listener to the "auctionsPublished"
 * node. Each add, change or removal edits that list and refreshes the adapter that onCreateView
 * builds over the same list, so the callbacks depend on mAdapter and progressBar being set there.
 * onDestroy detaches the listener, and the host activity becomes the selection callback only if it
 * implements OnAuctionsInteractionListener.
 */
package layout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Auction;
import cysarel.com.sgbauction.ui.AuctionRecyclerViewAdapter;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.uihelpers.BaseFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.Collections;

public class AuctionsFragment extends BaseFragment {

    /**
     * Kept in a field so onDestroy can remove this exact listener from the same query.
     */
    private ChildEventListener auctionListener;
    private DatabaseReference mAuctionsReference;
    private AuctionRecyclerViewAdapter mAdapter;
    /**
     * Points at the "auctionsPublished" child of the database root; the listener is both attached
     * to and removed from this reference.
     */
    private Query aucQuery;
    private RecyclerView mRecycler;
    /**
     * Stays null when the host does not implement the interface, and is reset to null in onDetach.
     */
    private OnAuctionsInteractionListener listener;
    /**
     * Kept across view recreation so the layout is inflated only once per fragment instance.
     */
    private View rootView;
    private ProgressBar progressBar;

    public static AuctionsFragment newInstance() {
        return new AuctionsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarTitle("");
        }
        
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The value is in milliseconds, so 5000L means five seconds.
        firebaseAnalytics.setMinimumSessionDuration(5000L);

        // Initialize Firebase
        mAuctionsReference = FirebaseDatabase.getInstance().getReference();
        Data.auctions.clear(); //Clear previously loaded auctions before the listener adds them again.

        aucQuery = mAuctionsReference.child("auctionsPublished");

        auctionListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                Auction auction = new Auction(dataSnapshot);
                Data.auctions.add(auction);

                // Re-sorting after each add keeps the list in Auction's natural order, so an
                // initial load of n children sorts the list n times.
                Collections.sort(Data.auctions);

                mAdapter.notifyDataSetChanged(); //TODO Better to notify for position / item ?

                // The spinner is hidden as soon as the first auction arrives.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                Auction auction = new Auction(dataSnapshot);

                // The loop never stops early, so every entry with a matching id gets the new
                // values. copy updates each entry in place, keeping its position, and the list is
                // not re-sorted here.
                for (Auction aucArrayListObj : Data.auctions) {

                    if (auction.getId().equals(aucArrayListObj.getId())) {

                        aucArrayListObj.copy(auction);

                        mAdapter.notifyDataSetChanged(); //TODO better to notify item changed?
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                // The snapshot is parsed only for its id; every entry with that id leaves the list.
                Auction auction = new Auction(dataSnapshot);
                // Walking backward means removing index i never shifts an entry that is still to
                // be checked; with ids [a, b, b], removing b at index 2 and then at index 1 leaves
                // [a].
                for (int i = Data.auctions.size() - 1; i >= 0; i--) {
                    if (auction.getId().equals(Data.auctions.get(i).getId())) {
                        Data.auctions.remove(i);
                    }
                }
                mAdapter.notifyDataSetChanged();

                // Clear From SharedPreferences if auction is removed.
                Data.removeShowStaggeredLotsMessagePreference(getActivity(), auction.getId());
            }

            // Moves are ignored because list order comes from sorting, not from the database
            // order.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        aucQuery.addChildEventListener(auctionListener);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarTitle("");
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_auctions, null);
            //If restoring from previous state, the existing view is reused.
        }

        progressBar = rootView.findViewById(R.id.progressBar);

        progressBar.setVisibility(View.GONE);

        // Set up Recycler View
        mRecycler = rootView.findViewById(R.id.rvAuctions);
        // Tells RecyclerView that changes to the items do not change the size of the RecyclerView
        // itself.
        mRecycler.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(container.getContext());
        mRecycler.setLayoutManager(llm);

        // Set up the adapter with the loaded auctions
        mAdapter = new AuctionRecyclerViewAdapter(Data.auctions, listener, getActivity());

        mRecycler.setAdapter(mAdapter);

        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAuctionsInteractionListener) {
            listener = (OnAuctionsInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (auctionListener != null) {
            // Detaching stops further edits to Data.auctions and adapter calls once the fragment
            // is destroyed.
            aucQuery.removeEventListener(auctionListener);
        }
    }


    /**
     * The host activity implements this to receive an Auction; the adapter is given the
     * implementation.
     */
    public interface OnAuctionsInteractionListener {
        void onAuctionSelected(Auction auction);
    }

}
