/*
 * Feeds animal details to a sectioned RecyclerView, where each section shows its heading as a
 * header row and its detail items as rows beneath it. Section and row counts come straight from
 * the supplied list, so that list must not change unless the adapter is notified. Items with a
 * non-empty tag get a green border, an info icon and a click that passes the tag and the stored
 * animal id to the listener. Untagged items reset all three.
 */
package cysarel.com.sgbauction.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.uihelpers.AnimalDetailItem;
import cysarel.com.sgbauction.uihelpers.AnimalDetailSection;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.List;

import layout.AnimalFragment;

public class AnimalSectionRecyclerViewAdapter extends SectionedRecyclerViewAdapter<AnimalSectionRecyclerViewHolder> {
    /**
     * Backs both the counts and the binding; the library's section index and relative position
     * index into it in that order.
     */
    private List<AnimalDetailSection> animalDetailSections;
    private AnimalFragment.OnAnimalInteractionListener listener;
    private String breeder;
    private String animalId;

    public AnimalSectionRecyclerViewAdapter(List<AnimalDetailSection> animalDetailSections, AnimalFragment.OnAnimalInteractionListener listener,
                                            String breeder, String animalId) {
        this.animalDetailSections = animalDetailSections;
        this.listener = listener;
        this.breeder = breeder;
        this.animalId = animalId;
    }


    @Override
    public int getSectionCount() {
        return animalDetailSections.size();
    }

    @Override
    public int getItemCount(int section) {
        // The number of rows under a section is the size of that section's details list.
        return animalDetailSections.get(section).getDetails().size();
    }

    @Override
    public void onBindHeaderViewHolder(AnimalSectionRecyclerViewHolder holder, int section) {

        AnimalDetailSection animalDetailSection = animalDetailSections.get(section);

        holder.txtTitle.setText(animalDetailSection.getHeading());
    }

    @Override
    public void onBindViewHolder(AnimalSectionRecyclerViewHolder holder, int section, int relativePosition, int absolutePosition) {
        // relativePosition counts from zero within the section, not across the whole list.
        final AnimalDetailItem animalDetailItem = animalDetailSections.get(section).getDetails().get(relativePosition);

        holder.txtTitle.setText(animalDetailItem.getTitle());
        // txtValue is null when the inflated layout has no value view, and this guard then skips
        // the value.
        if (holder.txtValue != null) {
            holder.txtValue.setText(animalDetailItem.getValue());
        }

        // A tag that is null or empty counts as untagged, so a tag of "" takes the else branch.
        if (animalDetailItem.getTag() != null && !animalDetailItem.getTag().isEmpty()) {
            holder.layoutContainer.setBackground(ContextCompat.getDrawable(holder.layoutContainer.getContext(), R.drawable.border_green));
            holder.imgInfoIcon.setVisibility(View.VISIBLE);
            holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked when the row is clicked, so with a null listener a
                    // tagged row looks clickable but does nothing.
                    if (listener != null) {
                        listener.onDocumentSelected(animalDetailItem.getTag(), animalId);
                    }
                }
            });
        } else {
            // Untagged items hide the icon, use a transparent border and drop the click, so a
            // recycled holder does not keep a tagged look or open the previous item's document.
            holder.imgInfoIcon.setVisibility(View.GONE);
            holder.layoutContainer.setOnClickListener(null);
            holder.layoutContainer.setBackground(ContextCompat.getDrawable(holder.layoutContainer.getContext(), R.drawable.border_transparent));
        }
    }

    @Override
    public AnimalSectionRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and item rows share one holder type. Only the layout differs, chosen by the
        // library's header view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == VIEW_TYPE_HEADER ? R.layout.animal_section_header : R.layout.animal_section_item,
                parent,
                false);
        return new AnimalSectionRecyclerViewHolder(view);
    }
}
