/*
 * Shows a swipeable photo carousel for an animal, together with its breeder logo, species and
 * classification. The "animalId", "breeder" and "species" arguments choose the source: an empty
 * animalId takes photos from Data.currentLotAnimal, and any other value takes them from
 * Data.currentAnimal. The chosen list is sorted by Photo.orderIndexComparator, and its size
 * becomes the carousel's page count. A ViewListener builds each page on request: it loads the
 * image with Glide, fills the caption and the "n of total" counter, and logs a Firebase
 * select-content event. Without arguments no listener or page count is set, so the carousel and
 * the texts stay empty.
 */
package layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Photo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.Collections;
import java.util.List;

public class ImageGalleryFragment extends Fragment {

    private List<Photo> photoList;
    private String animalId;
    private String breeder;
    private String species;
    private CarouselView carouselView;
    private TextView txtSpecies;
    private TextView txtClassification;
    private ImageView imgBreederLogo;
    private ViewListener viewListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Screen name reported to Firebase Analytics each time the view is created.
     */
    private static final String SCREEN_NAME = "IMAGE_GALLERY";

    public ImageGalleryFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_image_gallery, container, false);

        txtSpecies = rootView.findViewById(R.id.txtGallery_Species);
        // Cleared up front so the labels stay blank when no arguments arrive.
        txtSpecies.setText("");
        txtClassification = rootView.findViewById(R.id.txtGallery_Classification);
        txtClassification.setText("");
        imgBreederLogo = rootView.findViewById(R.id.imgGallery_BreederLogo);

        // The listener reads photoList and animalId only when the carousel asks for a page, and
        // that happens after both are assigned further down.
        viewListener = new ViewListener() {

            @Override
            public View setViewForPosition(int position) {

                // Inflated without a parent; the built page is returned to the carousel.
                View img = inflater.inflate(R.layout.image_gallery_view, null);
                Photo photo = photoList.get(position);

                TextView txtImageCaption = (TextView)img.findViewById(R.id.txtGallery_ImageCaption);
                TextView txtAnimalName = (TextView)img.findViewById(R.id.txtGallery_AnimalName);
                TextView txtPhotoCount = (TextView)img.findViewById(R.id.txtGallery_PhotoCount);
                PhotoView imgGalleryImage = (PhotoView)img.findViewById(R.id.imgGallery_Image);

                txtPhotoCount.setText("");
                txtImageCaption.setText("");

                String url = photo.getImageUrl();
                imgGalleryImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // An empty URL skips loading entirely, leaving the page without an image.
                if (!url.equals("")) {
                    // relative image paths are served from the CMS host
                    String exUrl = url.startsWith("img") ? "https://gallery-cms.example/" + url : url;
                    Glide.with(getContext())
                            .load(exUrl)
                            .apply(new RequestOptions().placeholder(R.drawable.circular_progress_indicator))
                            .transition(new DrawableTransitionOptions().crossFade())
                            .into(imgGalleryImage);
                }

                // An empty animalId marks lot-animal mode. The name label then shows NON-SPECIFIC
                // instead of reading Data.currentAnimal.
                if (animalId.equals(""))
                    txtAnimalName.setText("NON-SPECIFIC");
                else {
                    txtAnimalName.setText(Data.currentAnimal.getNameTag());
                }

                // A title of "untitled" leaves the caption blank, since it was cleared above.
                if (!photo.getTitle().equals("untitled"))
                    txtImageCaption.setText(photo.getTitle());

                // Position is zero-based, so position 0 of 5 photos shows "1 of 5".
                txtPhotoCount.setText(String.format("%d", position + 1) + " of " + String.format("%d", photoList.size()));

                // Log content select
                Bundle contentBundle = new Bundle();
                // Logged each time this method builds a page. In lot-animal mode the item id is
                // NON-SPECIFIC, and the raw image path is the item name.
                contentBundle.putString(FirebaseAnalytics.Param.ITEM_ID, animalId.equals("") ? "NON-SPECIFIC" : animalId);
                contentBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, photo.getImageUrl());
                contentBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ANIMAL_PHOTO");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, contentBundle);

                return img;
            }
        };

        carouselView = rootView.findViewById(R.id.imageCarouselView);

        Bundle arguments = getArguments();
        if (arguments != null) {
            animalId = arguments.getString("animalId");
            breeder = arguments.getString("breeder");
            species = arguments.getString("species");

            // set Breeder Logo
            String logoPath = Data.getBreeder(breeder).getLogoImagePath();
            // An empty logo path falls back to the app icon.
            if (logoPath.length() > 0) {
                Glide.with(rootView.getContext())
                        .load(logoPath)
                        .apply(new RequestOptions().placeholder(R.drawable.circular_progress_indicator))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(imgBreederLogo);
            }
            else {
                imgBreederLogo.setImageResource(R.drawable.app_icon);
            }

            // Both branches differ only in the photo source and in where the species text comes
            // from. Lot-animal mode uses the "species" argument, and animal mode uses
            // Data.currentAnimal's species.
            if (animalId.equals("")) {
                this.photoList = Data.currentLotAnimal.getImages();
                // Sorting happens before the page count is set, so page positions follow the order
                // index.
                Collections.sort(photoList, Photo.orderIndexComparator);
                carouselView.setViewListener(viewListener);
                carouselView.setPageCount(photoList.size());
                // Transparent fill and stroke with zero width make the page indicator invisible.
                carouselView.setFillColor(ContextCompat.getColor(rootView.getContext(), R.color.transparent));
                carouselView.setStrokeColor(ContextCompat.getColor(rootView.getContext(), R.color.transparent));
                carouselView.setStrokeWidth(0);
                txtSpecies.setText(species.toUpperCase());
                txtClassification.setText(Data.currentLotAnimal.getClassification().toUpperCase());
            }
            else {
                this.photoList = Data.currentAnimal.getPhotos();
                Collections.sort(photoList, Photo.orderIndexComparator);
                carouselView.setViewListener(viewListener);
                carouselView.setPageCount(photoList.size());
                carouselView.setFillColor(ContextCompat.getColor(rootView.getContext(), R.color.transparent));
                carouselView.setStrokeColor(ContextCompat.getColor(rootView.getContext(), R.color.transparent));
                carouselView.setStrokeWidth(0);
                txtSpecies.setText(Data.currentAnimal.getSpecies().toUpperCase());
                txtClassification.setText(Data.currentAnimal.getClassification().toUpperCase());
            }

        }

        return rootView;
    }

}
