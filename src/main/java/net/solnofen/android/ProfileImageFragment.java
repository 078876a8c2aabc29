/*
 * Shows one gallery image. The URL is set right after creation, and Glide loads it into the image
 * view once the view is inflated, showing a placeholder drawable while it loads.
 */
package net.solnofen.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ProfileImageFragment extends BaseFragment {

    private String imageUrl = "";
    private ImageView imageView;

    public static ProfileImageFragment newInstance() {
        return new ProfileImageFragment();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Needs imageView from onCreateView; a null or empty URL skips loading and leaves the layout's
     * own image in place.
     */
    public void loadImage() {
        if (imageUrl != null && !imageUrl.equals("")) {
            Glide.with(context.getApplicationContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.no_image)
                    .into(imageView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the URL survives a configuration change and is loaded again into the new
        // view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.profile_fragment_gallery_single_image, container, false);
        imageView = (ImageView) view.findViewById(R.id.profile_gallery_image_view);
        loadImage();

        return view;
    }
}
