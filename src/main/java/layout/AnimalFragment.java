/*
 * Shows one animal's record from the Firebase Realtime Database node animal/<animalId>, in header
 * views, family tree widgets and a two-column grid of detail sections. onCreateView reads the
 * fragment arguments and registers a persistent value listener on that node. Each delivery builds
 * an Animal, may swap the pregnancy and mitochondrial DNA codes for descriptions read once from
 * tables under common/, and then calls bindAnimal. bindAnimal rebuilds animalDetailSections, which
 * the adapter holds, notifies the adapter and sets the grid's minimum height. When the host
 * implements OnAnimalInteractionListener, it receives gallery and video clicks, and the listener
 * is also passed to the adapter and family tree widgets.
 */
package layout;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Animal;
import cysarel.com.sgbauction.model.AnimalCard;
import cysarel.com.sgbauction.model.Calving;
import cysarel.com.sgbauction.model.Document;
import cysarel.com.sgbauction.model.Horn;
import cysarel.com.sgbauction.model.Measurement;
import cysarel.com.sgbauction.model.Photo;
import cysarel.com.sgbauction.model.Stripe;
import cysarel.com.sgbauction.ui.AnimalSectionRecyclerViewAdapter;
import cysarel.com.sgbauction.ui.FamilyTreeAnimal;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.uihelpers.AnimalDetailItem;
import cysarel.com.sgbauction.uihelpers.AnimalDetailSection;
import cysarel.com.sgbauction.uihelpers.BaseFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows the details of a single animal.
 * Use the {@link AnimalFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AnimalFragment extends BaseFragment {
    /**
     * Screen name reported to analytics in onViewCreated.
     */
    private static final String SCREEN_NAME = "ANIMAL_VIEW";

    /**
     * Kept in a field so the same instance can be removed when the view is recreated and in
     * onDestroy.
     */
    private ValueEventListener animalEventListener;

    /**
     * Database root, used both for the animal node and for the common lookup tables read in the
     * callbacks.
     */
    private DatabaseReference mAnimalReference;
    /**
     * Points at animal/<animalId>; non-null only once arguments have been read.
     */
    private Query animalQuery;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Inflated only once; later calls to onCreateView reuse this same hierarchy and the views
     * found in it.
     */
    private View rootView;

    /**
     * Read from the arguments and sent as the item id in analytics and listener callbacks.
     */
    private String animalId;
    private String breeder;
    /**
     * Reference date for the displayed age, built from the "auctionDate" argument in milliseconds.
     */
    private Date auctionDate;

    /**
     * Cleared and refilled from the animal on every bind.
     */
    private List<Photo> photos = new ArrayList<>();
    /**
     * Shared by reference with the section adapter, so it must only be changed in place.
     */
    private List<AnimalDetailSection> animalDetailSections = new ArrayList<>();

    /**
     * Set only when the host context implements the interface, and cleared on detach, so it is
     * null outside attachment.
     */
    private OnAnimalInteractionListener listener;

    private Animal animal;
    private RecyclerView detailsRecycler;


    /**
     * No arguments are set here; the caller must supply animalId, auctionDate and breeder,
     * otherwise onCreateView registers no database listener.
     */
    public static AnimalFragment newInstance() { return  new AnimalFragment(); }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because bindAnimal and onViewCreated both log through it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_animal, null);
        }

        // With no arguments the listener setup is skipped and the logo and grid below still use
        // whatever breeder and animalId hold.
        Bundle args = getArguments();
        if (args != null) {
            animalId = args.getString("animalId");
            // Bundle.getLong returns 0 for a missing key, which would give the epoch as the
            // reference date.
            auctionDate = new Date(args.getLong("auctionDate"));
            // A recreated view registers afresh, so the listener of the earlier view goes first.
            if(animalQuery != null)
                animalQuery.removeEventListener(animalEventListener);
            mAnimalReference = FirebaseDatabase.getInstance().getReference();
            // Path animal/<animalId>; animalId must be present, because child() rejects a null
            // path.
            animalQuery = mAnimalReference.child("animal").child(animalId);

            // A value listener fires once with the current data and again on every later change,
            // so bindAnimal can run many times.
            animalEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Load the animal and resolve the pregnancy and DNA descriptions before binding
                    final Animal animalData = new Animal(dataSnapshot);

                    // Four cases: both codes set, only the mitochondrial code, only the pregnancy
                    // code, or neither. When both are set the two single reads are chained, so
                    // bindAnimal runs once, after both descriptions are in.
                    if(!animalData.getMitocDna().equals("") && !animalData.getPregnant().equals("")){
                        // Reads common/pregnancy/state/<code>; for a code p the node
                        // common/pregnancy/state/p/Description replaces p.
                        mAnimalReference.child("common").child("pregnancy").child("state").child(animalData.getPregnant()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // With no entry for the code, the raw code is kept and shown as
                                // is.
                                if(dataSnapshot.getValue() != null){
                                    animalData.setPregnant(dataSnapshot.child("Description").getValue().toString());
                                }
                                // Runs inside the pregnancy callback so that bindAnimal sees both
                                // resolved values.
                                mAnimalReference.child("common").child("dna").child("mitoc").child(animalData.getMitocDna()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.getValue() != null){
                                            animalData.setMitocDna(dataSnapshot.child("Description").getValue().toString());
                                        }
                                        // Binds only after both lookups have returned.
                                        bindAnimal(animalData);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                    else if(!animalData.getMitocDna().equals("") ){
                        // Only the mitochondrial code needs resolving here.
                        mAnimalReference.child("common").child("dna").child("mitoc").child(animalData.getMitocDna()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null){
                                    animalData.setMitocDna(dataSnapshot.child("Description").getValue().toString());
                                }
                                bindAnimal(animalData);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                    else if(!animalData.getPregnant().equals("")){
                        // Only the pregnancy code needs resolving here.
                        mAnimalReference.child("common").child("pregnancy").child("state").child(animalData.getPregnant()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null){
                                    animalData.setPregnant(dataSnapshot.child("Description").getValue().toString());
                                }
                                bindAnimal(animalData);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                    else {
                        // Neither code is set, so the snapshot is bound without further reads.
                        bindAnimal(animalData);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Loading the animal failed, log a message
                    Log.w("loadAnimal", "loadAnimal:onCancelled", databaseError.toException());
                }
            };

            // Registered only after the previous listener has been removed, so one listener is
            // active at a time.
            animalQuery.addValueEventListener(animalEventListener);
            breeder = args.getString("breeder");
        }

        ImageView imgBreederLogo = rootView.findViewById(R.id.imgBreederLogo);
        // An empty logo path falls back to the app icon below.
        String logoUrl = Data.getBreeder(breeder).getLogoImagePath();
        if(logoUrl.length() > 0) {
            // Shows a progress placeholder while loading and rounds the corners by 10 pixels.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.circular_progress_indicator)
                    .transform(new RoundedCorners(10));

            Glide.with(rootView.getContext())
                    .load(logoUrl)
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgBreederLogo);
        }
        else {
            imgBreederLogo.setImageResource(R.drawable.app_icon);
        }

        detailsRecycler = rootView.findViewById(R.id.rvAnimalDetails);
        // The item count changes with each bind, but the minimum height is set by hand in
        // setRecyclerViewHeight.
        detailsRecycler.setHasFixedSize(true);

        // Two columns with vertical scrolling turned off, so all rows must fit inside the minimum
        // height that setRecyclerViewHeight computes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(container.getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        detailsRecycler.setLayoutManager(gridLayoutManager);

        // The adapter receives this same list object. bindAnimal clears and refills it in place,
        // never reassigns the field, and notifies the adapter, so it always shows the current sections.
        AnimalSectionRecyclerViewAdapter itemAdapter = new AnimalSectionRecyclerViewAdapter(animalDetailSections, listener, breeder, animalId);
        itemAdapter.setLayoutManager(gridLayoutManager);
        detailsRecycler.setAdapter(itemAdapter);

        return rootView;
    }

    /**
     * Depends on rootView and detailsRecycler from onCreateView, and rebuilds every view and
     * section each time the animal data arrives.
     */
    private void bindAnimal(final Animal animalData) {
        // Sets the toolbar title only when the host is MainActivity, because that cast is needed
        // to reach setToolbarTitle.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarTitle(animalData.getNameTag().toUpperCase());
        }

        // Logs a view_item event on every bind, so each database change to this animal logs
        // another view.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, animalId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, animalData.getNameTag());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ANIMAL");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        // Needed because bindAnimal repeats on every change; without it, sections would pile up
        // after each update.
        animalDetailSections.clear();

        TextView txtDescription = rootView.findViewById(R.id.txtAnimal_Description);
        TextView txtAnimalGender = rootView.findViewById(R.id.txtAnimal_Gender);
        TextView txtAnimalSpecies = rootView.findViewById(R.id.txtAnimal_Species);
        TextView txtAnimalSci = rootView.findViewById(R.id.txtAnimal_Sci);
        ImageView imgAnimal = rootView.findViewById(R.id.imgAnimal);
        TextView txtAnimalPregnant = rootView.findViewById(R.id.txtAnimal_Pregnant);
        TextView txtAnimalAge = rootView.findViewById(R.id.txtAnimal_Age);
        TextView txtAnimalMeasurementAge = rootView.findViewById(R.id.txtAnimal_MeasurementAge2);
        TextView txtAnimalHornLength = rootView.findViewById(R.id.txtAnimal_HornLength);
        TextView txtHornStatLabel = rootView.findViewById(R.id.lblAnimal_HornLength);

        Button btnGallery = rootView.findViewById(R.id.btnGallery);
        Button btnVideos = rootView.findViewById(R.id.btnVideos);

        LinearLayout animalStatHornLength = rootView.findViewById(R.id.animalStatHornLength);
        LinearLayout animalStatSCI = rootView.findViewById(R.id.animalStatSCI);
        LinearLayout animalStatMeasurementAge = rootView.findViewById(R.id.animalStatMeasurementAge);

        FamilyTreeAnimal damTree = rootView.findViewById(R.id.animal_familyTreeDam);
        FamilyTreeAnimal sireTree = rootView.findViewById(R.id.animal_familyTreeSire);
        LinearLayout layoutFamilyTree = rootView.findViewById(R.id.animal_layoutFamilyTree);

        TextView lblEstimatedAge = rootView.findViewById(R.id.lblAnimal_EstimatedAge);
        TextView lblDocuments = rootView.findViewById(R.id.lblAnimal_Documents);

        FamilyTreeAnimal inCalfTree = rootView.findViewById(R.id.animal_familyTreeInCalfTo);
        LinearLayout layoutInCalfTo = rootView.findViewById(R.id.animal_layoutInCalfTo);
        LinearLayout animalStatPregnancy = rootView.findViewById(R.id.animalStatPregnancy);

        String gender = animalData.getGender();
        // Hidden for males and for the values "No" and "false"; otherwise the resolved
        // description, or the raw code, is shown.
        if(gender.equals("Male") || animalData.getPregnant().equals("No") || animalData.getPregnant().equals("false")){
            animalStatPregnancy.setVisibility(View.GONE);
            txtAnimalPregnant.setText("");
        }
        else {
            animalStatPregnancy.setVisibility(View.VISIBLE);
            txtAnimalPregnant.setText(animalData.getPregnant());
        }
        txtAnimalGender.setText(gender);
        txtDescription.setText(animalData.getDescription());

        // Age is computed as of the auction date, not as of today.
        txtAnimalAge.setText(animalData.calculateAge(auctionDate));

        if (animalData.getIsEstimatedAge()) {
            lblEstimatedAge.setVisibility(View.VISIBLE);
        }
        else {
            lblEstimatedAge.setVisibility(View.GONE);
        }

        // For example, species "kudu" with classification "bull" shows "KUDU - BULL"; with no
        // classification it shows only "KUDU".
        String species = animalData.getSpecies().toUpperCase();
        if(animalData.getClassification().isEmpty()) {
            txtAnimalSpecies.setText(species);
        }
        else {
            txtAnimalSpecies.setText(String.format("%s - %s", species, animalData.getClassification().toUpperCase()));
        }

        // Hides all three measurement stats up front; the measurement block below shows each one
        // again when it has a value.
        if(animalData.getMeasurements().size() == 0){
            animalStatSCI.setVisibility(View.GONE);
            animalStatHornLength.setVisibility(View.GONE);
            animalStatMeasurementAge.setVisibility(View.GONE);
        }

        //check gallery and load photos
        photos.clear();
        // Copies the animal's photos into the fragment's own list after clearing it.
        photos.addAll(animalData.getPhotos());

        String imgPath = animalData.getDefaultImage();
        // Paths starting with "img" are treated as relative and get the base address prefixed; any
        // other non-empty path is loaded as given.
        if(!imgPath.equals("")) {
            if(imgPath.startsWith("img")) {
                imgPath = "https://cms.example/"+imgPath;
            }

            // getContext is null when the fragment is detached, which a late database callback can
            // hit; in that case no load is started.
            if(getContext() != null) {
                try {
                    Glide.with(getContext()).load(imgPath)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.circular_progress_indicator))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imgAnimal);
                }
                catch (Exception exception) {
                    Toast.makeText(getContext(), "Filed to load animal image.", Toast.LENGTH_LONG).show();
                }
            }
        }

        // Without an activity the metrics stay at zero, which sets the image height to 0.
        DisplayMetrics metrics = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        // The image takes 40% of the display height, floored; for example, 1920 pixels gives 768.
        double windowHeight = metrics.heightPixels * 0.40;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.floor(windowHeight));
        imgAnimal.setLayoutParams(layoutParams);

        // The click handler stores the animal in Data.currentAnimal before notifying the host, so
        // the gallery screen can read it.
        if (animalData.getPhotos().size() > 0) {
            btnGallery.setVisibility(View.VISIBLE);
            btnGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Data.currentAnimal = animalData;
                    listener.onAnimalImageSelected(animalId, breeder);
                }
            });
        }
        else {
            btnGallery.setVisibility(View.GONE);
        }

        // Same pattern as the gallery button: the shared animal is set first, then the host is
        // notified with the id.
        if (animalData.getVideos().size() > 0) {
            btnVideos.setVisibility(View.VISIBLE);

            btnVideos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Data.currentAnimal = animalData;
                    listener.onAnimalVideoSelected(animalId);
                }
            });
        }
        else {
            btnVideos.setVisibility(View.GONE);
        }

        //traits
        List<AnimalDetailItem> levels = new ArrayList<>();

        // Each row is added only when its value is present, and the ANIMAL DETAILS section is
        // added only when at least one row exists.
        if (!animalData.getMicrochip().isEmpty())
            levels.add(new AnimalDetailItem("MICROCHIP", animalData.getMicrochip()));

        // A parent is shown only when it has both a name tag and an id. INVISIBLE keeps its slot
        // in the layout, so the other parent keeps its position.
        if(animalData.getSire() != null && !animalData.getSire().getNameTag().isEmpty() && !animalData.getSire().getId().isEmpty()) {
            AnimalCard sire = animalData.getSire();
            sireTree.setTxtRelationship("SIRE");
            sireTree.setVisibility(View.VISIBLE);
            sireTree.setFamilyTree(sire, listener);
        }
        else {
            sireTree.setVisibility(View.INVISIBLE);
        }

        if(animalData.getDam() != null && !animalData.getDam().getNameTag().isEmpty() && !animalData.getDam().getId().isEmpty()) {
            AnimalCard dam = animalData.getDam();
            damTree.setTxtRelationship("DAM");
            damTree.setVisibility(View.VISIBLE);
            damTree.setFamilyTree(dam, listener);
        }
        else {
            damTree.setVisibility(View.INVISIBLE);
        }

        // The whole family tree block collapses only when neither parent could be shown.
        if(damTree.getVisibility() == View.INVISIBLE && sireTree.getVisibility() == View.INVISIBLE) {
            layoutFamilyTree.setVisibility(View.GONE);
        }
        else {
            layoutFamilyTree.setVisibility(View.VISIBLE);
        }

        if (animalData.getParentageDna() != null && !animalData.getParentageDna().isEmpty())
            levels.add(new AnimalDetailItem("PARENTAGE DNA", animalData.getParentageDna()));

        // A boolean flag, shown as "Yes" only when true.
        if (animalData.getIdDna())
            levels.add(new AnimalDetailItem("ID DNA", "Yes"));

        if (animalData.getNuclearDna() != null && !animalData.getNuclearDna().isEmpty())
            levels.add(new AnimalDetailItem("NUCLEAR DNA", animalData.getNuclearDna()));

        // Holds the description text when the common/dna/mitoc lookup found an entry, and the raw
        // code otherwise.
        if (animalData.getMitocDna() != null && !animalData.getMitocDna().isEmpty())
            levels.add(new AnimalDetailItem("MITOCHONDRIAL DNA", animalData.getMitocDna()));

        if(levels.size() > 0)
            animalDetailSections.add(new AnimalDetailSection("ANIMAL DETAILS", levels));

        //measurements
        List<AnimalDetailItem> entries;
        Measurement measurement;
        if(animalData.getMeasurements().size() > 0){
            // Only the latest measurement is shown; a null result skips the whole measurement
            // block.
            measurement = animalData.getLatestMeasurement();
            if (measurement != null) {
                entries = new ArrayList<>();

                //calculate measurement age
                String ageAtMeasurement = animalData.calculateAge(new Date(measurement.getMeasurementDate()));
                // Age at the measurement date, computed the same way as the main age.
                txtAnimalMeasurementAge.setText(ageAtMeasurement);
                animalStatMeasurementAge.setVisibility(View.VISIBLE);

                // Uses the default locale; the same pattern is used for the calving dates below.
                SimpleDateFormat simpleDate = new SimpleDateFormat(AppConstants.LONG_DATE_FORMAT);

                entries.add(new AnimalDetailItem("MEASUREMENT DATE", simpleDate.format(new Date(measurement.getMeasurementDate()))));
                if (measurement.getHorns().size() > 0) {
                    double spread = 0;
                    String label;

                    // Each horn adds one row per non-zero, non-null value, labelled by its
                    // upper-cased position. For example, position "left" with length 30 gives the
                    // row "LEFT LENGTH" showing 30.0" when the value is a Double. Tips are in cm
                    // and the rest are in inches.
                    for (Horn horn : measurement.getHorns()) {
                        if (horn.getLength() != null &&  horn.getLength() != 0 && horn.getLength() > spread) {
                            spread = horn.getLength();
                        }

                        label = horn.getPosition().toUpperCase();
                        if (horn.getLength() != null &&  horn.getLength() != 0)
                            entries.add(new AnimalDetailItem(label + " LENGTH", horn.getLength().toString() + "\""));

                        if (horn.getRings() != null && horn.getRings() != 0)
                            entries.add(new AnimalDetailItem(label + " RINGS", horn.getRings().toString()));

                        if (horn.getBoss() != null &&  horn.getBoss() != 0)
                            entries.add(new AnimalDetailItem(label + " BOSS", horn.getBoss().toString() + "\""));

                        if (horn.getBase() != null &&  horn.getBase() != 0)
                            entries.add(new AnimalDetailItem(label + " BASE", horn.getBase().toString() + "\""));

                        if (horn.getTips() != null &&  horn.getTips() != 0)
                            entries.add(new AnimalDetailItem(label + " TIPS", horn.getTips().toString() + "cm"));

                        if (horn.getCircumferance() != null &&  horn.getCircumferance() != 0)
                            entries.add(new AnimalDetailItem(label + " CIRCUMFERANCE", horn.getCircumferance().toString() + "\""));

                        if (horn.getFirstTen() != null &&  horn.getFirstTen() != 0)
                            entries.add(new AnimalDetailItem(label + " FIRST TEN RINGS", horn.getFirstTen().toString() + "\""));
                    }

                    //get horn statistics and add labels
                    AbstractMap.SimpleEntry<String, Double> hornStat = animalData.getHornStatistic();
                    // Shows the statistic to three decimals with its own label, for example 45.5
                    // becomes 45.500"; a value of zero or less hides the stat.
                    if (hornStat.getValue() > 0) {
                        txtAnimalHornLength.setText(String.format(Locale.ENGLISH, "%.3f\"", hornStat.getValue()));
                        txtHornStatLabel.setText(hornStat.getKey());
                        animalStatHornLength.setVisibility(View.VISIBLE);
                    } else {
                        animalStatHornLength.setVisibility(View.GONE);
                    }
                }

                // As with the horn values, null and zero are both treated as not measured and are
                // skipped.
                if (measurement.getSpread() != null &&   measurement.getSpread() != 0)
                    entries.add(new AnimalDetailItem("SPREAD", measurement.getSpread().toString() + "\""));

                if (measurement.getTipToTip() != null &&   measurement.getTipToTip() != 0)
                    entries.add(new AnimalDetailItem("TIP-TO-TIP", measurement.getTipToTip().toString() + "\""));

                if (measurement.getWeight() != null &&   measurement.getWeight() != 0)
                    entries.add(new AnimalDetailItem("WEIGHT", measurement.getWeight().toString() + "kg"));

                if (measurement.getScrotumCircumference() != null &&   measurement.getScrotumCircumference() != 0)
                    entries.add(new AnimalDetailItem("SCROTUM CIRCUMFERENCE", measurement.getScrotumCircumference().toString() + "cm"));

                // Stripe rows with a null value are skipped, and each label is the upper-cased
                // position plus " STRIPES".
                if (measurement.getStripes().size() > 0) {
                    for (Stripe stripe : measurement.getStripes()) {
                        if (stripe.getValue() != null)
                            entries.add(new AnimalDetailItem(stripe.getPosition().toUpperCase() + " STRIPES", stripe.getValue().toString()));
                    }
                }

                // The MEASUREMENTS section is added only when at least the date row exists, which
                // always holds by this point.
                if(entries.size() > 0)
                    animalDetailSections.add(new AnimalDetailSection("MEASUREMENTS", entries));

                // The SCI value feeds the header stat; zero hides that stat.
                if (measurement.getSci() != 0) {
                    txtAnimalSci.setText(measurement.getSci().toString());
                    animalStatSCI.setVisibility(View.VISIBLE);
                    entries.add(new AnimalDetailItem("SCI", measurement.getSci().toString()));
                }
                else {
                    animalStatSCI.setVisibility(View.GONE);
                }

            }
        }

        //pregnancy
        if(animalData.getGender().equals("Female") && !animalData.getPregnant().isEmpty()) {
            // This block runs only for females with a non-empty pregnancy value. A value of "No"
            // or "false" gives no PREGNANT row, but a TERM row can still appear.
            entries = new ArrayList<>();

            if(!animalData.getPregnant().equals("No") && !animalData.getPregnant().equals("false"))
                entries.add(new AnimalDetailItem("PREGNANT", animalData.getPregnant()));

            if(!animalData.getPregnancyTerm().isEmpty())
                entries.add(new AnimalDetailItem("TERM", animalData.getPregnancyTerm()));

            //inCalfTo
            if(animalData.getInCalfTo() != null && !animalData.getInCalfTo().getNameTag().isEmpty() && !animalData.getInCalfTo().getId().isEmpty()) {

                // The in-calf-to animal is shown only when it has both a name tag and an id,
                // matching the rule for the parents.
                AnimalCard inCalfTo = animalData.getInCalfTo();
                inCalfTree.setTxtRelationship("IN CALF TO");
                layoutInCalfTo.setVisibility(View.VISIBLE);
                inCalfTree.setFamilyTree(inCalfTo, listener);
            }
            else {
                layoutInCalfTo.setVisibility(View.GONE);
            }

            // The PREGNANCY section is added only when a PREGNANT or TERM row exists.
            if(entries.size() > 0)
                animalDetailSections.add(new AnimalDetailSection("PREGNANCY", entries));

            //intercalving
            if(animalData.getIntercalving().size() > 0) {
                // One row per calving, labelled with its formatted date and showing the calf's
                // gender; this section is added even when the PREGNANCY section is not.
                entries = new ArrayList<>();
                for (Calving calving : animalData.getIntercalving()) {
                    Date calfDate = new Date(calving.getCalfDate());
                    entries.add(new AnimalDetailItem(new SimpleDateFormat(
                            AppConstants.LONG_DATE_FORMAT, Locale.getDefault()).format(calfDate), calving.getCalfGender()));
                }

                animalDetailSections.add(new AnimalDetailSection("INTERCALVING", entries));
            }
        }
        else {
            // Males and animals with no pregnancy value never show the in-calf-to tree.
            layoutInCalfTo.setVisibility(View.GONE);
        }

        if (animalData.getDocuments().size() > 0) {
            lblDocuments.setVisibility(View.VISIBLE);

            String docName;

            entries = new ArrayList<>();
            // Each document row has an empty label, shows the title, and carries the document URL
            // in its tag.
            for (Document doc : animalData.getDocuments()) {
                docName = doc.getTitle();

                AnimalDetailItem item = new AnimalDetailItem("", docName);
                item.setTag(doc.getOriginalUrl());
                entries.add(item);
            }

            animalDetailSections.add(new AnimalDetailSection("DOCUMENTS", entries));
        }
        else {
            // INVISIBLE rather than GONE, so the label keeps its space.
            lblDocuments.setVisibility(View.INVISIBLE);
        }

        // The list was changed in place, so the adapter must be told before the height is
        // recomputed from the new sections.
        detailsRecycler.getAdapter().notifyDataSetChanged();
        setRecyclerViewHeight();
    }

    /**
     * Sets the minimum height of the RecyclerView from the number of detail rows
     * (two items per row) and section titles, so that all items are laid out.
     */
    private void setRecyclerViewHeight() {
        try {
            // Example: two sections with 5 and 2 items give ceil(2.5) + ceil(1.0) = 4 rows and 2
            // titles. At 480 dpi, the item height is 480/160 × 55 = 165 px and the title height is
            // 150 px, so the minimum height is 4×165 + 2×150 = 960 px.
            double numOfRows = 0;
            int numOfSections = 0;

            for(AnimalDetailSection detailSection : animalDetailSections) {
                ++numOfSections;
                double sectionRows = detailSection.getDetails().size() / 2.0d;
                numOfRows += Math.ceil(sectionRows);
            }

            // Converts 55 dp per row and 50 dp per title into pixels using the density ratio to
            // the 160 dpi baseline.
            int itemHeight = (int) (this.getResources().getDisplayMetrics().densityDpi / 160.0 * 55.0);
            int sectionTitleHeight = (int) (this.getResources().getDisplayMetrics().densityDpi / 160.0 * 50.0);

            int recyclerHeight = (int) ((itemHeight * numOfRows) + (sectionTitleHeight * numOfSections));
            detailsRecycler.setMinimumHeight(recyclerHeight);
        }
        catch (Exception error) {
            // Any error is logged and shown as a toast when a context exists, and the minimum
            // height is left as it was.
            Log.e("SCREEN_NAME", error.getLocalizedMessage());
            if(getContext() != null)
                Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports this fragment to analytics as the current screen once its view exists.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null /* class override */);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null.
        if (context instanceof OnAnimalInteractionListener) {
            listener = (OnAnimalInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached host.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener of the latest view stays registered until the fragment itself is
        // destroyed.
        if(animalQuery != null)
            animalQuery.removeEventListener(animalEventListener);
    }

    /**
     * Implemented by the host activity. The gallery button calls onAnimalImageSelected and the
     * videos button calls onAnimalVideoSelected; the listener is also passed to the adapter and
     * the family tree widgets.
     */
    public interface OnAnimalInteractionListener {
        void onAnimalImageSelected(String animalId, String breeder);
        void onAnimalVideoSelected(String animalId);
        void onRelatedAnimalSelected(String animalId, String breeder);
        void onDocumentSelected(String docName, String docUrl);
    }
}
