/*
 * Shows one animal as a vertical family-tree card: it inflates family_tree_animal into itself,
 * then setFamilyTree subscribes to that animal's node in the Firebase Realtime Database and
 * redraws the card on every update. Each update fills the photo, the dam and sire rows, and click
 * handlers that pass an animal id and breeder to the stored interaction listener. The query and
 * its listener are kept as fields, so only one subscription is active per card, and
 * onDetachedFromWindow drops both. View lookups happen only outside the layout editor, so
 * setFamilyTree needs a real runtime.
 */
package cysarel.com.sgbauction.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Animal;
import cysarel.com.sgbauction.model.AnimalCard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import layout.AnimalFragment;

public class FamilyTreeAnimal extends LinearLayout {

    private TextView txtRelationship;
    private TextView txtNameTag;
    private ImageView imgAnimal;
    private LinearLayout layoutDam;
    private TextView txtDamNameTag;
    private LinearLayout layoutSire;
    private TextView txtSireNameTag;
    /**
     * Root reference of the default database, set in the constructor; setFamilyTree builds its
     * per-animal query from it.
     */
    private DatabaseReference firebaseAnimalReference;
    /**
     * The query and listener from the latest setFamilyTree call, kept so the next call or a detach
     * can remove exactly that listener.
     */
    private Query animalQuery;
    private ValueEventListener animalEventListener;
    /**
     * Square params computed by the latest setFamilyTree, reapplied by updates that have an image
     * after an imageless update shrank the photo to height 0.
     */
    private LayoutParams imageParams;
    /**
     * Replaced only by a non-null argument, so a later null keeps the earlier listener; set to
     * null on detach, which turns every click handler into a no-op.
     */
    private AnimalFragment.OnAnimalInteractionListener listener;
    private String breeder;

    public FamilyTreeAnimal(Context context) {
        this(context,null);
    }

    public FamilyTreeAnimal(Context context, AttributeSet attrs) {

        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.family_tree_animal,this,true);

        // In the layout editor no child views are looked up and no database reference is made, so
        // these fields stay null there.
        if(!isInEditMode()) {

            txtRelationship = (TextView)findViewById(R.id.familyTree_relationship);
            txtNameTag = (TextView)findViewById(R.id.familyTree_name);
            imgAnimal = (ImageView)findViewById(R.id.familyTree_image);
            layoutDam = (LinearLayout)findViewById(R.id.familyTree_dam);
            txtDamNameTag = (TextView)findViewById(R.id.familyTree_damName);
            layoutSire = (LinearLayout)findViewById(R.id.familyTree_sire);
            txtSireNameTag = (TextView)findViewById(R.id.familyTree_sireName);

            firebaseAnimalReference = FirebaseDatabase.getInstance().getReference();
        }
    }

    /**
     * Starts a live listener on animal/<id>, in place of the one an earlier call started. Each data
     * change rebuilds the image, the parent rows and the click handlers.
     */
    public void setFamilyTree(AnimalCard animalCard, AnimalFragment.OnAnimalInteractionListener interactionListener) {

        txtNameTag.setText(animalCard.getNameTag());

        if(interactionListener != null) {
            listener = interactionListener;
        }

        // animalQuery is null before the first call. After that, the old listener must go, or the
        // card would keep redrawing from the previously shown animal.
        if(animalQuery != null)
            animalQuery.removeEventListener(animalEventListener);

        animalQuery = firebaseAnimalReference.child("animal")
                .child(animalCard.getId());

        animalEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // a is final so the click handlers created below can still read this snapshot's
                // data after onDataChange returns.
                final Animal a = new Animal(dataSnapshot);

                boolean isDamValid = false;
                // A parent counts as valid only with a non-null reference, a non-empty name tag
                // and a non-empty id. Validity decides visibility below, while the name text and
                // click handler need only a non-empty name tag.
                if((a.getDam() != null) && (!(a.getDam().getNameTag().isEmpty())) && (!(a.getDam().getId().isEmpty()))) isDamValid = true;

                boolean isSireValid = false;
                if((a.getSire() != null) && (!(a.getSire().getNameTag().isEmpty())) && (!(a.getSire().getId().isEmpty()))) isSireValid = true;


                if(!a.getDefaultImage().isEmpty()) {

                    // Restores the square size, should an earlier update have collapsed the image.
                    imgAnimal.setLayoutParams(imageParams);
                    Glide.with(getContext())
                            .load(a.getDefaultImage())
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.circular_progress_indicator))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imgAnimal);
                }
                else {

                    // Without a default image the photo gets height 0, so it takes no room while
                    // the name and parent rows stay in place.
                    LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    imgAnimal.setLayoutParams(params);
                }

                if((a.getDam() != null) && (!(a.getDam().getNameTag().isEmpty()))) {

                    txtDamNameTag.setText(a.getDam().getNameTag());

                    // The click passes the dam's id together with this child animal's breeder, not
                    // a breeder read from the dam.
                    layoutDam.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(listener != null)
                                listener.onRelatedAnimalSelected(a.getDam().getId(),a.getBreeder());
                        }
                    });
                }

                if((a.getSire() != null) && (!(a.getSire().getNameTag().isEmpty()))) {

                    txtSireNameTag.setText(a.getSire().getNameTag());

                    layoutSire.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(listener != null)
                                listener.onRelatedAnimalSelected(a.getSire().getId(),a.getBreeder());
                        }
                    });
                }

                // With neither parent valid, both rows go INVISIBLE and keep their space. With
                // only one missing, just that row goes GONE so the other takes the room. A valid
                // parent's row is shown again, should an earlier update have hidden it.
                layoutDam.setVisibility(VISIBLE);
                layoutSire.setVisibility(VISIBLE);
                if((!isDamValid) && (!isSireValid)) {
                    layoutDam.setVisibility(INVISIBLE);
                    layoutSire.setVisibility(INVISIBLE);
                }
                else if(!isDamValid)
                    layoutDam.setVisibility(GONE);
                else if(!isSireValid)
                    layoutSire.setVisibility(GONE);


                // Clicking the card itself reports this animal's own id, so the same callback
                // serves the animal and both parents.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(listener != null)
                            listener.onRelatedAnimalSelected(a.getId(),a.getBreeder());
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Firebase calls onDataChange once with the current data after registration and again on
        // every change under animal/<id>.
        animalQuery.addValueEventListener(animalEventListener);

        // The image is sized from the card's current width. A 400-pixel card gives a 368 by 368
        // image, and the 16-pixel margins on both sides bring it back to 400. getWidth() is 0
        // before layout, so this call needs a laid-out card.
        LayoutParams params = new LayoutParams(getWidth() - 32, getWidth() - 32);
        params.setMargins(16,16,16,16);
        imgAnimal.setLayoutParams(params);
        imageParams = params;

    }

    public void setTxtRelationship(String relationshipTag) {

        txtRelationship.setText(relationshipTag);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing the listener makes any click still delivered a no-op, and removing the database
        // listener stops updates from reaching a detached view.
        listener = null;

        if(animalQuery != null)
            animalQuery.removeEventListener(animalEventListener);
    }
}
