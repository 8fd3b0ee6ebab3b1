/*
 * Feeds the side menu's list of routes, using a view holder to reuse row views. Each row shows an
 * active or scheduled icon, the category name and a medium-format date range, plus a delete button
 * tagged with its Roteiro. Deleting asks for confirmation, removes the plan through the data
 * source, then clears its alarms, drops it from the app's scheduled routes, closes the drawer and
 * logs an analytics event. activarRoteiro clears the active flag on every other route and re-sorts
 * the list.
 */
package welmevan.com.lisboacool.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.MainActivity;
import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collections;

public class RoteiroMenuAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Roteiro> elementos;
	/**
	 * Set each time apagarRoteiro runs; the dialog listener dismisses whatever dialog this field
	 * holds at click time.
	 */
	private AlertDialog alertDialog;

	public RoteiroMenuAdapter(Context context, ArrayList<Roteiro> elementos) {
		mContext = context;
		this.elementos = elementos;
	}

	@Override
	public int getCount() {
		return elementos.size();
	}

	@Override
	public Roteiro getItem(int position) {
		return elementos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		// A new row is inflated only when no recycled view is given; its child views are looked up
		// once and cached in the holder stored as the row's tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.item_roteiro_menu, null);

			viewHolder = new ViewHolderItem();
			viewHolder.imagem_roteiro_item = (ImageView) convertView
					.findViewById(R.id.imagem_roteiro_item);
			viewHolder.nome_roteiro_item = (TextView) convertView
					.findViewById(R.id.nome_roteiro_item);
			viewHolder.datas_roteiro_item = (TextView) convertView
					.findViewById(R.id.datas_roteiro_item);
			viewHolder.delete_btn_item = convertView
					.findViewById(R.id.delete_btn_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		Roteiro roteiro = getItem(position);
		viewHolder.imagem_roteiro_item
		.setImageResource(roteiro.isActivo() ? R.drawable.roteiro_a_decorrer
				: R.drawable.roteiro_agendado);
		// Same category chain as the swipe list: any unmatched category shows the restaurants
		// label.
		viewHolder.nome_roteiro_item
		.setText(roteiro.getCategoria() == AppController.ROTEIRO_ROMANTICO ? R.string.roteiro_romantico
				: roteiro.getCategoria() == AppController.ROTEIRO_HISTORICO ? R.string.roteiro_historico
						: roteiro.getCategoria() == AppController.ROTEIRO_FAZ_MUSICA_LISBOA ? R.string.roteiro_faz_musica_lisboa
								: R.string.roteiro_restaurantes);
		viewHolder.datas_roteiro_item.setText(AppController.getmInstance().dateFormatMedium
				.format(roteiro.getDataInicio().getTime())
				+ " "
				+ mContext.getString(R.string.a)
				+ " "
				+ AppController.getmInstance().dateFormatMedium.format(roteiro.getDataFim()
						.getTime()));
		// The tag is reset on each bind so a reused row deletes the route it now shows, not the
		// one it showed before.
		viewHolder.delete_btn_item.setTag(roteiro);
		viewHolder.delete_btn_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				apagarRoteiro((Roteiro) v.getTag());

			}
		});
		return convertView;
	}

	private void apagarRoteiro(final Roteiro roteirotoDelete) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					alertDialog.dismiss();
					ProgressDialog progressDialog = Utils
							.createRingProgressDialog(mContext, mContext
									.getResources().getString(
											R.string.por_favor_aguarde),
									mContext.getResources().getString(
											R.string.a_apagar_roteiro));
					progressDialog.show();
					// Alarms, scheduled state, drawer and analytics are handled only when the data
					// source reports success.
					if (AppController.getmInstance().getPlanDataSource()
							.deletePlan(roteirotoDelete.getId())) {
						Utils.deleteAllAlarmsForRoteiro(roteirotoDelete,
								mContext);
						AppController.getmInstance().removeRoteiroAgendado(
								roteirotoDelete);
						((MainActivity) mContext).closeDrawer();
						GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
						// The event label is the category's name, and a custom dimension carries
						// the analytics user's code at the user's id index.
						AppController.getmInstance().getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("UserAction").setAction("ApagarRoteiro").setLabel(AppController.getNomeTipoRoteiro(roteirotoDelete.getCategoria())).setCustomDimension(userGoogleAnalitics.getId(),userGoogleAnalitics.getCodigo()).build());
					} 
					else {
						Toast.makeText(mContext, "Erro a apagar roteiro.",
								Toast.LENGTH_SHORT).show();
					}
					progressDialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					alertDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		alertDialog = builder
				.setMessage(R.string.tem_a_certeza_apagar_roteiro)
				.setPositiveButton(R.string.sim, dialogClickListener)
				.setNegativeButton(R.string.nao, dialogClickListener).create();
		alertDialog.show();

	}

	/**
	 * Caches a row's child views so rebinding skips repeated findViewById calls.
	 */
	static class ViewHolderItem {
		ImageView imagem_roteiro_item;
		TextView nome_roteiro_item;
		TextView datas_roteiro_item;
		View delete_btn_item;
	}

	/**
	 * Only routes whose id differs are set inactive; the matching route keeps its current flag.
	 * For example, with ids 3, 5 and 7 and idToActive 5, routes 3 and 7 become inactive and 5 is
	 * left as it was, before sorting with the shared route comparator.
	 */
	public void activarRoteiro(int idToActive) {
		for (Roteiro roteiroFromArray : elementos) {
			if (roteiroFromArray.getId() != idToActive)
				roteiroFromArray.setActivo(false);
		}
		Collections.sort(elementos, Utils.getComparatorRoteiros());
		notifyDataSetChanged();
	}

}
