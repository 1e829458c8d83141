/*
 * Shows the "nothing to order yet" placeholder, with a bundled image and a translated title and
 * description, and hides the keep-ordering block.
 */
package com.zalnovio.app.pages.ordering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.utils.ImageLoader;

import org.json.JSONObject;

public class OrderingEmptyFragment extends ConduitFragment {

  private final IOrderingController mController;

  public OrderingEmptyFragment(IOrderingController controller) {
    mController = controller;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.ordering_no_items, container, false);

    final ImageView icon = (ImageView) root.findViewById(R.id.no_items_image);
    final TextView title = (TextView) root.findViewById(R.id.no_items_title);
    final TextView desc = (TextView) root.findViewById(R.id.no_items_description);
    final FrameLayout keepOrderingLayout = (FrameLayout) root.findViewById(R.id.keep_ordering_layout);
    // The keep-ordering block is always hidden on this screen.
    keepOrderingLayout.setVisibility(View.GONE);

    Utils.Strings.setTranslatedString(title, "{$OrderingErrorNothingToOrderYet}", getFeedOverrideTranslation());
    Utils.Strings.setTranslatedString(desc, "{$OrderingErrorComeBackSoon}", getFeedOverrideTranslation());

    ImageLoader.getInstance().loadImage(icon, R.raw.noitems);

    LayoutApplier.getInstance().applyColors(root);

    return root;
  }

  /**
   * Returns null when there is no controller or no active feed, so the placeholder can still
   * render with default text.
   */
  protected JSONObject getFeedOverrideTranslation() {
    return mController != null && mController.getActiveFeed() != null ?
        mController.getActiveFeed().getCustomTranslation() : null;
  }
}
