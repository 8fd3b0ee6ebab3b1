/*
 * Shows spinner items as text in custom layouts: one layout for the closed spinner and another for
 * the open drop-down list. Both getView and getDropDownView route to getCustomView. That method
 * inflates the matching layout and fills spinner_textView with the item's toString. The
 * constructors mirror ArrayAdapter's and also keep the context for inflation.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import welmevan.com.lisboacool.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<Object> {

	/**
	 * Kept separately from the superclass so getCustomView can fetch the layout inflater from it.
	 */
	private Context cont;

	public SpinnerAdapter(Context context, int resource) {
		super(context, resource);
		cont = context;

	}

	public SpinnerAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
		cont = context;
	}

	public SpinnerAdapter(Context context, int resource, Object[] objects) {
		super(context, resource, objects);
		cont = context;
	}

	public SpinnerAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
		super(context, resource, textViewResourceId, objects);
		cont = context;
	}

	public SpinnerAdapter(Context context, int resource, List<Object> objects) {
		super(context, resource, objects);
		cont = context;
	}

	public SpinnerAdapter(Context context, int resource, int textViewResourceId, List<Object> objects) {
		super(context, resource, textViewResourceId, objects);
		cont = context;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent, true);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent, false);
	}

	/**
	 * A fresh view is inflated on every call and convertView is never reused. The resource ids
	 * given to the constructors play no part in how rows look. A null item throws
	 * NullPointerException when its toString is called.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
		LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View spinnerView = null;
		if (!isDropDown) {
			// Inflating against the parent without attaching it lets the spinner's layout
			// parameters apply to the row.
			spinnerView = inflater.inflate(R.layout.item_spinner, parent, false);
		} else {
			spinnerView = inflater.inflate(R.layout.item_spinner_dropdown, parent, false);
		}
		((TextView) spinnerView.findViewById(R.id.spinner_textView)).setText(getItem(position).toString());
		return spinnerView;

	}

	@Override
	public int getCount() {
		return super.getCount();
	}
}
