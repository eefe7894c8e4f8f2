/*
 * Shows one image of a gallery: Glide loads it into an ImageView, using a default drawable on
 * error. A tap opens ImageDetailActivity at this image's index. The constructor stores its values
 * both in fields and in the arguments bundle. onCreateView reads them back from the bundle, so a
 * fragment that the system rebuilt through the empty constructor still has them. The activity is
 * never read from the bundle; it comes from getActivity.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.ImageDetailActivity;
import com.velvirix.gadhadataluka.application.GlobalApplication;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends Fragment {
    private String imageUrl;
    private Activity activity;

    private List<String> imageList;
    private int index;
    private int padding;

    public ImageFragment() {}

    @SuppressLint("ValidFragment")
    public ImageFragment(String imageUrl, Activity activity, int index, List<String> imageList, int padding) {
        this.imageUrl = imageUrl;
        this.activity = activity;
        this.padding = padding;
        this.index = index;
        this.imageList = imageList;
        // Kept in the arguments too, which the system hands back when it recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putString("image_url", imageUrl);
        arguments.putInt("index", index);
        // Copied into a new ArrayList because putStringArrayList takes that type. Later changes to
        // the caller's list do not reach the bundle.
        arguments.putStringArrayList("image_list", new ArrayList<>(imageList));
        arguments.putInt("padding", padding);
        setArguments(arguments);
    }

    public static ImageFragment newInstance(String imageUrl, Activity activity, int index, List<String> imageList, int padding) {
        return new ImageFragment(imageUrl, activity, index, imageList, padding);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        // Replaces any activity passed to the constructor with the current host. Glide and the tap
        // handler both use this one.
        activity = getActivity();
        if (getArguments() != null) {
            imageUrl = getArguments().getString("image_url");
            index = getArguments().getInt("index");
            imageList = getArguments().getStringArrayList("image_list");
            padding = getArguments().getInt("padding");
        }

        // Any failure while finding the view or setting up Glide and the listener is printed, and
        // the inflated view is still returned.
        try {
            ImageView imgPlace = (ImageView) rootView.findViewById(R.id.img_place);
            // Only the left and right sides get padding.
            imgPlace.setPadding(padding, 0, padding, 0);

            Glide.with(activity).load(imageUrl).error(R.drawable.default_image).into(imgPlace);
            imgPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent carries only the index. The whole image list travels through the
                    // shared imageUrls, which is replaced on every tap so it matches this
                    // gallery.
                    GlobalApplication.imageUrls.clear();
                    GlobalApplication.imageUrls.addAll(imageList);

                    Intent imageDetail = new Intent(activity, ImageDetailActivity.class);
                    imageDetail.putExtra("image_index", index);
                    activity.startActivity(imageDetail);
                    // Replaces the default transition with a slide-in and fade-out. It has to come
                    // right after startActivity to take effect.
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }
}
