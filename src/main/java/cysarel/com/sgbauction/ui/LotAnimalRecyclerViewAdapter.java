/*
 * Binds a lot's entries into lot_animal_item rows, sizing each from the screen width and filling
 * its texts and image. Entries of type "animal" show their name, get a fixed row height and open
 * through onLotAnimalSelected with their animal reference. Any other type shows "NON-SPECIFIC"
 * and, when clicked, stores itself in Data.currentLotAnimal before calling
 * onLotNonSpecificAnimalSelected. The view button, classification, quantity, gender and age have
 * their visibility set on each bind, so reused rows do not carry it over.
 */
package cysarel.com.sgbauction.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.LotAnimal;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Locale;

import layout.LotFragment;

public class LotAnimalRecyclerViewAdapter extends RecyclerView.Adapter<LotAnimalViewHolder>{

    private List<LotAnimal> animals;
    /**
     * An Activity rather than a plain Context, since binding reads the display metrics through its
     * window manager.
     */
    private Activity context;
    private LotFragment.OnLotAnimalInteractionListener listener;
    /**
     * breeder goes to both callbacks; species only to the non-specific callback.
     */
    private String breeder,species;


    public LotAnimalRecyclerViewAdapter(List<LotAnimal> animals, LotFragment.OnLotAnimalInteractionListener listener, String breeder, String species, Activity context) {
        this.animals = animals;
        this.listener = listener;
        this.breeder = breeder;
        this.species = species;
        this.context = context;
    }

    @Override
    public LotAnimalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lot_animal_item, parent, false);
        return new LotAnimalViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return animals.size();
    }

    @Override
    public void onBindViewHolder(LotAnimalViewHolder holder, int position) {

        DisplayMetrics dm = new DisplayMetrics();

        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double w = dm.widthPixels;
        // Image width and animal-row height come from the screen width. A 1080-pixel screen gives
        // 324 pixels for both; on tablets the height drops to 25%, or 270 pixels, while the image
        // width stays 324.
        double percentWidth = w * 0.30;

        int height = (int) Math.floor(percentWidth);
        if(context.getResources().getBoolean(R.bool.isTablet)) {

            height = (int) Math.floor(w * 0.25);
        }

        int width = (int) Math.floor(percentWidth);
        // The image takes the computed width and fills the row's height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);
        holder.imgLotAnimal.setLayoutParams(params);

        final LotAnimal a = animals.get(position);
        if(animals.get(position).getType().equals("animal")) {

            holder.txtNameTag.setText(a.getName().toUpperCase());
            holder.btnViewAnimal.setVisibility(View.VISIBLE);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(listener != null)
                        listener.onLotAnimalSelected(a.getAnimalRef(),breeder);
                }
            });

            // Only animal rows receive this fixed height and the two-line limit on the
            // description.
            RecyclerView.LayoutParams params2 = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            holder.itemView.setLayoutParams(params2);
            holder.txtDescription.setMaxLines(2);

        }
        else {

            holder.txtNameTag.setText("NON-SPECIFIC");
            holder.btnViewAnimal.setVisibility(View.INVISIBLE);
            holder.txtClassification.setVisibility(View.GONE);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(listener != null) {
                        // The chosen entry is handed over through the shared Data.currentLotAnimal
                        // field, set before the callback so the receiver can read it.
                        Data.currentLotAnimal = a;
                        listener.onLotNonSpecificAnimalSelected(species,breeder);
                    }
                }
            });
        }

        holder.txtClassification.setText(a.getClassification() == null ? "" : a.getClassification().toUpperCase());
        // On "animal" rows an empty classification turns INVISIBLE and keeps its space, while an
        // empty quantity, gender or age below turns GONE. Other rows keep the GONE set above.
        if(a.getType().equals("animal")) {
            if((a.getClassification() == null) || (a.getClassification().equals("")))
                holder.txtClassification.setVisibility(View.INVISIBLE);
            else
                holder.txtClassification.setVisibility(View.VISIBLE);
        }

        holder.txtDescription.setText(a.getDescription());

        // Locale.ENGLISH keeps the digits in Latin form; a quantity of 3 gives "Qty: 3". A null
        // quantity formats as "Qty: null" and is hidden by the check below.
        holder.txtQuantity.setText(String.format(Locale.ENGLISH,"Qty: %d",a.getQuantity()));
        // The quantity is boxed, so the null test must come before the comparison with zero, which
        // also hides the field.
        if((a.getQuantity() == null) || (a.getQuantity() == 0))
            holder.txtQuantity.setVisibility(View.GONE);
        else
            holder.txtQuantity.setVisibility(View.VISIBLE);

        holder.txtGender.setText(a.getGender());
        // Gender and age follow the same rule: hidden with GONE when null or empty, shown
        // otherwise.
        if((a.getGender() == null) || (a.getGender().equals("")))
            holder.txtGender.setVisibility(View.GONE);
        else
            holder.txtGender.setVisibility(View.VISIBLE);

        holder.txtAge.setText(a.getAge());
        if((a.getAge() == null) || (a.getAge().equals("")))
            holder.txtAge.setVisibility(View.GONE);
        else
            holder.txtAge.setVisibility(View.VISIBLE);

        final String imagePath = Data.getImageFQUrl(a.getImageUrl());
        // An empty full URL cancels any pending load and clears the image so a reused row does not
        // show the previous animal's picture.
        if(!imagePath.equals("")) {

            Glide.with(holder.itemView.getContext())
                    .load(imagePath)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.circular_progress_indicator))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgLotAnimal);
        }
        else {
            Glide.with(holder.itemView.getContext()).clear(holder.imgLotAnimal);
            holder.imgLotAnimal.setImageDrawable(null);
        }

    }

}
