/*
 * Connects an EditImagesFragment to its inflated layout. The constructor looks up the back button
 * and the four slot views by id, casts each to its widget type, and copies seven string resources
 * into the fragment's fields. unbind clears only the view fields and detaches the target; the
 * strings stay set.
 */
package net.solnofen.android;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EditImagesFragment_ViewBinding implements Unbinder {
  private EditImagesFragment target;

  @UiThread
  public EditImagesFragment_ViewBinding(EditImagesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with a message naming the field if the id is missing or the
    // view has the wrong type.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.edit_images_fragment_menu_button_back, "field 'mBackButton'", ImageButton.class);
    target.mImageButton0 = Utils.findRequiredViewAsType(source, R.id.edit_images_0, "field 'mImageButton0'", ImageView.class);
    target.mImageButton1 = Utils.findRequiredViewAsType(source, R.id.edit_images_1, "field 'mImageButton1'", ImageView.class);
    target.mImageButton2 = Utils.findRequiredViewAsType(source, R.id.edit_images_2, "field 'mImageButton2'", ImageView.class);
    target.mImageButton3 = Utils.findRequiredViewAsType(source, R.id.edit_images_3, "field 'mImageButton3'", ImageView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.changeImage = res.getString(R.string.change_image);
    target.select_image_from_camera = res.getString(R.string.select_image_from_camera);
    target.select_image_from_gallery = res.getString(R.string.select_image_from_gallery);
    target.removeImage = res.getString(R.string.remove_image);
    target.addImage = res.getString(R.string.add_image);
    target.cancel = res.getString(R.string.cancel);
    target.select = res.getString(R.string.select);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditImagesFragment target = this.target;
    // A second unbind throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mImageButton0 = null;
    target.mImageButton1 = null;
    target.mImageButton2 = null;
    target.mImageButton3 = null;
  }
}
