/*
 * Grid adapter that shows one cell per ResumoAux entry, with an icon and a pluralised count text.
 * It keeps the caller's list reference without copying, so the list contents decide getCount and
 * getItem at each call. getView reuses recycled cells and their ViewHolder tag instead of looking
 * the child views up again.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.model.ResumoAux;

import java.util.ArrayList;

public class ResumoGridAdapter extends BaseAdapter {
    private ArrayList<ResumoAux> resumoAux;
    //contexto
    private Context mContext;


    public ResumoGridAdapter(Context context, ArrayList<ResumoAux> resumoAux)
    {
        mContext = context;
        this.resumoAux = resumoAux;
    }

    @Override
    public int getCount() {
        return this.resumoAux.size();
    }

    @Override
    public ResumoAux getItem(int position) {
        return resumoAux.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        ResumoAux item = getItem(position);

        // A new cell is inflated and its ViewHolder is stored as the tag. Recycled cells get the
        // holder back from that tag, which skips findViewById on every call.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_resumo, null);

            holder.resumo_item_imagem = (ImageView) view.findViewById(R.id.resumo_item_imagem);
            holder.resumo_item_texto = (TextView) view.findViewById(R.id.resumo_item_texto);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.resumo_item_imagem.setImageResource(item.getIdIcon());
        // The total both selects the plural form and fills the format argument. For example, in
        // English a total of 1 uses the "one" form and 3 uses "other", each showing the number.
        holder.resumo_item_texto.setText(mContext.getResources().getQuantityString( item.getIdString(), item.getTotal() , item.getTotal() ));

        return view;
    }

    public static class ViewHolder {
        public ImageView resumo_item_imagem;
        public TextView resumo_item_texto;
    }
}
