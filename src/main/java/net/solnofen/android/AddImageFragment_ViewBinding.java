/*
 * Fills the fragment's view fields from an inflated view and its string fields from resources,
 * then clears the view fields again on unbind, which may run only once.
 */
package net.solnofen.android;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddImageFragment_ViewBinding implements Unbinder {
  /** Binder target */
  private AddImageFragment target;

  /**
   * Constructor to bind the view.
   *
   * @param target The target to work with
   * @param source The view to bind from
   */
  @UiThread
  public AddImageFragment_ViewBinding(AddImageFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is absent from the layout or has another type, with
    // the quoted field name in the message.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.edit_images_fragment_menu_button_back,
        "field 'mBackButton'", ImageButton.class);
    target.mImageButton0 = Utils.findRequiredViewAsType(source, R.id.edit_images_0, "field 'mImageButton0'",
        ImageView.class);
    target.mImageButton1 = Utils.findRequiredViewAsType(source, R.id.edit_images_1, "field 'mImageButton1'",
        ImageView.class);
    target.mImageButton2 = Utils.findRequiredViewAsType(source, R.id.edit_images_2, "field 'mImageButton2'",
        ImageView.class);
    target.mImageButton3 = Utils.findRequiredViewAsType(source, R.id.edit_images_3, "field 'mImageButton3'",
        ImageView.class);
    target.mGoNext = Utils.findRequiredViewAsType(source, R.id.add_images_fragment_submit_button, "field 'mGoNext'",
        Button.class);

    // The strings come from the source view's context, so they follow that context's locale and
    // configuration at bind time.
    Resources res = source.getContext().getResources();
    target.changeImage = res.getString(R.string.change_image);
    target.select_image_from_camera = res.getString(R.string.select_image_from_camera);
    target.select_image_from_gallery = res.getString(R.string.select_image_from_gallery);
    target.removeImage = res.getString(R.string.remove_image);
    target.addImage = res.getString(R.string.add_image);
    target.cancel = res.getString(R.string.cancel);
    target.select = res.getString(R.string.select);
  }

  /**
   * Undo the binding of views.
   */
  @Override
  @CallSuper
  public void unbind() {
    AddImageFragment target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are nulled, and the string fields keep their values after unbind.
    target.mBackButton = null;
    target.mImageButton0 = null;
    target.mImageButton1 = null;
    target.mImageButton2 = null;
    target.mImageButton3 = null;
    target.mGoNext = null;
  }
}
