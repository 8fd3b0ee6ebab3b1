/*
 * Expandable list for building an itinerary. Groups are days (DiaRoteiro), and each child is a
 * time slot (Hora) whose row holds a ViewPager of candidate places (LocaisAdapter). The posicoes
 * map, keyed by Hora id and set to 0 for every slot at construction, records which candidate is
 * chosen in each slot. Page-change listeners write to the map, and each child bind restores its
 * pager from it. getMapaLocations reads the same map to collect the chosen places of one day.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.MapaLocation;
import welmevan.com.lisboacool.utils.TipoEspaco;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class CriarRoteiroAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Maps a slot id to the index of its selected page. It starts at 0, meaning the first
	 * candidate, and is exposed live through getPosicoes.
	 */
	private HashMap<String, Integer> posicoes;
	private ArrayList<DiaRoteiro> dias;
	private DateFormat diasFormato;
	private DateFormat horaFormato;

	public CriarRoteiroAdapter(Context context, ArrayList<DiaRoteiro> dias) {
		super();
		this.context = context;
		this.dias = dias;
		// The localized R.string.de is wrapped in quotes so its letters are taken as literal text
		// rather than date pattern letters.
		this.diasFormato = new SimpleDateFormat("dd '"
				+ context.getString(R.string.de) + "' MMMM, EEEE");
		this.horaFormato = new SimpleDateFormat("HH:mm");
		// Runs once, over the days passed in. Slots added to dias later get no entry, so lookups
		// for them return null.
		initPosicoes();
	}

	private void initPosicoes() {
		posicoes = new HashMap<String, Integer>();
		for (DiaRoteiro d : dias) {
			for (Hora h : d.getHoras()) {
				// Slots that share an id also share one map entry.
				posicoes.put(h.getId(), 0);
			}
		}
	}

	public HashMap<String, Integer> getPosicoes() {
		return posicoes;
	}

	@Override
	public Hora getChild(int groupPosition, int childPosition) {
		return dias.get(groupPosition).getHoras().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Hora hora = getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_roteiro, null);

		}
		
		// Only the first slot of the first day shows the first-space indication.
		if(groupPosition == 0 && childPosition == 0) {
			convertView.findViewById(R.id.first_space_indication_linear_layout).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.first_space_indication_linear_layout).setVisibility(View.GONE);
		}

		
		// The pager gets a fresh LocaisAdapter on every bind. Old listeners are cleared first,
		// because a recycled row would otherwise still write its previous Hora's id into posicoes.
		// The page margin is half of espaco_paginas, and the current page is restored from
		// posicoes.
		final ImageView imagemTipo = (ImageView) convertView
				.findViewById(R.id.item_roteiro_tipo_espaco_imageView);

		((ViewPager) convertView.findViewById(R.id.locais_viewPager))
				.setAdapter(new LocaisAdapter(context, hora));
		((ViewPager) convertView.findViewById(R.id.locais_viewPager))
				.clearOnPageChangeListeners();
		((ViewPager) convertView.findViewById(R.id.locais_viewPager))
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					// Records the selected page for this slot and switches the category icon to
					// that candidate's category.
					@Override
					public void onPageSelected(int arg0) {
						posicoes.remove(hora.getId());
						posicoes.put(hora.getId(), arg0);

						imagemTipo.setImageResource(TipoEspaco
								.getImagemEspaco(hora.getLocaisPossiveis()
										.get(arg0).getCategoriaEspaco()));
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		((ViewPager) convertView.findViewById(R.id.locais_viewPager))
				.setPageMargin((int) context.getResources().getDimension(R.dimen.espaco_paginas)/ 2);

		((ViewPager) convertView.findViewById(R.id.locais_viewPager))
				.setCurrentItem(posicoes.get(hora.getId()));

		((TextView) convertView.findViewById(R.id.local_hora_textView))
				.setText(horaFormato.format(hora.getLocaisPossiveis().get(0)
						.getHora().getTime()));

		// The time label uses candidate 0's hour, while the icon follows the candidate selected in
		// posicoes.
		imagemTipo
				.setImageResource(TipoEspaco.getImagemEspaco(hora
						.getLocaisPossiveis()
						.get(posicoes.get(hora.getId())).getCategoriaEspaco()));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dias.get(groupPosition).getHoras().size();
	}

	@Override
	public DiaRoteiro getGroup(int groupPosition) {
		return dias.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dias.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The group header joins the roteiro_para_o_dia text with the formatted day.
		DiaRoteiro dia = getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.roteiro_group,
					null);
		}

		((TextView) convertView.findViewById(R.id.dia_roteiro_textView))
				.setText(context.getResources().getText(
						R.string.roteiro_para_o_dia)
						+ " "
						+ diasFormato.format(dia.getDia().getTime()));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Takes the selected candidate of each slot in the day and skips places marked as free time.
	 * For example, three slots where the middle one is hora livre give two MapaLocations.
	 */
	private ArrayList<MapaLocation> getMapaLocations(DiaRoteiro dia) {
		ArrayList<MapaLocation> mLocations = new ArrayList<MapaLocation>();

		for (Hora hora : dia.getHoras()) {
			LocalInfo localInfo = hora.getLocaisPossiveis().get(
					posicoes.get(hora.getId()));
			Local local = localInfo.getLocal();

			if (!local.isHoraLivre()) {
				mLocations.add(new MapaLocation(localInfo.getLat(), localInfo
						.getLon(), local, false, false, localInfo
						.getImagemAccaoInterna(), localInfo.getImagemAccaoURL(), localInfo, null));
			}
		}

		return mLocations;
	}


}
