/*
 * Shows a single image, full-screen in the fragment, downloaded from a URL passed in the arguments
 * under "imageUrl". onCreate reads that argument before onCreateView runs, so the URL is known
 * when the view is built. onCreateView inflates the layout and shows the progress bar. It then
 * starts a Glide request with centre-crop, a placeholder, high priority and a cross-fade, and
 * hides the progress bar once the drawable is ready. When no URL was supplied, no request is made.
 */
package layout.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.ui.UserActivity;
import cysarel.com.sgbauction.uihelpers.BaseFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class ImageViewFragment extends BaseFragment{

    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private String mImageUrl;


    /**
     * Sets no arguments, so an instance made here loads nothing unless arguments with "imageUrl"
     * are added before onCreate runs.
     */
    public static ImageViewFragment newInstance() {
        return new ImageViewFragment();
    }



    public ImageViewFragment()
    {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The title is only set when the host is UserActivity; any other host keeps its own
        // toolbar title.
        if (getActivity() instanceof UserActivity)
        {
            UserActivity userActivity = (UserActivity) getActivity();
            userActivity.setToolbarTitle("DocumentView");
        }

        View view = inflater.inflate(R.layout.fragment_image_view, container,false);

        mImageView = view.findViewById(R.id.imgImageView);
        mProgressBar = view.findViewById(R.id.imgImageView_progress);
        mProgressBar.setVisibility(View.VISIBLE);
        // mImageUrl is null when there were no arguments or the key was absent; in that case the
        // request is skipped.
        if(mImageUrl != null)
        {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.circular_progress_indicator)
                    .priority(Priority.HIGH);

           Glide.with(getContext()).load(mImageUrl). listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its own failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    // Returning false lets Glide still put the drawable into the ImageView with
                    // the cross-fade; this listener only hides the progress bar.
                    return false;
                }
            } ).apply(options).transition(DrawableTransitionOptions.withCrossFade()). into(mImageView);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read here rather than in onCreateView because onCreate always runs first, so the field
        // is ready when the view is built.
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            mImageUrl = bundle.getString("imageUrl");
        }
    }
}
