/*
 * Shows a subscription purchase screen with a swipeable benefits carousel and three subscription
 * options. Each option's position indexes skus to pick a product id, and startPurchase builds a
 * subscription billing request that the host GetPremiumActivity launches. Prices arrive
 * separately: a caller passes fetched SkuDetails to showPrices, which writes each price into the
 * matching text view by product id. Views are bound in onCreateView, so showPrices needs that to
 * have run.
 */
package net.solnofen.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import net.solnofen.android.activity.GetPremiumActivity;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.StaticViewPager;

public class GetPremiumFragment extends BaseFragment {

	private LinearLayout option1Layout;
	private LinearLayout option2Layout;
	private LinearLayout option3Layout;
	private TextView sixMonthPrice;
	private TextView threeMonthPrice;
	private TextView onePrice;
	private TextView sixMonthPeriod;
	private TextView threeMonthPeriod;
	private TextView onePeriod;
	private StaticViewPager benefitsPager;
	private ViewPager viewPager;
	private ImageButton backButton;
	private Button privacyPolicyButton;
	private Button termsButton;
	/**
	 * These fields are final and initialised with literals, which makes them constants, so
	 * showPrices can use them as switch case labels.
	 */
	private final String oneMonthSku = "one_month_subscription";
	private final String threeMonthSku = "three_month_subscription";
	private final String sixMonthSku = "six_month_subscription";
	/**
	 * Order matters, because an option's index picks the product: 0 is six months, 1 is three
	 * months and 2 is one month. Example: tapping option1Layout calls startPurchase(0), which buys
	 * the six-month subscription.
	 */
	private String[] skus = {sixMonthSku, threeMonthSku, oneMonthSku};

	public static Fragment newInstance() {
		return new GetPremiumFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance, and so its fields, survives configuration changes, while its
		// views are rebuilt by onCreateView each time.
		setRetainInstance(true);
		setHasOptionsMenu(true);

	}

	/**
	 * whichSubscription must be 0, 1 or 2, since any other value is outside skus and throws. A
	 * failure reaching the host or launching the flow is only printed.
	 */
	private void startPurchase(int whichSubscription) {
		BillingFlowParams flowParams = BillingFlowParams.newBuilder()
				.setSku(skus[whichSubscription])
				.setType(BillingClient.SkuType.SUBS)
				.build();

		try {
			getHostActivity(GetPremiumActivity.class).launchBillingFlow(flowParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openUrl(String url) {
		startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url))
		);
	}

	/**
	 * A null or empty list changes nothing. Entries whose product id matches none of the three
	 * constants are skipped by the continue, and their prices are ignored.
	 */
	public void showPrices(List<SkuDetails> skuDetailsList) {
		if (skuDetailsList == null || skuDetailsList.isEmpty())
			return;

		TextView priceTextView;
		for (SkuDetails skuDetails : skuDetailsList) {
			switch (skuDetails.getSku()) {
				case sixMonthSku:
					priceTextView = sixMonthPrice;
					break;

				case threeMonthSku:
					priceTextView = threeMonthPrice;
					break;

				case oneMonthSku:
					priceTextView = onePrice;
					break;

				default: continue;
			}

			priceTextView.setText(skuDetails.getPrice());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.get_premium_fragment, container, false);

		// The pager's pages come from the layouts listed in R.array.premiumBenefitLayouts. The
		// indicator is bound after the adapter is set, so it can read the page count.
		benefitsPager = new StaticViewPager(context, R.array.premiumBenefitLayouts);
		viewPager = (ViewPager) view.findViewById(R.id.get_premium_viewpager);
		viewPager.setAdapter(benefitsPager);

		CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.get_premium_viewpager_indicator);

		indicator.setViewPager(viewPager);

		option1Layout = (LinearLayout) view.findViewById(R.id.get_premium_button_option_1);
		option2Layout = (LinearLayout) view.findViewById(R.id.get_premium_button_option_2);
		option3Layout = (LinearLayout) view.findViewById(R.id.get_premium_button_option_3);

		sixMonthPeriod = (TextView) view.findViewById(R.id.get_premium_fragment_subscribe_six_period);
		threeMonthPeriod = (TextView) view.findViewById(R.id.get_premium_fragment_subscribe_three_period);
		onePeriod = (TextView) view.findViewById(R.id.get_premium_fragment_subscribe_one_period);
		sixMonthPrice = (TextView) view.findViewById(R.id.get_premium_fragment_subscribe_six_price);
		threeMonthPrice = (TextView) view.findViewById(R.id.get_premium_fragment_subscribe_three_price);
		onePrice = (TextView) view.findViewById(R.id.get_premium_fragment_subscribe_one_price);

		// Each option maps to its index in skus, so reordering the array changes which product
		// each option buys.
		option1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPurchase(0);
			}
		});

		option2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPurchase(1);
			}
		});

		option3Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPurchase(2);
			}
		});

		// Back is handed to the host activity; an exception from reaching it is printed and
		// nothing else happens.
		backButton = (ImageButton) view.findViewById(R.id.get_premium_fragment_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					getHostActivity(GetPremiumActivity.class).onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Both link buttons open their address with a plain view intent through openUrl.
		privacyPolicyButton = (Button) view.findViewById(R.id.get_premium_fragment_privacy_policy);
		privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openUrl(ApplicationConstants.getPrivacyPolicyUrl());
			}
		});

		termsButton = (Button) view.findViewById(R.id.get_premium_fragment_terms_of_conditions);
		termsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openUrl(ApplicationConstants.getTermsOfConditionsUrl());
			}
		});

		return view;
	}
}
