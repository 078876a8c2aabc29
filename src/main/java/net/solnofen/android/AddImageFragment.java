/*
 * Lets the user fill four profile image slots from the camera or a gallery, crop each picture to a
 * square and upload it, or remove one. A tap on a slot stores its index in the static
 * selectedIndex, which every later step reads: the camera file name, the crop copy, the upload's
 * "no" field, the delete request and getCurrentImageView. Picked images pass through
 * onActivityResult to startCrop, sometimes after a storage permission request. The crop result is
 * copied to "<index>.jpg" and sent by uploadImage. After a successful upload or delete the user is
 * reloaded, and updateImageViews redraws the slots and the next button.
 */
package net.solnofen.android;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.solnofen.android.activity.AddImageActivity;
import net.solnofen.android.helpers.FileUtils;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.User;
import net.solnofen.android.rest.domain.OauthRequest;
import net.solnofen.android.rest.domain.RestEndpoint;
import net.solnofen.android.rest.domain.VolleyMultipartRequest;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.ImageResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

/**
 * Because selectedIndex is static, it is shared by all instances and outlives a recreated
 * fragment. The slot used for a crop result is the one tapped last before that result arrives.
 */
public class AddImageFragment extends BaseFragment {

  /**
   * The currently selected image.
   */
  private static int selectedIndex = 0;
  /**
   * An ImageView.
   */
  @BindView(R.id.edit_images_0)
  protected ImageView mImageButton0;
  /**
   * Another ImageView.
   */
  @BindView(R.id.edit_images_1)
  protected ImageView mImageButton1;
  /**
   * Another ImageView.
   */
  @BindView(R.id.edit_images_2)
  protected ImageView mImageButton2;
  /**
   * Another ImageView.
   */
  @BindView(R.id.edit_images_3)
  protected ImageView mImageButton3;
  /**
   * The next button.
   */
  @BindView(R.id.add_images_fragment_submit_button)
  protected Button mGoNext;

  /**
   * The back button.
   */
  @BindView(R.id.edit_images_fragment_menu_button_back)
  protected ImageButton mBackButton;
  /**
   * Translation: Select image from camera.
   */
  @BindString(R.string.select_image_from_camera)
  protected String select_image_from_camera;
  /**
   * Translation: Select image from gallery.
   */
  @BindString(R.string.select_image_from_gallery)
  protected String select_image_from_gallery;
  /**
   * Translation: Cancel.
   */
  @BindString(R.string.cancel)
  protected String cancel;
  /**
   * Translation: Add Image.
   */
  @BindString(R.string.add_image)
  protected String addImage;
  /**
   * The placeholder drawable.
   */
  private Drawable placeholderDrawable;
  /**
   * Suffix built from the current time and a random number.
   */
  private String uniqueSuffix = "" + System.currentTimeMillis() + (new Random(System.currentTimeMillis())).nextInt(100000);
  /**
   * Translation: Select.
   */
  @BindString(R.string.select)
  protected String select;
  /**
   * Translation: Remove image.
   */
  @BindString(R.string.remove_image)
  protected String removeImage;
  /**
   * The image waiting for the storage permission before cropping.
   */
  private Uri pendingPermissionUri;
  /**
   * The target file of the camera capture or gallery pick.
   */
  protected Uri photoUri;

  /**
   * Translation: Change Image.
   */
  @BindString(R.string.change_image)
  protected String changeImage;

  public AddImageFragment() {
    // Required empty public constructor
  }

  /**
   * Static creator function for the AddImageFragment.
   *
   * @return A new instance of the class.
   */
  public static AddImageFragment newInstance() {
    return new AddImageFragment();
  }

  /**
   * Set the enabled state of the next button.
   *
   * @param enabled Defines whether the next button is enabled or not.
   */
  private void setNextButtonEnabled(boolean enabled) {
    mGoNext.setEnabled(enabled);
    // A disabled button is drawn at 40% opacity, and enabling it restores full opacity.
    mGoNext.setAlpha(enabled ? 1.0f : 0.4f);
  }

  /**
   * Starts the CropActivity.
   *
   * @param uri The image to pass to the cropping activity.
   */
  protected void startCrop(Uri uri) {

    // The crop frame is locked to 1:1 and the output requested at 1024 by 1024. Passing this
    // fragment sends the result to this fragment's onActivityResult under
    // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
    CropImage.activity(uri).setAspectRatio(1024, 1024).setFixAspectRatio(true)

        .setRequestedSize(1024, 1024).start(context, this);

  }



  /**
   * Shows a modal with options for adding/changing an image.
   *
   * @param hasImage Whether the image currently has an image.
   */
  protected void showImageSourceDialog(final boolean hasImage) {

    final CharSequence items[];

    // The remove entry is offered only for a slot that already shows an image, so the list holds
    // either four entries or three.
    if (hasImage) {
      items = new CharSequence[] { select_image_from_camera, select_image_from_gallery, removeImage, cancel };

    } else {
      items = new CharSequence[] { select_image_from_camera, select_image_from_gallery, cancel };
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    builder.setTitle(select);
    builder.setItems(items, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int item) {

        // Choices are matched by their translated text, not by position, because cancel's position
        // shifts when remove is absent. If two translations were equal, the first matching branch
        // would win.
        if (items[item].equals(select_image_from_camera)) {
          Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

          // The camera writes into "firststep<index>.jpg" through this URI. For request 500,
          // onActivityResult rebuilds the same name from selectedIndex.
          photoUri = FileUtils.getUriForFile(context, "firststep" + AddImageFragment.selectedIndex + ".jpg");
          intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
          List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent,
              PackageManager.MATCH_DEFAULT_ONLY);

          if (resInfoList != null && resInfoList.size() > 0) {

            for (ResolveInfo resolveInfo : resInfoList) {
              String packageName = resolveInfo.activityInfo.packageName;
              // Each camera app that can handle the intent gets read and write access to the URI,
              // so it can write the photo there.
              context.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                  | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivityForResult(intent, 500);
          } else {
            // With no camera app, only a toast is shown and no request is started.
            Toast.makeText(context, "NO CAMERA FOUND", Toast.LENGTH_SHORT).show();
          }

        } else if (items[item].equals(select_image_from_gallery)) {

          photoUri = FileUtils.getUriForFile(context, "firststep" + AddImageFragment.selectedIndex + ".jpg");
          Intent intent = new Intent(Intent.ACTION_PICK);
          intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
          PackageManager packageManager = context.getPackageManager();

          List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
          for (ResolveInfo resolveInfo : list) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
          }
          // Several pickers get a chooser and a single picker is started directly. None falls
          // through to the ACTION_GET_CONTENT query below.
          if (list.size() > 1) {
            intent = Intent.createChooser(intent, "Select File");
            startActivityForResult(intent, 600);
          } else if (list.size() == 1) {

            startActivityForResult(intent, 600);
          } else {

            // No picker available, fall back to a content chooser.
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            list = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : list) {
              String packageName = resolveInfo.activityInfo.packageName;
              context.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                  | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // If this query also finds nothing, the tap has no effect and no message is shown.
            if (list.size() > 0) {
              intent = Intent.createChooser(intent, "Select File");
              startActivityForResult(intent, 600);
            }

          }

        } else if (items[item].equals(removeImage)) {
          deleteImage();
        } else if (items[item].equals(cancel)) {
          dialog.dismiss();
        }

      }

    });
    // Dismissing the dialog with back or an outside touch does nothing, so selectedIndex keeps the
    // tapped slot.
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {

      }
    });
    builder.show();
  }

  /**
   * Refresh the fragment.
   */
  protected void refresh() {
    updateImageViews();
  }

  /**
   * Update each of the ImageViews.
   */
  protected void updateImageViews() {

    try {

      // The next button is enabled only when the image list is non-null and has at least the
      // required count. For example, with 3 required, two images leave it disabled and three
      // enable it.
      User currentUser = SessionManager.getInstance().getCurrentUser(context);
      // Refresh the state of the next button.
      if (currentUser.getImages() != null && currentUser.getImages().size() >= ApplicationConstants.getRequiredProfileImages()) {
        setNextButtonEnabled(true);
      } else {
        setNextButtonEnabled(false);
      }

      int imgIdx = 0;

      // The array order fixes slots 0 to 3, matching the cases in getCurrentImageView.
      ImageView[] views = new ImageView[] { mImageButton0, mImageButton1, mImageButton2, mImageButton3 };
      for (ImageView view : views) {


        // Slots below the image count show that image and open the dialog with remove, while the
        // rest show the add icon. For example, two images fill slots 0 and 1, and slots 2 and 3
        // get the add icon with hasImage false.
        if (currentUser.getImages().size() > imgIdx) {
          ImageResponse imageResponse = currentUser.getImages().get(imgIdx);
          views[imgIdx].setOnClickListener(new ImageSlotClickListener(imgIdx, true));

          // The add icon shows as placeholder while the image URL loads.
          Glide.with(context.getApplicationContext()).load(imageResponse.getUrl()).placeholder(R.drawable.icon_add_avatar)
              .into(view);

        } else {
          Glide.with(context.getApplicationContext()).load(R.drawable.icon_add_avatar).into(view);

          views[imgIdx].setOnClickListener(new ImageSlotClickListener(imgIdx, false));
        }
        imgIdx++;


      }
    } catch (Exception e) {
      // Any exception here, such as from a missing user or image list, is printed and leaves the
      // remaining slots as they were.
      e.printStackTrace();
    }
  }

  /**
   * Deletes an image from a remote user profile.
   */
  protected void deleteImage() {
    User user = SessionManager.getInstance().getCurrentUser(context);
    // A delete is sent only while the user has more than the required number of images. For
    // example, with 2 required and 2 present, choosing remove does nothing.
    if(user != null && user.getImages().size() > ApplicationConstants.getRequiredProfileImages()) {
      // The selected slot index goes with the request as a string.
      OauthRequest deleteRequest = new OauthRequest<Object>(RestEndpoint.REMOVE_PROFILE_IMAGE, Request.Method.DELETE,
          context, getBaseActivity(), String.valueOf(AddImageFragment.selectedIndex)) {
        @Override
        public void onSuccess(Object response) {
          try { 
            User loggedInUser = SessionManager.getInstance().getCurrentUser(AddImageFragment.this.context);
            int imagesCount = loggedInUser.getImages().size();
            int imageIndex = AddImageFragment.selectedIndex;

            // Refresh the user data.
            SessionManager.getInstance().loadUser(getHostActivity(AddImageActivity.class).getApplicationContext(), new ResponseCallback() {
              @Override
              public void onSuccess(Object result) {
                onUserReceived((UserResponse) result);
              }

              public void onUserReceived(UserResponse response) {
                // Clearing the URI and then setting the placeholder resets the tapped slot's view
                // before refresh redraws all slots from the reloaded user.
                getCurrentImageView().setImageURI(null);
                getCurrentImageView().setImageDrawable(placeholderDrawable);

                // Refresh the user interface.
                refresh();
              }

              @Override
              public void onFail(RestError error) {
                // If reloading the user fails, the slots are still redrawn from whatever user the
                // session holds.
                refresh();
              }

            });

          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFail(RestError error) {
          // A failed delete only shows a toast; the slots and selectedIndex stay unchanged.
          Toast.makeText(AddImageFragment.this.context, "fail" + error.getMessage(),
              Toast.LENGTH_SHORT).show();
        }
      };

      deleteRequest.execute();
    }
  }

  /**
   * Get the image view that was last clicked.
   */
  protected ImageView getCurrentImageView() {
    // Maps selectedIndex to its slot view, and any value outside 0 to 3 gives null.
    switch(selectedIndex) {
    case 0:
      return mImageButton0;
    case 1:
      return mImageButton1;
    case 2:
      return mImageButton2;
    case 3:
      return mImageButton3;
    default:
      return null;
    }
  }

  /**
   * Uploads the selected image.
   */
  protected void uploadImage() {
    FileUtils.getUriForFile(context, AddImageFragment.selectedIndex + ".jpg");
    // The slot is taken now, so a slot tapped while the upload is pending does not change it.
    final int slot = AddImageFragment.selectedIndex;

    // A multipart POST. On success the user is reloaded and the slots redrawn. A failed upload is
    // told in a toast; a failed reload is silent.
    VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, RestEndpoint.UPLOAD_PROFILE_IMAGE.getEndpoint(),
        getActivity(), new Response.Listener<NetworkResponse>() {

      @Override
      public void onResponse(NetworkResponse response) {

        SessionManager.getInstance().loadUser(context, new ResponseCallback() {
          @Override
          public void onSuccess(Object result) {
            onUserUpdated((UserResponse) result);

          }

          public void onUserUpdated(UserResponse response) {
            refresh();
          }

          @Override
          public void onFail(RestError error) {
          }
        });
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Toast.makeText(context, R.string.network_error_text, Toast.LENGTH_SHORT).show();
      }
    }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The form field "no" carries the slot captured when uploadImage was called, not the
        // current selectedIndex.
        params.put("no", String.valueOf(slot));
        return params;
      }

      @Override
      public Map<String, DataPart> getByteData() {
        Map<String, DataPart> params = new HashMap<>();
        // The uploaded file name comes from the current time in milliseconds. The bytes come from
        // "<slot>.jpg", which onActivityResult fills from the crop result just before calling
        // uploadImage.
        long imagename = System.currentTimeMillis();
        params.put("img",
            new DataPart(imagename + ".jpg", FileUtils.readFileBytes(AddImageFragment.this.context, slot + ".jpg")));
        return params;
      }
    };

    // Uploads go through the app's one request queue.
    RequestQueue requestQueue = RequestManager.getInstance(context).getRequestQueue();
    requestQueue.add(multipartRequest);


  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Cancelled or failed results are ignored, so the slot stays as it was.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        Uri resultUri = result.getUri();
        // The cropped image is copied into "<selectedIndex>.jpg", the file uploadImage reads,
        // before the upload starts.
        File selected = FileUtils.getFile(context, selectedIndex + ".jpg");
        File source = new File(resultUri.getPath());

        FileUtils.copyFile(source, selected);
        uploadImage();

      } else {
        Uri imageUri = null;

        if (requestCode == 500) {
          boolean requirePermissions = false;
          imageUri = FileUtils.getUriForFile(context, "firststep" + AddImageFragment.selectedIndex + ".jpg");
          // On Android 6.0 and later, storage read permission may be missing while the crop
          // library reports the URI needs it. The URI is then parked in pendingPermissionUri, and
          // cropping waits for onRequestPermissionsResult.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
              && context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED && CropImage.isUriRequiresPermissions(context, imageUri)) {
            pendingPermissionUri = imageUri;
            requestPermissions(new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE },
                0);
            requirePermissions = true;
          }

          if (!requirePermissions) {
            startCrop(imageUri);
          }
        } else if (requestCode == 600) {

          // A gallery result without data leaves nothing to crop and is dropped.
          if (data != null) {
            // Unlike the camera case, which uses its own named file, the picked URI comes from the
            // result intent.
            imageUri = data.getData();
            boolean requirePermissions = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && CropImage.isUriRequiresPermissions(context, imageUri)) {
              pendingPermissionUri = imageUri;
              requestPermissions(new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE },
                  0);
              requirePermissions = true;
            }

            if (!requirePermissions) {
              startCrop(imageUri);
            }
          } else {
            return;
          }
          return;
        }
      }
    }

  }



  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      // This runs before super.onCreate. If it fails, the error is printed and the placeholder
      // stays null, so a slot cleared after a delete shows nothing until refresh redraws it.
      placeholderDrawable = getContext().getResources().getDrawable(R.drawable.icon_add_avatar);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onCreate(savedInstanceState);
    // The retained instance survives configuration changes, which keeps photoUri and
    // pendingPermissionUri across a rotation.
    setRetainInstance(true);
    setHasOptionsMenu(true);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.add_image_fragment, parent, false);
    // Binding must come before updateImageViews, which reads the bound image views and the next
    // button.
    ButterKnife.bind(this, view);
    updateImageViews();

    // Go to next screen.
    mGoNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SessionManager.getInstance().navigateAfterLogin(context, true, AddImageActivity.class);
      }
    });

    return view;
  }

  /**
   * Make sure we have the required permissions for the crop function.
   *
   * @param requestCode The request code.
   * @param permissions The permissions.
   * @param grantResults The granted permission.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The request code is not checked, so any permission result resumes the pending crop when the
    // first permission was granted. Otherwise, including an empty result, a toast is shown.
    if (pendingPermissionUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      startCrop(pendingPermissionUri);

    } else {
      Toast.makeText(context, "Required permissions are not granted", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Listens for clicks on image buttons.
   */
  public class ImageSlotClickListener implements View.OnClickListener {

    /**
     * The index of this button.
     */
    private int slotIndex = 0;

    /**
     * Whether the button's associated slot has an image.
     */
    private boolean hasImage = false;

    /**
     * Constructor to initialise the onClick listener for an image slot.
     *
     * @param slotIndex The index of this button.
     * @param hasImage Whether this slot has an image already.
     */
    ImageSlotClickListener(int slotIndex, boolean hasImage) {
      // hasImage is a snapshot from the last updateImageViews, and each refresh replaces these
      // listeners with new ones.
      this.slotIndex = slotIndex;
      this.hasImage = hasImage;
    }

    /**
     * Change the image if this one is clicked.
     *
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
      // The index must be stored before the dialog opens, because every action chosen there reads
      // selectedIndex.
      selectedIndex = slotIndex;
      showImageSourceDialog(hasImage);
    }
  }
}
