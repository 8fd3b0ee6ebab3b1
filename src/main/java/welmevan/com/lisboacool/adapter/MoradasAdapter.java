/*
 * Binds a list of MoradaInfo entries to rows that show a numbered title, an address and a phone
 * number, and lets each field be edited in place. Tapping a field's layout flips its ViewSwitcher
 * to an EditText. When that EditText loses focus, the flip is reversed and the typed text is
 * written back into the same list object. Each edited entry is then marked with an id code, so the
 * list records which entries are new or changed.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.model.MoradaInfo;

import java.util.ArrayList;

public class MoradasAdapter extends BaseAdapter {
	/**
	 * Id code given to entries changed in place. It is never given to entries already marked
	 * codigoNovo.
	 */
	public static final int codigoEditado = 101;
	public static final int codigoNovo = 102;
	private Context mContext;
	/**
	 * This is the caller's list object itself, so addItem and edits in trataSwitch change the
	 * caller's data directly.
	 */
	private ArrayList<MoradaInfo> elementos;

	public MoradasAdapter(Context ctx, ArrayList<MoradaInfo> elementos) {
		this.mContext = ctx;
		this.elementos = elementos;
	}

	@Override
	public int getCount() {
		return elementos.size();
	}

	@Override
	public MoradaInfo getItem(int position) {
		return elementos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when entries are added before others.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MoradaInfo m = getItem(position);

		if (convertView == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated only when no recycled view is offered. A recycled row is
			// rebound below, so every tag and listener must be reset for the current position.
			convertView = vi.inflate(R.layout.item_morada, null);
		}

		((TextView) convertView.findViewById(R.id.item_morada_nome_textView)).setText(mContext.getResources().getString(R.string.morada_titulo) + " " + (1 + position));

		//Morada------------------------------------------------
		((TextView) convertView.findViewById(R.id.item_morada_morada_textView)).setText(m.getMorada());

		// The listener reads its switcher, text view and edit view from tags on the clicked view
		// rather than capturing them. One listener shape therefore works for any row.
		convertView.findViewById(R.id.item_morada_morada_linearLayout).setTag(R.id.tag_switcher, convertView.findViewById(R.id.morada_switcher));
		convertView.findViewById(R.id.item_morada_morada_linearLayout).setTag(R.id.tag_textView, convertView.findViewById(R.id.item_morada_morada_textView));
		convertView.findViewById(R.id.item_morada_morada_linearLayout).setTag(R.id.tag_edittext, convertView.findViewById(R.id.morada_edit_view));
		// The position is re-tagged on each bind, so a recycled row edits the entry it now shows.
		// For example, a row that moved from position 0 to 4 will write into elementos.get(4).
		convertView.findViewById(R.id.item_morada_morada_linearLayout).setTag(R.id.tag_morada_info_pos, position);
		convertView.findViewById(R.id.item_morada_morada_linearLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trataSwitch(true, (ViewSwitcher) v.getTag(R.id.tag_switcher), 
						(TextView) v.getTag(R.id.tag_textView),
						(EditText) v.getTag(R.id.tag_edittext),
						(Integer) v.getTag(R.id.tag_morada_info_pos), true, false);
			}
		});

		convertView.findViewById(R.id.morada_edit_view).setTag(R.id.tag_switcher, convertView.findViewById(R.id.morada_switcher));
		convertView.findViewById(R.id.morada_edit_view).setTag(R.id.tag_textView, convertView.findViewById(R.id.item_morada_morada_textView));
		convertView.findViewById(R.id.morada_edit_view).setTag(R.id.tag_edittext, convertView.findViewById(R.id.morada_edit_view));
		convertView.findViewById(R.id.morada_edit_view).setTag(R.id.tag_morada_info_pos, position);
		// Committing happens only when focus leaves, so text typed while focused is not stored
		// until then.
		convertView.findViewById(R.id.morada_edit_view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					trataSwitch(false, (ViewSwitcher) v.getTag(R.id.tag_switcher),
							(TextView) v.getTag(R.id.tag_textView),
							(EditText) v.getTag(R.id.tag_edittext),
							(Integer) v.getTag(R.id.tag_morada_info_pos), true, false);
				}
			}
		});

		//Telefone------------------------------------------------
		((TextView) convertView.findViewById(R.id.item_morada_telefone_textView)).setText(m.getTelefone());

		// Same wiring as the address field, but the flags route the commit to the phone value.
		convertView.findViewById(R.id.item_morada_telefone_linearLayout).setTag(R.id.tag_switcher, convertView.findViewById(R.id.telefone_switcher));
		convertView.findViewById(R.id.item_morada_telefone_linearLayout).setTag(R.id.tag_textView, convertView.findViewById(R.id.item_morada_telefone_textView));
		convertView.findViewById(R.id.item_morada_telefone_linearLayout).setTag(R.id.tag_edittext, convertView.findViewById(R.id.telefone_edit_view));
		convertView.findViewById(R.id.item_morada_telefone_linearLayout).setTag(R.id.tag_morada_info_pos, position);
		convertView.findViewById(R.id.item_morada_telefone_linearLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trataSwitch(true, (ViewSwitcher) v.getTag(R.id.tag_switcher), 
						(TextView) v.getTag(R.id.tag_textView),
						(EditText) v.getTag(R.id.tag_edittext),
						(Integer) v.getTag(R.id.tag_morada_info_pos), false, true);
			}
		});

		convertView.findViewById(R.id.telefone_edit_view).setTag(R.id.tag_switcher, convertView.findViewById(R.id.telefone_switcher));
		convertView.findViewById(R.id.telefone_edit_view).setTag(R.id.tag_textView, convertView.findViewById(R.id.item_morada_telefone_textView));
		convertView.findViewById(R.id.telefone_edit_view).setTag(R.id.tag_edittext, convertView.findViewById(R.id.telefone_edit_view));
		convertView.findViewById(R.id.telefone_edit_view).setTag(R.id.tag_morada_info_pos, position);
		convertView.findViewById(R.id.telefone_edit_view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					trataSwitch(false, (ViewSwitcher) v.getTag(R.id.tag_switcher),
							(TextView) v.getTag(R.id.tag_textView),
							(EditText) v.getTag(R.id.tag_edittext),
							(Integer) v.getTag(R.id.tag_morada_info_pos), false, true);
				}
			}
		});

		return convertView;
	}

	/**
	 * The entry is appended at the end, so it appears with the title number getCount(). It is
	 * marked codigoNovo so that later edits keep that mark.
	 */
	public void addItem(MoradaInfo m){
		elementos.add(m);
		m.setId(codigoNovo);
		notifyDataSetChanged();
	}
	
	/**
	 * editar selects the direction of the flip. When committing, isMorada selects the address
	 * field if true and the phone field if false.
	 */
	private void trataSwitch(boolean editar, ViewSwitcher switcher, TextView vt, EditText ed, int morada_info_pos, boolean isMorada, boolean telefone) {
		if (editar) {
			// The text view is copied into the EditText before focusing, so editing starts from
			// the shown value.
			switcher.showNext();
			ed.setText(vt.getText().toString());
			ed.requestFocus();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// The EditText text becomes the shown text even when unchanged. The model is only
			// touched below if the value differs.
			switcher.showPrevious();
			String valor = ed.getText().toString();
			vt.setText(valor);
			
			MoradaInfo morada = elementos.get(morada_info_pos);
			
			if (isMorada){
				if (!morada.getMorada().equals(valor)){
					morada.setMorada(valor); 
					
					// The null check comes first so that a missing id is not unboxed for the
					// comparison. For example, id null becomes 101, id 102 stays 102, and id 101
					// is set to 101 again.
					if (morada.getId() == null || morada.getId() != codigoNovo) // Se for um item novo, nao muda o Id para isso.
						morada.setId(codigoEditado);
				}
			}else{
				if (!morada.getTelefone().equals(valor)){
					morada.setTelefone(valor);
					if (morada.getId() == null || morada.getId() != codigoNovo) // Se for um item novo, nao muda o Id para isso.
						morada.setId(codigoEditado);
				}
			}
		}
	}
}
