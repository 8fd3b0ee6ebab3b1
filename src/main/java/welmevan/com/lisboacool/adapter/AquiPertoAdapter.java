/*
 * Binds a list of nearby places (AquiPertoInfo) to rows inflated from item_roteiro_final. Each row
 * shows a category label and icon, the place name, a photo loaded with Picasso, an optional
 * walking time and an open or closed indicator. getView reuses rows through a ViewHolderItem
 * stored in the view tag, and cancels any pending Picasso load on a recycled row before starting a
 * new one. clearValues, addResults and favoritoUpdate change the list directly and then call
 * notifyDataSetChanged. The variosFiltros flag, true by default, decides whether every row or only
 * the first carries the category header.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.AquiPertoInfo;
import welmevan.com.lisboacool.model.CategoriaLocal;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AquiPertoAdapter extends BaseAdapter {

	private ArrayList<AquiPertoInfo> elements;
	private Context context;
	/**
	 * When true, every row shows its category icon. When false, only row 0 shows the category
	 * header and the later rows show the info divider instead.
	 */
	private boolean variosFiltros = true;

	/**
	 * The list is stored without copying, so clearValues and addResults change the caller's list
	 * as well.
	 */
	public AquiPertoAdapter(Context context, ArrayList<AquiPertoInfo> elements) {
		super();
		this.context = context;
		this.elements = elements;
	}

	@Override
	public int getCount() {
		return this.elements.size();
	}

	@Override
	public AquiPertoInfo getItem(int position) {
		return this.elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever items are added or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		// For a new row, inflate it and cache every child view in a holder, so later binds can
		// skip the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_roteiro_final, null);

			viewHolder = new ViewHolderItem();
			viewHolder.item_roteiro_final_tipo_espaco_imageView = (ImageView) convertView
					.findViewById(R.id.item_roteiro_final_tipo_espaco_imageView);
			viewHolder.local_hora_textView = (TextView) convertView
					.findViewById(R.id.local_hora_textView);
			viewHolder.local_imagem_imageView = (ImageView) convertView
					.findViewById(R.id.local_imagem_imageView);
			viewHolder.local_imagem_progressBar = (ProgressBar) convertView
					.findViewById(R.id.local_imagem_progressBar);
			viewHolder.local_nome_textView = (TextView) convertView
					.findViewById(R.id.local_nome_textView);
			viewHolder.local_reserva_imageView = convertView
					.findViewById(R.id.local_reserva_imageView);
			viewHolder.linha_hora_view = convertView
					.findViewById(R.id.linha_hora_view);
			viewHolder.a_pe_linear_layout = convertView
					.findViewById(R.id.a_pe_linear_layout);
			viewHolder.a_pe_textView = (TextView) convertView
					.findViewById(R.id.a_pe_textView);
			viewHolder.linha_info_view = convertView
					.findViewById(R.id.linha_info_view);
			viewHolder.aberto_agora_imageView = (ImageView) convertView
					.findViewById(R.id.aberto_agora_imageView);
			viewHolder.aberto_agora_textView = (TextView) convertView
					.findViewById(R.id.aberto_agora_textView);
			convertView.setTag(viewHolder);

		} else {
			// A recycled row may still have a Picasso load in flight for its previous item.
			// Cancelling it stops the old image from landing on the item now being bound.
			viewHolder = (ViewHolderItem) convertView.getTag();
			Picasso.with(this.context).cancelRequest(
					viewHolder.local_imagem_imageView);
		}

		// The reservation icon is hidden on every row of this list.
		viewHolder.local_reserva_imageView.setVisibility(View.GONE);
		AquiPertoInfo aquiPertoInfo = getItem(position);
		Local local = aquiPertoInfo.getLocal();

		final CategoriaLocal mCategoriaLocal = AppController
				.getmInstance()
				.getCategorieFromKey(aquiPertoInfo.getTidCategoria());

		// Falls back to the raw category id as the label when AppController has no CategoriaLocal
		// for that key; the icon is then set to null.
		viewHolder.local_hora_textView.setText(mCategoriaLocal != null ? mCategoriaLocal.getValue() : aquiPertoInfo.getTidCategoria());
		
		
		// With several filters, each row shows its own category icon and the info divider is
		// hidden.
		if (variosFiltros) {
			viewHolder.item_roteiro_final_tipo_espaco_imageView
					.setImageDrawable(mCategoriaLocal != null ? mCategoriaLocal.getImg() : null);
			viewHolder.linha_info_view.setVisibility(View.GONE);
		} else if (position == 0) {
			viewHolder.item_roteiro_final_tipo_espaco_imageView
					.setVisibility(View.VISIBLE);
			viewHolder.local_hora_textView.setVisibility(View.VISIBLE);
			viewHolder.linha_hora_view.setVisibility(View.VISIBLE);

			viewHolder.item_roteiro_final_tipo_espaco_imageView
					.setImageDrawable(mCategoriaLocal != null ? mCategoriaLocal.getImg() : null);
			viewHolder.linha_info_view.setVisibility(View.GONE);

		} else {
			viewHolder.item_roteiro_final_tipo_espaco_imageView
					.setVisibility(View.GONE);
			viewHolder.local_hora_textView.setVisibility(View.GONE);
			viewHolder.linha_hora_view.setVisibility(View.GONE);

			viewHolder.linha_info_view.setVisibility(View.VISIBLE);

		}

		viewHolder.local_nome_textView.setText(local.getNome());

		// Sizes the image view through Utils before any load starts; 40 is passed through
		// unchanged.
		Utils.setImagemTamanhoRoteiros(context,
				viewHolder.local_imagem_imageView, 40);

		// The image source is chosen in order: a non-empty internal file path, then a non-empty
		// URL, then the sem_imagem placeholder. The Utils callback is handed the progress bar and
		// sem_imagem as the fallback.
		if (local.getImagemInterna() != null
				&& !local.getImagemInterna().isEmpty()) {
			viewHolder.local_imagem_progressBar.setVisibility(View.VISIBLE);

			Picasso
					.with(this.context)
					.load(new File(local.getImagemInterna()))
					.fit()
					.centerCrop()
					.into(
							viewHolder.local_imagem_imageView,
							Utils.createPictureCallBack(this.context,
									viewHolder.local_imagem_imageView,
									viewHolder.local_imagem_progressBar,
									R.drawable.sem_imagem, null));

		} else if (local.getImagemUrl() != null
				&& !local.getImagemUrl().isEmpty()) {
			// Loads from the remote URL with the same fit, crop and callback as the file case.
			Picasso.with(this.context).load(local.getImagemUrl()).fit()
					.centerCrop().into(
							viewHolder.local_imagem_imageView,
							Utils.createPictureCallBack(this.context,
									viewHolder.local_imagem_imageView,
									viewHolder.local_imagem_progressBar,
									R.drawable.sem_imagem, null));
		} else {
			// When there is no image, the spinner is hidden and the placeholder is loaded
			// directly, without a callback.
			viewHolder.local_imagem_progressBar.setVisibility(View.GONE);

			Picasso.with(this.context).load(R.drawable.sem_imagem).fit()
					.centerCrop().into(viewHolder.local_imagem_imageView);
		}

		// The walking-time block appears only when getTempoAPe is non-null. Its text is prefixed
		// with "≈ ".
		if (aquiPertoInfo.getTempoAPe() != null) {
			viewHolder.a_pe_linear_layout.setVisibility(View.VISIBLE);
			viewHolder.a_pe_textView.setText("≈ "
					+ aquiPertoInfo.getTempoAPeString(context));
		} else {
			viewHolder.a_pe_linear_layout.setVisibility(View.GONE);
		}

		// Icon, text colour and label are set together in both branches, so a recycled row never
		// mixes open and closed states.
		if (aquiPertoInfo.isAbertoAgora()) {
			viewHolder.aberto_agora_imageView
					.setImageResource(R.drawable.icon_relogio_aberto);
			viewHolder.aberto_agora_textView.setTextColor(context
					.getResources().getColor(R.color.aberto_agora));
			viewHolder.aberto_agora_textView.setText(R.string.aberto);
		} else {
			viewHolder.aberto_agora_imageView
					.setImageResource(R.drawable.icon_relogio_fechado);
			viewHolder.aberto_agora_textView.setTextColor(context
					.getResources().getColor(R.color.fechado_agora));
			viewHolder.aberto_agora_textView.setText(R.string.fechado);
		}

		return convertView;
	}

	/**
	 * Stored as each row's tag; its fields mirror the ids looked up when the row is inflated.
	 */
	static class ViewHolderItem {
		ImageView item_roteiro_final_tipo_espaco_imageView;
		TextView local_hora_textView;
		ImageView local_imagem_imageView;
		ProgressBar local_imagem_progressBar;
		TextView local_nome_textView;
		View local_reserva_imageView;

		View linha_hora_view;
		View a_pe_linear_layout;
		TextView a_pe_textView;
		View linha_info_view;
		ImageView aberto_agora_imageView;
		TextView aberto_agora_textView;
	}

	/**
	 * Empties the shared list and redraws, leaving the adapter with zero rows.
	 */
	public void clearValues() {
		this.elements.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing entries; the positions of earlier rows stay the same.
	 */
	public void addResults(ArrayList<AquiPertoInfo> results) {
		this.elements.addAll(results);
		notifyDataSetChanged();
	}

	/**
	 * Matches places by nid, not by numeric id, and updates every entry whose place has that nid.
	 * Each match gets the new favourite flag and id. The list is redrawn once, after the loop.
	 */
	public void favoritoUpdate(int id_local, String nidlocal, boolean favoritado) {
		for (AquiPertoInfo info : elements) {
			Local l = info.getLocal();
			if (l.getNid().equals(nidlocal)) {
				l.setFavorito(favoritado);
				l.setId(id_local);
			}
		}

		notifyDataSetChanged();
	}
	
	
	
	public void setVariosFiltros(boolean b) {
		variosFiltros = b;
	}

	/**
	 * Returns the same list the adapter draws from, not a copy.
	 */
	public ArrayList<AquiPertoInfo> getValues() {
		return this.elements;
	}

	public boolean isVariosFiltros() {
		return variosFiltros;
	}

}
