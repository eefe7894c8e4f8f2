/*
 * Shows one image at full size in a zoomable PhotoView, loaded by Glide. The constructor stores
 * the URL in the arguments bundle, and onCreate reads it back, so a fragment rebuilt by the system
 * still loads the same image. onCreateView then reads the screen width, sizes the progress bar
 * from it, binds the views and starts the load. These steps run in that order because each one
 * uses fields set by the step before.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.velvirix.gadhadataluka.R;
import com.bumptech.glide.Glide;

public class ImageVideoFragment extends Fragment {
    private PhotoView photoView;

    private ProgressBar progressBar;
    private View overlayView;

    private int screenWidth;
    private int progressSize;

    /**
     * Used as the fallback in onCreate when the arguments lack image_url.
     */
    private String imageUrl = "";
    private Context context;

    public ImageVideoFragment() {}

    @SuppressLint("ValidFragment")
    public ImageVideoFragment(String imageUrl) {
        this.imageUrl = imageUrl;
        // Kept in the arguments too, which the system hands back when it recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putString("image_url", imageUrl);
        setArguments(arguments);
    }

    public static ImageVideoFragment newInstance(String imageUrl) {
        return new ImageVideoFragment(imageUrl);
    }

    // -------------------------------------------------------------------
    // override OnCreateView
    // -------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_video, container, false);

        // init context
        initContext();

        // read screen dimensions
        readScreenWidth();

        // compute sizes
        computeSizes();

        // init UI
        bindViews(rootView);

        // load image
        loadImage();

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so loadImage sees the URL taken from the arguments.
        if (getArguments() != null) imageUrl = getArguments().getString("image_url", imageUrl);
    }

    // -------------------------------------------------------------------
    // init components of UI
    // -------------------------------------------------------------------
    private void bindViews(View rootView) {
        photoView = (PhotoView)rootView.findViewById(R.id.img_status);
        overlayView = rootView.findViewById(R.id.view_layer);

        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_loading);
        progressBar.getLayoutParams().height = progressSize;
        progressBar.getLayoutParams().width = progressSize;
        // Clearing the padding lets the bar fill the whole square computed for it.
        progressBar.setPadding(0, 0, 0, 0);
    }

    // -------------------------------------------------------------------
    // compute sizes for components
    // -------------------------------------------------------------------
    private void computeSizes() {
        // Example: a width of 1080 gives 1080 * 15.625 / 100 = 168.75, truncated to 168 pixels.
        progressSize = (int) (screenWidth * 15.625 / 100);
    }

    // -------------------------------------------------------------------
    // read screen dimension
    // -------------------------------------------------------------------
    private void readScreenWidth() {
        // Needs an attached activity. From API 16 (JELLY_BEAN) on, getSize fills a Point; older
        // releases fall back to getWidth.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();  // Deprecated
        }
    }

    // -------------------------------------------------------------------
    // init context
    // -------------------------------------------------------------------
    private void initContext() {
        context = getActivity();
    }

    // -------------------------------------------------------------------
    // load image
    // -------------------------------------------------------------------
    private void loadImage() {
        try {
            // Glide loads asynchronously. default_image shows while the image loads and stays if
            // the load fails. DiskCacheStrategy.ALL keeps both the source data and the decoded
            // result on disk.
            Glide.with(context).load(imageUrl).placeholder(R.drawable.default_image).error(R.drawable.default_image).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(photoView);
            // The image view is shown, and the overlay and progress bar hidden, as soon as the
            // request is queued rather than when the image arrives. The placeholder covers the
            // wait.
            photoView.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here. Later load failures
            // show the error drawable instead.
            Toast.makeText(context, context.getResources().getString(R.string.alert_something_wrong), Toast.LENGTH_LONG).show();
        }
    }
}
