/*
 * Shows the current order as a vertical list, with a localized total and a checkout footer.
 * onCreateView takes the order from the controller, gives it to an OrderAdapter, asks the adapter
 * for the initial total and routes it through onPriceUpdate, which displays the total and stores
 * it on the order. Tapping an item opens a SubOptionsSelectionDialog on a clone of that item.
 * Update copies the edits back into the order item. Delete removes the item by position and, if
 * the order becomes empty, deletes the order and opens the deleted-order screen. Checkout sends
 * usage and opens delivery details.
 */
package com.zalnovio.app.pages.ordering;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData;
import com.zalnovio.app.pages.ordering.data.Order;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because the only constructor takes the controller.
 */
@SuppressLint("ValidFragment")
public class OrderingDisplayOrderFragment extends ConduitFragment implements
    OrderAdapter.OrderViewHolder.OnOrderClickListener {

  private IOrderingController mController;

  private RecyclerView mRecyclerView;
  private OrderAdapter mOrderAdapter;

  private OrderingFooterLayout mCheckoutButton;

  private View mBottomLayout;
  private TextView mTotal;
  private TextView mTotalTitle;

  private Order mOrder;

  private String mCurrencySign;

  private static final String LMS_TOTAL = "{$OrderingTotal}";

  public OrderingDisplayOrderFragment(IOrderingController controller) {
    super();
    mController = controller;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(
        Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.ordering_display_order_layout_rtl
                                                              : R.layout.ordering_display_order_layout, container,
        false);
    mRecyclerView = (RecyclerView) root.findViewById(R.id.order_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);

    // The order must be non-null here because its currency sign is read right away.
    mOrder = mController.getOrder(getActivity());

    mCurrencySign = mOrder.getCurrencySign();

    // This fragment is passed as the adapter's item-click listener.
    mOrderAdapter = new OrderAdapter(mController, this, mCurrencySign, getFeedOverrideTranslation());
    mOrderAdapter.setOrder(mOrder);
    mRecyclerView.setAdapter(mOrderAdapter);

    mBottomLayout = root.findViewById(R.id.bottom_layout);
    mTotalTitle = (TextView) root.findViewById(R.id.order_total_title);
    Utils.Strings.setTranslatedString(mTotalTitle, LMS_TOTAL, getFeedOverrideTranslation());

    mTotal = (TextView) root.findViewById(R.id.order_total_value);
    // The initial total goes through onPriceUpdate, so the order carries a total price even if
    // nothing is edited before checkout.
    float totalPrice = mOrderAdapter.calculateTotalPrice();
    onPriceUpdate(totalPrice);

    mCheckoutButton = (OrderingFooterLayout) root.findViewById(R.id.ordering_footer_layout);
    // Checkout is disabled when the payment provider is unsupported.
    mCheckoutButton.setEnabled(mController.isPaymentProviderSupported());
    mCheckoutButton.setOrder(mOrder);
    mCheckoutButton.setFragmentType(IOrderingController.FragmentType.ORDER);
    mCheckoutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCheckoutSelected();
      }
    });

    LayoutApplier.getInstance().applyColors(root);

    addOnSizeChangeListener(root);

    return root;
  }

  // Hides the bottom bar while the layout is shrunk (e.g. by the soft keyboard)
  private void addOnSizeChangeListener(View root) {
    root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                 int oldRight, int oldBottom) {
        // If the root's bottom moves up, for example from 1800px to 1000px, the bar is hidden. Any
        // layout change where the bottom does not decrease shows it again.
        if (bottom < oldBottom) {
          mBottomLayout.setVisibility(View.GONE);
        } else {
          mBottomLayout.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onOrderItemSelected(final IOrderingPageData.IOrderingFeedItemData feedItemData, final int position) {
    // The dialog edits this clone, and the order item itself changes only when update is pressed.
    final IOrderingPageData.IOrderingFeedItemData orderItem = feedItemData.cloneData();
    SubOptionsSelectionDialog dialog = new SubOptionsSelectionDialog(getActivity(),
        R.style.verificationDialogStyle, orderItem, getFeedOverrideTranslation(), true,
        new SubOptionsSelectionDialog.ItemActionButtonListener() {
          @Override
          public void OnAddButtonClicked() {
          }

          @Override
          public void OnDeleteButtonClicked() {
            ArrayList<IOrderingPageData.IOrderingFeedItemData> orderItems = mOrder.getOrderItems();
            // Removes by the adapter position captured when the item was tapped.
            orderItems.remove(position);
            boolean emptyOrder = orderItems.isEmpty();
            sendCartInteractionUsage(feedItemData, 2, emptyOrder);
            // When the last item is removed, the order is deleted before navigating away. The list
            // is still refreshed afterwards.
            if (emptyOrder) {
              mController.deleteOrder(getActivity());
              mController.openNextFragment(getActivity(), IOrderingController.FragmentType.DELETED_ORDER);
            }
            mRecyclerView.getAdapter().notifyDataSetChanged();
          }

          @Override
          public void OnUpdateButtonClicked() {
            // Only comments, quantity and sub-options are copied back from the dialog's clone.
            feedItemData.setComments(orderItem.getComments());
            feedItemData.setQuantity(orderItem.getQuantity());
            feedItemData.setSubOptions(orderItem.getSubOptions());
            mRecyclerView.getAdapter().notifyDataSetChanged();
            sendCartInteractionUsage(feedItemData, 3, false);
          }
        });
    dialog.show();
  }

  private void sendCartInteractionUsage(IOrderingPageData.IOrderingFeedItemData feedItemData, int cartType, boolean empty) {
    String sessionId = mOrder.getSessionId();
    String catalogId = mController.getActiveFeed().getParentId();
    String itemId = feedItemData.getId();
    // The item id is passed as the fifth argument, with -1 as the last value.
    Utils.Usages.sendCartInteractionUsage(cartType, sessionId, catalogId, null, itemId, false, empty, -1);
  }

  public void onCheckoutSelected() {
    mCheckoutButton.sendUsage();
    mController.openNextFragment(getActivity(), IOrderingController.FragmentType.DELIVERY_DETAILS);
  }

  @Override
  public void onPriceUpdate(float totalPrice) {
    // The currency sign is prefixed to the localized total, and the same total is stored on the
    // order for later screens.
    mTotal.setText(mCurrencySign + Injector.getInstance().inject(ILocalization.class).formatNumber(totalPrice));
    mOrder.setTotalPrice(totalPrice);
  }

  private JSONObject getFeedOverrideTranslation() {
    return mController.getActiveFeed().getCustomTranslation();
  }

}
