/*
 * Lets the signed-in user manage up to four profile images, one per slot view. loadImages fills
 * the four views from the cached user and gives each one an ImageSlotListener. A tap stores the
 * slot in the static currentSlot and opens a chooser for camera, gallery or removal. Camera and
 * gallery results come back through onActivityResult, may wait on a storage-permission request,
 * and then go to a square crop. The cropped file is copied to "<slot>.jpg" and sent as a multipart
 * upload. After an upload or a delete, the user is reloaded from the server and the slots are
 * drawn again.
 */
package net.solnofen.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.solnofen.android.activity.EditImagesActivity;
import net.solnofen.android.helpers.FileUtils;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.User;
import net.solnofen.android.rest.domain.OauthRequest;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.VolleyMultipartRequest;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.ImageResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

public class EditImagesFragment extends BaseFragment {
    private String uniqueSuffix = "" + System.currentTimeMillis() + new Random(System.currentTimeMillis()).nextInt(100000);

    protected Uri imageUri;
    /**
     * Slot index 0 to 3 chosen by the last tapped ImageSlotListener. Because it is static, every
     * instance of this fragment shares it. The chooser, onActivityResult, uploadImage, deleteImage
     * and currentImageView all read it later, so a result is always applied to whichever slot was
     * tapped most recently.
     */
    private static int currentSlot = 0;
    /**
     * Add-image icon, loaded in onCreate. After a delete succeeds it is put back into the emptied
     * slot's view.
     */
    private Drawable defaultDrawable;
    /**
     * Image uri held while READ_EXTERNAL_STORAGE is being requested. onRequestPermissionsResult
     * crops it only if the permission is granted.
     */
    private Uri pendingUri;

    @BindString(R.string.change_image)
    protected String changeImage;
    @BindString(R.string.select_image_from_camera)
    protected String select_image_from_camera;
    @BindString(R.string.select_image_from_gallery)
    protected String select_image_from_gallery;

    @BindString(R.string.remove_image)
    protected String removeImage;

    @BindString(R.string.add_image)
    protected String addImage;

    @BindString(R.string.cancel)
    protected String cancel;

    @BindString(R.string.select)
    protected String select;

    @BindView(R.id.edit_images_fragment_menu_button_back)
    protected ImageButton mBackButton;

    @BindView(R.id.edit_images_0)
    protected ImageView mImageButton0;

    @BindView(R.id.edit_images_1)
    protected ImageView mImageButton1;

    @BindView(R.id.edit_images_2)
    protected ImageView mImageButton2;

    @BindView(R.id.edit_images_3)
    protected ImageView mImageButton3;

    public static EditImagesFragment newInstance() {
        return new EditImagesFragment();
    }

    /**
     * Start crop image activity for the given image.
     */
    // IMAGE CROPPER
    protected void startCrop(Uri imageUri) {
        // Forces a square 1024x1024 crop. Because the fragment is passed to start, the result
        // comes back to this fragment's onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setAspectRatio(1024,1024).setFixAspectRatio(true).setRequestedSize(1024,1024).start(getContext(), this);
    }


    /**
     * isImageSet adds the remove option, so only slots that already hold an image offer removal.
     * The click handler finds the chosen action by comparing the item's text with the bound
     * strings, not by its index, so the two item arrays can differ in length and order.
     */
    protected void showImageChooser(boolean isImageSet) {
       final CharSequence[] items;

            if (isImageSet) {
                items = new CharSequence[]{select_image_from_camera, select_image_from_gallery, removeImage, cancel};
            } else {
                items = new CharSequence[]{select_image_from_camera, select_image_from_gallery, cancel};
            }

              AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(select);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (items[which].equals(select_image_from_camera)) {

                        Intent takePhoto = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is told to write to "firststep<slot>.jpg". onActivityResult
                        // rebuilds the same uri for request code 500 instead of reading it from
                        // the result intent.
                        imageUri = FileUtils.getUriForFile(context, "firststep" + currentSlot + ".jpg");
                        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        // Write and read access to the target uri is granted to every app that can
                        // handle the capture intent, so whichever one runs can save the photo. If
                        // no app matches, a toast is shown and nothing starts.
                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(takePhoto, PackageManager.MATCH_DEFAULT_ONLY);
                        if(resInfoList!=null && resInfoList.size()>0) {
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            startActivityForResult(takePhoto, 500);
                        }
                        else {
                            Toast.makeText(context, "NO CAMERA FOUND", Toast.LENGTH_SHORT).show();
                        }
                    } else if (items[which].equals(select_image_from_gallery)) {

                        // This uri is computed and granted, but the picked image itself comes back
                        // in the result intent's data.
                        imageUri = FileUtils.getUriForFile(context, "firststep" + currentSlot + ".jpg");
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");


                        PackageManager packageManager = context.getPackageManager();
                        List<ResolveInfo> list = packageManager.queryIntentActivities(pickPhoto, 0);

                        for(ResolveInfo res : list) {
                            context.grantUriPermission(res.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        Intent chooseIntent = pickPhoto;
                        // With several picker apps, a chooser is shown. With exactly one, the pick
                        // intent is sent directly. With none, the code falls back to
                        // ACTION_GET_CONTENT, and if that also finds no app it returns without
                        // starting anything.
                        if(list.size() > 1) {
                            chooseIntent = Intent.createChooser(pickPhoto, "Select File");
                        }
                        else if (list.size() == 1){
                            chooseIntent = pickPhoto;

                        } else {
                            pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                            pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                            list = packageManager.queryIntentActivities(pickPhoto, 0);
                            for(ResolveInfo res : list) {
                                context.grantUriPermission(res.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            if(list.size() >0) {
                                chooseIntent = Intent.createChooser(pickPhoto, "Select File");
                            }
                            else return;
                        }
                        // Request code 600 sends the result to the gallery branch of
                        // onActivityResult.
                        startActivityForResult(chooseIntent, 600);

                    } else if (items[which].equals(removeImage)) {
                        deleteImage();
                    } else if (items[which].equals(cancel)) {
                        dialog.dismiss();
                    }

                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            builder.show();
    }

    protected void refresh() {
        loadImages();
    }

    /**
     * Slot i shows the user's i-th image when one exists; otherwise it shows the add icon. For
     * example, a user with two images gets slots 0 and 1 filled, with removal offered, and slots 2
     * and 3 empty. Images past the fourth are not shown. Any exception, such as a missing current
     * user, is printed and the views are left as they were.
     */
    protected void loadImages() {
        try {
            User user = SessionManager.getInstance().getCurrentUser(context);
            // Array order fixes which view belongs to which slot index, and it must match the
            // order used in currentImageView.
            ImageView[] imageViews = {mImageButton0, mImageButton1, mImageButton2, mImageButton3};
            int i = 0;

            for (ImageView imageButton : imageViews) {
                if (user.getImages().size() > i) {
                    ImageResponse response = user.getImages().get(i);
                    // A new listener replaces the old one on each refresh, so the hasImage flag
                    // follows the latest user data.
                    imageViews[i].setOnClickListener(new ImageSlotListener(i, true));

                    Glide
                            .with(context.getApplicationContext())
                            .load(response.getUrl())
                            .placeholder(R.drawable.icon_add_avatar)
                            .into(imageButton);
                } else {
                    Glide
                            .with(context.getApplicationContext())
                            .load(R.drawable.icon_add_avatar)
                            .into(imageButton);

                    imageViews[i].setOnClickListener(new ImageSlotListener(i, false));
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void deleteImage() {
        // Sends a DELETE for the current slot, passing the slot number as a string argument.
        OauthRequest request = new OauthRequest<Object>(RestEndpoint.REMOVE_PROFILE_IMAGE, Request.Method.DELETE, context, getBaseActivity(), String.valueOf(currentSlot)) {

            @Override
            public void onFail(RestError response) {
                Toast.makeText(context, "fail" + response.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object response) {
                try{
                    User user = SessionManager.getInstance().getCurrentUser(context);
                    int count = user.getImages().size();
                    // Not used afterwards. The nested callback calls currentImageView, which reads
                    // currentSlot again when the reload finishes.
                    final int currentPosition = currentSlot;
                    // Reloads the user from the server so that refresh sees the remaining images.
                    // If the reload fails, the slots are still redrawn from whatever user data is
                    // cached.
                    SessionManager.getInstance().loadUser(EditImagesFragment.this.getHostActivity(EditImagesActivity.class).getApplicationContext(), new ResponseCallback<UserResponse>() {
                        @Override
                        public void onFail(RestError response) {
                            refresh();
                        }
                        @Override
                        public void onSuccess(UserResponse response) {
                            // Clears the current slot's view to the default icon before refresh
                            // redraws every slot.
                            currentImageView().setImageURI(null);
                            currentImageView().setImageDrawable(defaultDrawable);
                            refresh();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        request.execute();
    }

    /**
     * Maps currentSlot to its view. Any value outside 0 to 3 returns null.
     */
    protected ImageView currentImageView() {
        switch (currentSlot) {
            case 0:
                return mImageButton0;
            case 1:
                return mImageButton1;
            case 2:
                return mImageButton2;
            case 3:
                return mImageButton3;
        }

        return null;
    }

    /**
     * Posts the cropped file for the current slot as multipart data, then reloads the user and
     * redraws the slots when the server answers.
     */
    protected void uploadImage() {

        final Uri requestFileUri = FileUtils.getUriForFile(context, currentSlot + ".jpg");
        // The slot is copied into a final local, so getParams and getByteData use the slot from
        // when the upload started.
        final int slot = currentSlot;

        VolleyMultipartRequest volleyMultipartRequest  = new VolleyMultipartRequest(Request.Method.POST, RestEndpoint.UPLOAD_PROFILE_IMAGE.getEndpoint(), getActivity(), new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // If reloading the user fails, nothing happens and the views keep their previous
                // state.
                SessionManager.getInstance().loadUser(context, new ResponseCallback<UserResponse>() {
                    public void onFail(RestError response) {
                    }

                    public void onSuccess(UserResponse response) {
                        refresh();
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.network_error_text, Toast.LENGTH_SHORT).show();
            }
        }) {

            /*
             * Sends the slot number of the image
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The slot was taken when the upload started, so a slot tapped while it is pending
                // does not change it.
                params.put("no", String.valueOf(slot));
                return params;
            }


            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // Only the part's file name comes from the current time. The bytes are read from
                // "<slot>.jpg", which onActivityResult filled from the crop output.
                long imagename = System.currentTimeMillis();
                params.put("img", new DataPart(imagename + ".jpg", FileUtils.readFileBytes( context, slot + ".jpg")));
                return params;
            }
        };

        RequestManager.getInstance(context).addToRequestQueue(volleyMultipartRequest);
    }

    // Used for showing image from (camera or gallery)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                // Copies the crop output into "<slot>.jpg", where uploadImage reads it. The copy
                // must finish before the upload starts.
                File src = new File(resultUri.getPath());
                File f = FileUtils.getFile(context, currentSlot + ".jpg");
                FileUtils.copyFile(src, f);
                uploadImage();
            } else {
                // Select from camera
                if (requestCode == 500) {
                    Uri imageUri = FileUtils.getUriForFile(context, "firststep" + currentSlot + ".jpg");
                    boolean requirePermissions = false;

                    // On API 23 and above, if storage read permission is missing and the crop
                    // library says this uri needs it, the uri is parked in pendingUri and
                    // permission is requested. The crop then starts from
                    // onRequestPermissionsResult instead of here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED &&
                            CropImage.isUriRequiresPermissions(context, imageUri)) {

                        // request permissions and handle the result in onRequestPermissionsResult()
                        requirePermissions = true;
                        pendingUri = imageUri;
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }

                    if (!requirePermissions) {
                        startCrop(imageUri);
                    }
                }
                // Select from gallery
                else if (requestCode == 600) {
                    // A null result intent from the picker leaves the slot unchanged.
                    if (data != null) {
                        Uri imageUri = data.getData();

                        boolean requirePermissions = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED &&
                                CropImage.isUriRequiresPermissions(context, imageUri)) {

                            // request permissions and handle the result in onRequestPermissionsResult()
                            requirePermissions = true;
                            pendingUri = imageUri;
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                        }

                        if (!requirePermissions) {
                            startCrop(imageUri);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Runs before super.onCreate and relies on context already being set. Any failure is
            // printed, and defaultDrawable stays null.
            defaultDrawable = context.getResources().getDrawable(R.drawable.icon_add_avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        // A retained instance keeps imageUri and pendingUri across configuration changes while a
        // camera, picker or crop activity is open.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    // When required StoragePermissions is not granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The request code is not checked. The crop starts only when a uri is waiting and the
        // first permission in the result was granted; otherwise a toast is shown.
        if (pendingUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCrop(pendingUri);
        } else {
            Toast.makeText(context, "Required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_images_fragment, container, false);
        // Binding must happen before loadImages, which uses the bound slot views.
        ButterKnife.bind(this, view);
        loadImages();

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getHostActivity(EditImagesActivity.class).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Per-view tap handler holding its slot index and whether that slot had an image when the
     * views were last loaded.
     */
    public class ImageSlotListener implements View.OnClickListener {
        private int index = 0;
        private boolean hasImage = false;

        ImageSlotListener(int index, boolean hasImage) {
            this.index = index;
            this.hasImage = hasImage;
        }

        @Override
        public void onClick(View view) {
            // Stores the slot in the shared static field before opening the chooser, so the later
            // results are applied to this slot.
            currentSlot = this.index;
            showImageChooser(this.hasImage);
        }
    }
}
