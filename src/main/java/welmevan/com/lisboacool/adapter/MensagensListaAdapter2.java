package welmevan.com.lisboacool.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.MensagemTexto;
import welmevan.com.lisboacool.utils.CircleTransform;
import welmevan.com.lisboacool.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Conversation list built on BaseAdapter with recycled row views, filterable by recipient name.
 * mStringFilterList keeps the full set while elementos holds what is shown.
 */
public class MensagensListaAdapter2 extends BaseAdapter implements Filterable {

    private Context mContext;
    private ValueFilter valueFilter;
    private ArrayList<Mensagem> elementos;
    private ArrayList<Mensagem> mStringFilterList;
    private Picasso picasso;
    private PrettyTime p = new PrettyTime();
    private AlertDialog alertDialog;

    public MensagensListaAdapter2(Context ctx, ArrayList<Mensagem> elementos) {
        this.mContext = ctx;
        this.elementos = elementos;
        // Both fields start as the same list object. addMensagem relies on comparing these
        // references.
        this.mStringFilterList = elementos;

        this.picasso = Picasso.with(this.mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView may be a recycled row from another conversation, so every view state below
        // must be set on each call.
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_lista_mensagens2, null);
        }

        Mensagem m = getItem(position);

        TextView tv = (TextView) convertView.findViewById(R.id.nome_espaco_mensagem_item);
        tv.setText(m.getParaNome());

        convertView.setTag(m);

        final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.imagem_espaco_mensagem_item_progressBar);
        CircleTransform ct = new CircleTransform();

        if (m.getParaImagemLocal() != null) {
            progressBar.setVisibility(View.VISIBLE);

            if (m.getParaImagemLocal().contains("android.resource")) {
                Uri uri = Uri.parse(m.getParaImagemLocal());
                picasso.load(uri)
                        .transform(ct)
                        .into((ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
                                Utils.createPictureCallBack(mContext,
                                        (ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
                                        progressBar, R.drawable.avatar_vazio, ct));
            } else {
                picasso.load(new File(m.getParaImagemLocal()))
                        .transform(ct)
                        .into((ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
                                Utils.createPictureCallBack(mContext,
                                        (ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
                                        progressBar, R.drawable.avatar_vazio, ct));
            }
        } else if (m.getParaImagemURL() != null && !m.getParaImagemURL().isEmpty()) {

            picasso.load(m.getParaImagemURL())
                    .transform(ct)
                    .into((ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
                            Utils.createPictureCallBack(mContext,
                                    (ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
                                    progressBar, R.drawable.avatar_vazio, ct));
        } else {
            progressBar.setVisibility(View.GONE);

            picasso.load(R.drawable.avatar_vazio)
                    .fit()
                    .transform(ct)
                    .into((ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item));
        }

        // Both branches set the counter visibility and the typeface. Otherwise a recycled row
        // could keep the bold name or the count of another conversation.
        if (m.getTotalNaoLidas() == 0) {
            convertView.findViewById(R.id.contador_mensagens_novas_item_textView).setVisibility(View.GONE);
            tv.setTypeface(null, Typeface.NORMAL);
        } else {
            convertView.findViewById(R.id.contador_mensagens_novas_item_textView).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.contador_mensagens_novas_item_textView)).setText(m.getTotalNaoLidas() + "");
            tv.setTypeface(null, Typeface.BOLD);
        }

        // The last entry of getListaMensagens is taken as the latest message. An empty list throws
        // IndexOutOfBoundsException.
        MensagemTexto msg = m.getListaMensagens().get(m.getListaMensagens().size() - 1);

        // If the formatted time is empty, the R.string.agora text is shown instead.
        String tempo = p.formatDuration(p.approximateDuration(msg.getData().getTime()));

        //Abrevia a unidade de tempo para a primeira letra.
        if (tempo != null && !tempo.isEmpty()) {
            String[] tempoSplit = tempo.split(" ");

            // With two or more tokens, only the number and the unit's first letter are kept, e.g.
            // "3 minutes ago" becomes "3 m". A single-token result is left unchanged.
            if (tempoSplit.length >= 2) {
                tempo = tempoSplit[0] + " " + ((tempoSplit[1].length() > 1) ? tempoSplit[1].substring(0, 1) : tempoSplit[1]);
            }
        }

        ((TextView) convertView.findViewById(R.id.tempo_ultima_mensagem_item_textView)).setText(tempo.isEmpty() ? mContext.getResources().getString(R.string.agora) : tempo);
        ((TextView) convertView.findViewById(R.id.ultima_mensagem_item_textView)).setText(msg.getMensagem());

        return convertView;
    }


    @Override
    public Mensagem getItem(int position) {
        return elementos.get(position);
    }

    @Override
    public int getCount() {
        return elementos.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the filter changes the shown list.
        return position;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * Searches the full list, not just the shown one. Shown items are the same objects, so the
     * change appears under a filter too. Only the first match is updated, an unknown id does
     * nothing, and nidMensagem must not be null.
     */
    public void addMensagemTexto(String nidMensagem, MensagemTexto msg) {
        for (Mensagem m : mStringFilterList) {
            if (nidMensagem.equals(m.getNidMensagem())) {
                m.adicionarMsg(msg);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Without a filter both fields point to one list, so adding to both would insert the
     * conversation twice.
     */
    public void addMensagem(Mensagem m) {
        // com um filtro activo, a conversa fica tambem na lista inteira
        if (elementos != mStringFilterList)
            mStringFilterList.add(m);
        // Appended to the shown list even if its name does not match the active filter text.
        elementos.add(m);
        notifyDataSetChanged();
    }

    private class ValueFilter extends Filter {

        // Invoked in a worker thread to filter the data according to the
        // constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Mensagem> filterList = new ArrayList<Mensagem>();
                // Runs on the filter's worker thread, reading mStringFilterList while the UI
                // thread may modify it via addMensagem.
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if ((mStringFilterList.get(i).getParaNome().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        filterList.add(mStringFilterList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;

        }

        // Invoked in the UI thread to publish the filtering results in the user
        // interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // After an empty constraint, elementos is the same object as mStringFilterList again.
            elementos = (ArrayList<Mensagem>) results.values;
            notifyDataSetChanged();
        }
    }

}
