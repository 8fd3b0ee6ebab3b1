/*
 * Holds the views of one day header row: the spacer above the first day, the date text, the
 * divider line and the map button. newInstance looks the views up once and sizes the spacer, so
 * the setters only change visibility, text, tag and click handling.
 */
package welmevan.com.lisboacool.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import welmevan.com.lisboacool.R;

public class RecyclerDiaViewHolder extends RecyclerView.ViewHolder {


    private final View espacoPrimeiro;
    private final View linha_dia_outros;
    private final LinearLayout ver_mapa_linearLayout;
    private final View dia_group_linearLayout;
    private final TextView dia_roteiro_textView;

    public RecyclerDiaViewHolder(View itemView, TextView dia_roteiro_textView, View primeiro_espaco, LinearLayout ver_mapa_linearLayout, View dia_group_linearLayout, View linha_dia_outros) {
        super(itemView);

        this.dia_roteiro_textView = dia_roteiro_textView;
        this.espacoPrimeiro = primeiro_espaco;
        this.ver_mapa_linearLayout = ver_mapa_linearLayout;
        this.dia_group_linearLayout = dia_group_linearLayout;
        this.linha_dia_outros = linha_dia_outros;
    }

    public static RecyclerDiaViewHolder newInstance(View v, int tamPrimeiroEspaco) {
        TextView tv = (TextView) v.findViewById(R.id.dia_roteiro_textView);
        View prim = v.findViewById(R.id.primeiro_espaco);
        LinearLayout mapa = (LinearLayout) v.findViewById(R.id.ver_mapa_linearLayout);
        View group = v.findViewById(R.id.dia_group_linearLayout);
        View linha_outros = v.findViewById(R.id.linha_dia_outros);
        // Sets the spacer height once, when the holder is created, so every header uses the size
        // the adapter passed in.
        prim.getLayoutParams().height = tamPrimeiroEspaco;
        return new RecyclerDiaViewHolder(v, tv, prim, mapa, group, linha_outros);
    }

    /**
     * The adapters pass the 0-based day number here.
     */
    public void setTagDiaRoteiro(int tag) {
        dia_group_linearLayout.setTag(tag);
    }

    public void setDiaRoteiroTextView(CharSequence formatted) {
        dia_roteiro_textView.setText(formatted);
    }

    /**
     * GONE removes a view from the layout, so hidden spacers and lines take no space.
     */
    public void setEspacoPrimeiroELinha(boolean primeiro, boolean setLineVisible) {
        espacoPrimeiro.setVisibility(primeiro ? View.VISIBLE : View.GONE);
        linha_dia_outros.setVisibility(setLineVisible ? View.VISIBLE : View.GONE);
    }

    public void setVerMapaListner(View.OnClickListener listner) {
        ver_mapa_linearLayout.setOnClickListener(listner);
    }


}
