/*
 * Backs a two-section filter list of checkboxes: breeders in section 0 and species in section 1.
 * Each section is a list of SelectableItem whose selected flag holds the checkbox state. The add
 * methods build the sections and tick items from the given selected names. Bound checkboxes write
 * user changes straight back into those items, and the getSelected methods read the ticked names
 * out again. addBreederItems must run before addSpeciesItems, because the species list is created
 * only when exactly one section exists.
 */
package cysarel.com.sgbauction.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.SelectableItem;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectableItemRecyclerViewAdapter extends SectionedRecyclerViewAdapter<SelectableItemViewHolder> {
    /**
     * The outer index is the section: 0 for breeders, 1 for species. Both getters below throw if
     * their section was never added.
     */
    private List<List<SelectableItem>> selectables;

    public SelectableItemRecyclerViewAdapter() {
        selectables = new ArrayList<>();

    }
    public List<SelectableItem> getBreederSelectables(){
        return selectables.get(0);
    }

    public List<SelectableItem> getSpeciesSelectables(){
        return selectables.get(1);
    }

    public void addBreederItems(List<String> items, List<String> breeders)
    {
        // Creates section 0 only on the first call. Later calls append to it, so passing the same
        // names again gives duplicate entries.
        if (selectables.size() == 0) {
            selectables.add(new ArrayList<SelectableItem>());
        }
        for (String item : items)
        {
            SelectableItem sItem = new SelectableItem();
            sItem.setName(item);
            // An item starts ticked when its exact name, matched with equals, appears in breeders,
            // so the case must agree.
            if (breeders.contains(item))
                sItem.setSelected(true);
            else
                sItem.setSelected(false);

            selectables.get(0).add(sItem);
        }
    }

    public void addSpeciesItems(List<String> items, List<String> species)
    {
        // With no breeder section yet, size is 0, no list is created and get(1) below throws.
        if (selectables.size() == 1) {
            selectables.add(new ArrayList<SelectableItem>());
        }
        for (String item : items)
        {
            SelectableItem sItem = new SelectableItem();
            sItem.setName(item);
            if (species.contains(item))
                sItem.setSelected(true);
            else
                sItem.setSelected(false);

            selectables.get(1).add(sItem);
        }
    }

    public ArrayList<String> getSelectedSpecies(){
        ArrayList<String> selectedSpecies = new ArrayList<>();

        // Names come back in the current list order, which is the sorted order after
        // sortSelectables.
        for (SelectableItem species : selectables.get(1))
        {
            if (species.getSelected())
                selectedSpecies.add(species.getName());
        }

        return selectedSpecies;
    }

    public ArrayList<String> getSelectedBreeders()
    {
        ArrayList<String> selectedBreeders = new ArrayList<>();

        for (SelectableItem breeder : selectables.get(0))
        {
            if (breeder.getSelected())
                selectedBreeders.add(breeder.getName());
        }

        return selectedBreeders;
    }

    public void clearAllSelectables(){

        // Only unticks the model items; no change notification is sent from here.
        for (List<SelectableItem> itemList : selectables){
            for (SelectableItem item : itemList){
                item.setSelected(false);
            }
        }

    }

    public void sortSelectables(){
        //sort alphabetically

        for (List<SelectableItem> itemList : selectables)
        {
            // Case-insensitive, so "angus" and "Angus" compare equal and keep their relative
            // order, since Collections.sort is stable.
            Collections.sort(itemList, new Comparator<SelectableItem>() {
                @Override
                public int compare(SelectableItem lhs, SelectableItem rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        }
    }

    @Override
    public SelectableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_item_item, parent, false);

        return new SelectableItemViewHolder(v);
    }

    @Override
    public int getSectionCount() {
        // Counts only the sections added so far: 0, 1 or 2.
        return selectables.size();
    }

    @Override
    public int getItemCount(int section) {
        return selectables.get(section).size();
    }

    @Override
    public void onBindHeaderViewHolder(SelectableItemViewHolder holder, int section) {

        // Any section other than 0 is labelled Species.
        if(section == 0)
        {
            holder.txtHeader.setText("Breeders");
        }
        else{
            holder.txtHeader.setText("Species");
        }
        holder.txtHeader.setVisibility(View.VISIBLE);
        holder.selectableItemCheckBox.setVisibility(View.GONE);
        holder.layout.setBackgroundResource(R.color.veryLightGray);
        // Fixed header height of 55 raw pixels, not scaled for screen density.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 55);
        holder.layout.setLayoutParams(lp);
    }

    @Override
    public void onBindViewHolder(SelectableItemViewHolder holder, final int section, final int relativePosition, int absolutePosition) {
        List<SelectableItem> items = selectables.get(section);
        // Shown in upper case while the stored name keeps its case, so the getSelected methods
        // return the names as they were added.
        holder.selectableItemCheckBox.setText(items.get(relativePosition).getName().toUpperCase());

        // detach the previous item's listener so it is not updated by this bind
        holder.selectableItemCheckBox.setOnCheckedChangeListener(null);
        holder.selectableItemCheckBox.setChecked(items.get(relativePosition).getSelected());

        holder.selectableItemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // section and relativePosition are captured at bind time, so this listener updates
                // only the item this holder was bound to.
                selectables.get(section).get(relativePosition).setSelected(isChecked);
            }
        });

        holder.txtHeader.setVisibility(View.GONE);
        holder.selectableItemCheckBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewRecycled(SelectableItemViewHolder holder) {
        super.onViewRecycled(holder);
        // The listener is removed before setChecked, so clearing the box cannot write false into
        // the last bound item.
        holder.selectableItemCheckBox.setOnCheckedChangeListener(null);
        holder.selectableItemCheckBox.setChecked(false);
        holder.selectableItemCheckBox.setText("");
        holder.txtHeader.setText("");
    }

}
