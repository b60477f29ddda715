/*
 * Builds a filter screen on the shared Data.lotFilter. Each time the view is created it merges
 * every breeder and species found in Data.lots into the filter's option lists. It shows those
 * options as selectable rows in one RecyclerView, and shows an open-lots checkbox only when the
 * "isOnlineAuction" argument is true. Apply copies the adapter's selections into Data.lotFilter
 * and then notifies the host activity. The clear menu action resets both the adapter and the
 * shared filter. When the view is destroyed, the current selections and checkbox state are written
 * back, so they return the next time the screen opens.
 */
package layout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Lot;
import cysarel.com.sgbauction.model.SelectableItem;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.ui.SelectableItemRecyclerViewAdapter;
import cysarel.com.sgbauction.uihelpers.BaseFragment;

public class FilterFragment extends BaseFragment {

    private RecyclerView mBreederRecycler;
    /**
     * Holds both the breeder and the species selectables, and is the source read by Apply, Clear
     * and onDestroyView.
     */
    private SelectableItemRecyclerViewAdapter mBreederAdapter;
    /**
     * Set in onAttach only when the host activity implements the interface, and dropped in
     * onDetach.
     */
    private OnFilterInteractionListener listener;
    private AppCompatCheckBox mFilterOpenLots;

    public interface OnFilterInteractionListener {
        void onApplyFilter();
    }

    public FilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the
        // clear action never appears.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {

        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarTitle("Filter");
        }

        View rootView = inflater.inflate(R.layout.fragment_filter, parent, false);

        // Stays false when no arguments were passed, which hides the open-lots checkbox.
        boolean isOnline = false;

        Bundle arguments = getArguments();
        if (arguments != null) {
            isOnline = arguments.getBoolean("isOnlineAuction");
        }

        // Only values not already present are added, so recreating the view adds no duplicates;
        // for lots with breeders A, B, A, only A and B are added, once each. These lists grow here
        // but are never pruned.
        for (Lot lot : Data.lots) {
            if (!Data.lotFilter.getBreeders().contains(lot.getBreeder())) {
                Data.lotFilter.getBreeders().add(lot.getBreeder());
            }
            if (!Data.lotFilter.getSpecies().contains(lot.getSpecies())) {
                Data.lotFilter.getSpecies().add(lot.getSpecies());
            }
        }

        mBreederRecycler = rootView.findViewById(R.id.rvFilterBreeder);

        // use a linear layout manager since the cards are vertically scrollable
        mBreederRecycler.setHasFixedSize(true);
        LinearLayoutManager breederLayoutManager = new LinearLayoutManager(parent.getContext());
        mBreederRecycler.setLayoutManager(breederLayoutManager);

        // specify an adapter
        mBreederAdapter = new SelectableItemRecyclerViewAdapter();
        // The adapter receives the full option lists together with the currently filtered lists
        // for breeders and species.
        mBreederAdapter.addBreederItems(Data.lotFilter.getBreeders(), Data.lotFilter.getFilterBreeders());
        mBreederAdapter.addSpeciesItems(Data.lotFilter.getSpecies(), Data.lotFilter.getFilterSpecies());
        mBreederAdapter.sortSelectables();
        mBreederRecycler.setAdapter(mBreederAdapter);

        Button btnApply = (Button)rootView.findViewById(R.id.btnApplyFilter);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener attached, Apply does nothing, not even storing the selections.
                if (listener != null) {
                    // The shared filter is updated before the callback, so the listener sees the
                    // new selections.
                    Data.lotFilter.setFilterSpecies(mBreederAdapter.getSelectedSpecies());
                    Data.lotFilter.setFilterBreeders(mBreederAdapter.getSelectedBreeders());
                    listener.onApplyFilter();
                }
            }
        });

        mFilterOpenLots = rootView.findViewById(R.id.rbFilterLotState);
        // The initial state is set before any change listener is attached, so restoring it writes
        // nothing back.
        mFilterOpenLots.setChecked(Data.lotFilter.isLotStateFiltered());

        if (isOnline) {

            mFilterOpenLots.setVisibility(View.VISIBLE);
            mFilterOpenLots.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Data.lotFilter.setLotStateFiltered(isChecked);
                }
            });
        }
        else {
            mFilterOpenLots.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_action_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Clears the adapter's selections and redraws the list, then clears the shared filter
            // and resyncs the checkbox to the filter's resulting lot-state flag.
            case R.id.action_clear:
                mBreederAdapter.clearAllSelectables();
                mBreederAdapter.notifyDataSetChanged();
                Data.lotFilter.clearFilter();
                mFilterOpenLots.setChecked(Data.lotFilter.isLotStateFiltered());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFilterInteractionListener) {
            listener = (OnFilterInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroyView() {

        // Resets the shared filter, then re-adds each selected breeder and species name from the
        // adapter. Choices made without pressing Apply are therefore kept as well.
        Data.lotFilter.clearFilter();
        for(SelectableItem s : mBreederAdapter.getBreederSelectables()) {
            if (s.getSelected()) Data.lotFilter.getFilterBreeders().add(s.getName());
        }
        for(SelectableItem s : mBreederAdapter.getSpeciesSelectables()) {
            if (s.getSelected()) Data.lotFilter.getFilterSpecies().add(s.getName());
        }

        // Restores the lot-state flag after the reset above. This reads the checkbox even when it
        // is hidden, which then just carries the stored value forward.
        Data.lotFilter.setLotStateFiltered(mFilterOpenLots.isChecked());

        // Called last so the views and the adapter are read before the base class tears the view
        // down.
        super.onDestroyView();
    }
}
