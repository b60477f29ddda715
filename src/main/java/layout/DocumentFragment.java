/*
 * Downloads a PDF from Firebase Storage, named by the "originalUrl" argument, into a temporary
 * file and renders it in a PDFView, hiding the progress bar once the pages have loaded. onCreate
 * reads the arguments and prepares Storage and Analytics, which onCreateView depends on.
 * onCreateView starts a fresh download each time the view is built, reusing one temp file that
 * onDestroy deletes. A completed download and the Share menu action are each logged as analytics
 * events, and Share opens the URL in an external viewer.
 */
package layout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.R;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DocumentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DocumentFragment extends Fragment {

    private static final String SCREEN_NAME = "ANIMAL_DOCUMENT_VIEW";

    /**
     * Used both to resolve the storage reference and as the data of the share intent; it stays
     * null when the fragment has no arguments.
     */
    private String mDocumentUrl;
    /**
     * Sent only as the item id of the download analytics event.
     */
    private String mAnimalId;
    private PDFView mPDFViewer;
    private ProgressBar mProgressBar;

    // Firebase
    private FirebaseStorage mFirebaseStorage;
    /**
     * Created on the first view build and reused afterwards, so a rebuilt view downloads into the
     * same file again.
     */
    private File mTempFile;
    private FirebaseAnalytics mFirebaseAnalytics;

    public DocumentFragment() {
        // Required empty public constructor
    }

    public static DocumentFragment newInstance() {
        return new DocumentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get document to display
        Bundle args = getArguments();
        if (args != null) {
            mDocumentUrl = args.getString("originalUrl");
            mAnimalId = args.getString("animalId");
        }

        // Prepare Firebase components
        mFirebaseStorage = FirebaseStorage.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The screen is recorded once per fragment creation, not on each view rebuild.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null);

        // Required so that onCreateOptionsMenu is called to add the share item.
        setHasOptionsMenu(true);
    }

    /**
     * Deletes the downloaded copy when the fragment is destroyed; the reference is null when no
     * temp file was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Delete any temp file created
        if (mTempFile != null)
            mTempFile.delete();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_document, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_document, container, false);
        mProgressBar = rootView.findViewById(R.id.Document_progressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        mPDFViewer = rootView.findViewById(R.id.Document_PDFView);

        // Reach out to Firebase for file
        StorageReference documentRef = mFirebaseStorage.getReferenceFromUrl(mDocumentUrl);
        // Download document to a temp file
        try {
            // The temp file is created only once per fragment instance, so repeated view builds
            // overwrite the same file.
            if (mTempFile == null)
                mTempFile = File.createTempFile("animaldoc", "pdf");
            // Both listeners run once the download task finishes; only the success path renders
            // the document.
            documentRef.getFile(mTempFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Record download
                            Bundle animalDownload = new Bundle();
                            // Logged as a select-content event, with the animal id as item id and
                            // the document URL as item name.
                            animalDownload.putString(FirebaseAnalytics.Param.ITEM_ID, mAnimalId);
                            animalDownload.putString(FirebaseAnalytics.Param.ITEM_NAME, mDocumentUrl);
                            animalDownload.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ANIMAL_DOCUMENT");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, animalDownload);

                            // Renders the downloaded file with vertical swiping, double-tap zoom,
                            // the first page shown first and antialiasing on. The other listeners
                            // and options are explicitly null or off.
                            mPDFViewer.fromFile(mTempFile)
                                    .enableSwipe(true)
                                    .swipeHorizontal(false)
                                    .enableDoubletap(true)
                                    .defaultPage(0)
                                    .onDraw(null)
                                    .onLoad(new OnLoadCompleteListener() {
                                        @Override
                                        public void loadComplete(int nbPages) {
                                            // This is the only place that hides the progress bar
                                            // after a download has started.
                                            mProgressBar.setVisibility(View.GONE);
                                            Log.i("INFO:", "Doc loaded");
                                        }
                                    })
                                    .onPageChange(null)
                                    .onPageScroll(null)
                                    .onError(null)
                                    .onRender(null)
                                    .enableAnnotationRendering(false)
                                    .password(null)
                                    .scrollHandle(null)
                                    .enableAntialiasing(true)
                                    .load();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // A failed download only shows the exception message as a short toast.
                            Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        catch(Exception ex) {
            // Catches errors raised while creating the temp file or starting the download; it logs
            // them, hides the progress bar and shows the message.
            Log.e("FileError", "Document download failed", ex);
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the share item is handled here; every other item goes to the default handling.
        switch(item.getItemId()) {
            case R.id.Document_menuShare:
                // Share document analytics
                Bundle animalDocumentShare = new Bundle();
                animalDocumentShare.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ANIMAL_DOCUMENT");
                // Unlike the download event, the share event uses the document URL as its item id.
                animalDocumentShare.putString(FirebaseAnalytics.Param.ITEM_ID, mDocumentUrl);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, animalDocumentShare);

                // Open document URL externally
                Intent streamURL = new Intent(Intent.ACTION_VIEW);
                streamURL.setData(Uri.parse(mDocumentUrl));
                startActivity(streamURL);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
