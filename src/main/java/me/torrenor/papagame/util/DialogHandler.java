/*
 * Shows the app's modal dialogs: a web bulletin, a feedback form, a payment-method picker and a
 * blocking waiting spinner. The custom dialogs share one pattern. Each creates an AlertDialog,
 * shows it so its window exists, swaps in an inflated layout, then allows outside-touch cancel and
 * strips the window background on Lollipop and later. Picking a payment method hands it to
 * InAppPayHandler, sends start events to Google Analytics and Facebook through AnalyticUtils, and
 * closes the picker. The waiting dialog lives in a static field so hideWaitingDialog can close
 * whatever showWaitingDialog opened last.
 */
package me.torrenor.papagame.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.papagame.R;
import me.torrenor.papagame.adapter.PaymentMethodAdapter;
import me.torrenor.papagame.constant.Constant;
import me.torrenor.papagame.model.PaymentMethodData;
import me.torrenor.papagame.model.ProductInfo;
import me.torrenor.papagame.util.interfaces.IDialogHandler;

public class DialogHandler implements IDialogHandler {
	private static DialogHandler instance = new DialogHandler();
	private static ProgressDialog waitingDialog;

	public static DialogHandler getInstance() {
		return instance;
	}

	private DialogHandler() {
	}

	public void showBulletinDialog(Context context, String bulletinUrl) {
		// A null context or a URL that Utils.isNull rejects shows nothing.
		if (context != null && !Utils.isNull(bulletinUrl)) {
			View dialogView = LayoutInflater.from(context).inflate(R.layout.view_bulletin, null);
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			// The dialog is shown before setContentView because AlertDialog installs its own
			// layout on first show. Content set afterwards replaces that default layout.
			dialog.show();
			dialog.getWindow().setContentView(dialogView);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			removeBackgroundInLollipop(dialog);
			WebView web = (WebView) dialogView.findViewById(R.id.web_bulletin);
			WebSettings settings = web.getSettings();
			settings.setJavaScriptEnabled(true);
			// Text zoom is pinned at 100 percent so the bulletin page ignores the system font
			// scale, and the check limits the call to API levels above Ice Cream Sandwich.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				settings.setTextZoom(100);
			}
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to another app.
			web.setWebViewClient(new WebViewClient());
			web.loadUrl(bulletinUrl);
			dialogView.findViewById(R.id.view_btn_close).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	public void showFeedbackDialog(Context context) {
		if (context != null) {
			View dialogView = LayoutInflater.from(context).inflate(R.layout.view_feedback, null);
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			dialog.getWindow().setContentView(dialogView);
			// AlertDialog sets these flags when it has no input views, which would keep the soft
			// keyboard away from any text fields in the custom layout.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			removeBackgroundInLollipop(dialog);
			dialog.show();
		}
	}

	private void removeBackgroundInLollipop(Dialog dialog) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// With no window background, only the inflated layout's own background is drawn.
			dialog.getWindow().setBackgroundDrawable(null);
		}
	}

	public void showPaymentListDialog(Context context, List<PaymentMethodData> paymentMethodList) {
		// Nothing is shown for a null context or a null or empty list. A list that filters down to
		// nothing still opens an empty picker.
		if (context != null && paymentMethodList != null && paymentMethodList.size() != 0) {
			View dialogView = LayoutInflater.from(context).inflate(R.layout.view_payments, null);
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			dialog.getWindow().setContentView(dialogView);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			removeBackgroundInLollipop(dialog);
			final PaymentMethodAdapter adapter = new PaymentMethodAdapter(context);
			ListView listPayments = (ListView) dialogView.findViewById(R.id.list_payments);
			listPayments.setAdapter(adapter);
			listPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					PaymentMethodData data = adapter.getItem(position);
					InAppPayHandler.getInstance().handlePaymentMethod(data);
					AnalyticUtils.getInstance().sendEvent(Constant.GA_CATEGORY_PAY, Constant.GA_ACTION_PAY_START, data.getProductId());
					AnalyticUtils.getInstance().addFacebookEvent(Constant.GA_ACTION_PAY_START, data.getProductId());
					// The value is the product price times 1000 from getPriceAmount1000, letting
					// an integer-valued event keep three decimals.
					AnalyticUtils.getInstance().sendEvent(Constant.GA_CATEGORY_PAY, Constant.GA_ACTION_PAY_START_BY_CHANNEL, data.getId(),
							getPriceAmount1000(data));
					AnalyticUtils.getInstance().addFacebookEvent(Constant.GA_ACTION_PAY_START_BY_CHANNEL, data.getId());
					ProductInfo product = getProductInfo(data);
					// An unknown product gives amount 0 and an empty currency for both Facebook
					// calls.
					float priceAmount = product == null ? 0.0f : product.getPriceAmount();
					String priceCurrency = product == null ? "" : product.getPriceCurrency();
					AnalyticUtils.getInstance().addFacebookPurchaseEvent(priceAmount, priceCurrency);
					AnalyticUtils.getInstance().facebookPurchaseStart(data.getProductId(), priceCurrency, priceAmount);
					dialog.dismiss();
				}
			});
			// Filled after the listener is attached, with Fortumo entries screened by country.
			adapter.addAll(filterFortumoPaymentMethod(paymentMethodList));
			dialog.show();
		}
	}

	private List<PaymentMethodData> filterFortumoPaymentMethod(List<PaymentMethodData> paymentMethodData) {
		List<PaymentMethodData> filterPaymentMethod = new ArrayList<>();
		// Utils.getCountry must not return null here, or toUpperCase throws.
		String countryNow = Utils.getCountry().toUpperCase();
		LogUtil.logFormat("Pay filterFortumoPaymentMethod country : %s", countryNow);
		for (PaymentMethodData data : paymentMethodData) {
			if (!TextUtils.equals(data.getId(), Constant.PAYMENT_ID_FORTUMO)) {
				filterPaymentMethod.add(data);
			} else {
				// The key is the country plus the product id, e.g. country "DE" and product "p1"
				// look up "DEp1". Fortumo is offered only for a non-excluded country whose key
				// maps to a non-empty value.
				String condition = countryNow + data.getProductId();
				if (isShowFortumoCountry(countryNow) && InAppPayHandler.productInCountryMap.containsKey(condition)
						&& !TextUtils.isEmpty(InAppPayHandler.productInCountryMap.get(condition))) {
					filterPaymentMethod.add(data);
				}
			}
		}
		return filterPaymentMethod;
	}

	private boolean isShowFortumoCountry(String nowCountry) {
		for (String country : Constant.NOT_SHOW_FORTUMO_COUNTRY) {
			if (TextUtils.equals(country, nowCountry)) {
				return false;
			}
		}
		return true;
	}

	private ProductInfo getProductInfo(PaymentMethodData data) {
		return data == null ? null
				: InAppPayHandler.getInstance().findProductInfoByProductId(data.getProductId());
	}

	private long getPriceAmount1000(PaymentMethodData data) {
		ProductInfo product;
		if (data == null) {
			product = null;
		} else {
			product = InAppPayHandler.getInstance().findProductInfoByProductId(data.getProductId());
		}
		if (product == null) {
			return 0;
		}
		// Truncates toward zero: a price of 2.5 yields 2500.
		return (long) (1000.0f * product.getPriceAmount());
	}

	public void showWaitingDialog() {
		// Uses the context VideoManager holds rather than one from the caller, and does nothing if
		// it is null.
		Context context = VideoManager.getInstance().getContext();
		if (context != null) {
			if (waitingDialog != null) {
				hideWaitingDialog();
			}
			waitingDialog = ProgressDialog.show(context, null, context.getString(R.string.tip_waiting));
			// Not cancelable, so back presses can't close it; only hideWaitingDialog does.
			waitingDialog.setCancelable(false);
		}
	}

	public void hideWaitingDialog() {
		// A dialog that is no longer showing is left in the field, and the next showWaitingDialog
		// overwrites it.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}
}
