/*
 * Shows the videos of Data.currentAnimal as a two-column grid of YouTube thumbnails. A tap logs a
 * Firebase select-content event, then hands the video's YouTube id and a page URL to the host
 * through OnVideoItemInteractionListener. The adapter and view holder are inner classes, so click
 * handlers can reach the fragment's mFirebaseAnalytics. onAttach runs before onCreateView, so the
 * listener passed to the adapter is already known; if the host does not implement the interface,
 * taps do nothing.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Video;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.uihelpers.CellSpacingItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class VideoGalleryFragment extends Fragment {

    private List<Video> videoList;
    private String animalId;
    private RecyclerView rcvVideos;
    private OnVideoItemInteractionListener listener;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String SCREEN_NAME = "VIDEO_GALLERY";

    public VideoGalleryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read from the shared Data.currentAnimal on every view creation, so it must be set before
        // this fragment is shown.
        videoList = Data.currentAnimal.getVideos();
        animalId = Data.currentAnimal.getId();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarTitle(Data.currentAnimal.getNameTag().toUpperCase() + " Videos");
        }

        View rootView = inflater.inflate(R.layout.fragment_video_gallery, container, false);

        rcvVideos = rootView.findViewById(R.id.rcvVideos);
        rcvVideos.setHasFixedSize(true);
        // The adapter keeps its own copy of the listener taken at this moment. Clearing the
        // fragment's field in onDetach does not reach it.
        VideoRecyclerViewAdapter videoRecyclerViewAdapter = new VideoRecyclerViewAdapter(videoList, animalId, listener, getActivity());
        rcvVideos.setAdapter(videoRecyclerViewAdapter);

        // Two columns per row; the decoration below adds spacing between cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        rcvVideos.setLayoutManager(gridLayoutManager);
        CellSpacingItemDecoration cellSpacingItemDecoration = new CellSpacingItemDecoration(16);
        rcvVideos.addItemDecoration(cellSpacingItemDecoration);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVideoItemInteractionListener) {
            listener = (OnVideoItemInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    public interface OnVideoItemInteractionListener {

        void onVideoSelected(String videoId, String videoUrl);
    }

    /**
     * The field named itemView hides the base class's itemView. It points to the child
     * LinearLayout found by id, which is the view the adapter sizes and makes clickable.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView txtVideoName;
        private ImageView imgThumbnail;
        private LinearLayout itemView;

        public VideoViewHolder(View itemView) {

            super(itemView);
            txtVideoName = (TextView) itemView.findViewById(R.id.video_item_title);
            imgThumbnail = (ImageView)itemView.findViewById(R.id.video_item_thumbnail);
            this.itemView = (LinearLayout) itemView.findViewById(R.id.itemview);

        }
    }

    public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        private List<Video> videos;
        private Activity context;
        private OnVideoItemInteractionListener listener;
        private String videoAnimalId;

        /**
         * The Activity is used as the Glide context for thumbnail loads.
         */
        public VideoRecyclerViewAdapter(List<Video> videos, String animalId, OnVideoItemInteractionListener listener, Activity context) {

            this.videos = videos;
            this.context = context;
            this.listener = listener;
            this.videoAnimalId = animalId;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
            return new VideoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {

            //and here we specify our viewholder items data
            final Video video = videos.get(position);

            holder.txtVideoName.setText(video.getTitle());

            // Glide
            String gURL = "https://img.youtube.com/vi/" + video.getYouTubeId() + "/mqdefault.jpg";


            Glide.with(context)
                    .load(gURL)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.circular_progress_indicator))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(holder.imgThumbnail);

            // Every cell gets full width and a fixed height of 300 pixels, replacing the inner
            // layout's own parameters.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 300);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without a listener the tap is ignored and nothing is logged.
                    if (null != listener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        // Log content select
                        Bundle contentBundle = new Bundle();
                        contentBundle.putString(FirebaseAnalytics.Param.ITEM_ID, videoAnimalId);
                        contentBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, video.getOriginalUrl());
                        contentBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ANIMAL_VIDEO");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, contentBundle);
                        // The second argument prefixes the stored original URL with the YouTube
                        // site root, so that value must hold the part after the root.
                        listener.onVideoSelected(video.getYouTubeId(), "https://www.youtube.com/" + video.getOriginalUrl());
                    }
                }
            });

        }

        /**
         * Delegates to the base implementation, so no stable ids are provided.
         */
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {

            //returns the number of elements the RecyclerView will display
            return videos.size();
        }

        @Override
        public void onViewRecycled(VideoViewHolder holder) {
            super.onViewRecycled(holder);
        }
    }
}
