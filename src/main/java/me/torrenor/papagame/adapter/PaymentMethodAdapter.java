/*
 * Draws each payment method as one row with an icon and a name, inflating a row only when the list
 * offers none to reuse.
 */
package me.torrenor.papagame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import me.torrenor.papagame.R;
import me.torrenor.papagame.model.PaymentMethodData;

/**
 * 支付方式列表：图标 + 名称
 */
public class PaymentMethodAdapter extends ArrayAdapter<PaymentMethodData> {

	/**
	 * The layout id passed to super is only the default; getView inflates the same layout itself.
	 */
	public PaymentMethodAdapter(Context context) {
		super(context, R.layout.item_payment_method);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_payment_method, parent, false);
		}

		// The item is not null-checked, so items must be added through the ArrayAdapter methods
		// before rows are drawn.
		PaymentMethodData data = getItem(position);
		ImageView icon = (ImageView) view.findViewById(R.id.img_payment_icon);
		// A resource id of 0 means no icon; the image is cleared so a recycled row does not keep
		// the previous method's icon.
		if (data.getImageResId() != 0) {
			icon.setImageResource(data.getImageResId());
		} else {
			icon.setImageDrawable(null);
		}
		((TextView) view.findViewById(R.id.txt_payment_name)).setText(data.getName());

		return view;
	}
}
