/*
 * Shows a list of EspacoDono entries, sorted by their local's name when the adapter is built.
 * getView reuses rows, stops any image load still pending on a reused row, and sets the name. It
 * then loads the picture from the internal file first, then from the URL, and otherwise shows a
 * placeholder. It also shows or hides the new-message badge. actualizaMensagensEspaco changes one
 * entry's count by nid and redraws the list. The adapter sorts the caller's list in place and
 * keeps it, so the caller sees the same order and the same count changes.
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
import welmevan.com.lisboacool.model.EspacoDono;
import welmevan.com.lisboacool.utils.CircleTransform;
import welmevan.com.lisboacool.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EspacoDonoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<EspacoDono> elementos;
    private Picasso picasso;
	
	public EspacoDonoAdapter(Context c,ArrayList<EspacoDono> elementos) {
		mContext = c;
		this.elementos = elementos;
		// Collections.sort reorders the passed list itself. String.compareTo is case-sensitive, so
		// "Zona" sorts before "adega". A null local or name throws NullPointerException here.
		Collections.sort(this.elementos, new Comparator<EspacoDono>() {
			@Override
			public int compare(EspacoDono lhs, EspacoDono rhs) {
				return lhs.getLocal().getNome().compareTo(rhs.getLocal().getNome());
			}
		});
        // One Picasso instance serves every row, which lets getView cancel a request made for an
        // earlier row on the same ImageView.
        picasso = Picasso.with(c);
	}

    public int getCount() {
		return elementos.size();
	}

    public EspacoDono getItem(int position) {
		return elementos.get(position);
	}

    /**
     * The id is just the position, so the same entry gets a different id if the list is reordered.
     */
    public long getItemId(int position) {
		return position;
	}

    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no row is available for reuse, so a new one is inflated.
        // Otherwise the old row's image has to be cleared first.
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout_* attributes on the item layout's root are ignored.
            convertView = inflater.inflate(R.layout.item_espaco_dono, null);
        }
        else
        {
            ((ImageView) convertView.findViewById(R.id.espaco_dono_imageView)).setImageDrawable(null);
            // A reused row may still have a load running for its previous entry. Clearing the
            // drawable and cancelling that load stops the old picture from showing in this row.
            picasso.cancelRequest((ImageView) convertView.findViewById(R.id.espaco_dono_imageView));
        }

        EspacoDono espaco = getItem(position);

        ((TextView) convertView.findViewById(R.id.espaco_dono_nome_textView)).setText(espaco.getLocal().getNome());

        // Stores the entry on the row view so it can be read back from the view.
        convertView.setTag(espaco);

        final ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.espaco_dono_progressBar);

        CircleTransform transformation = new CircleTransform();
        // Only null rules out the internal file here. An empty path still takes this branch,
        // unlike the URL check below.
        if(espaco.getLocal().getImagemInterna() != null) {
            progressBar.setVisibility(View.VISIBLE);
            picasso.load(new File(espaco.getLocal().getImagemInterna())).fit().centerCrop().transform(transformation).into((ImageView) convertView.findViewById(R.id.espaco_dono_imageView),
            Utils.createPictureCallBack(mContext, (ImageView) convertView.findViewById(R.id.espaco_dono_imageView),progressBar,R.drawable.sem_imagem,transformation));
        }
        else
        {
            if(espaco.getLocal().getImagemUrl() != null && !espaco.getLocal().getImagemUrl().isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                picasso.load(espaco.getLocal().getImagemUrl()).fit().centerCrop().transform(transformation).into((ImageView) convertView.findViewById(R.id.espaco_dono_imageView),
                Utils.createPictureCallBack(mContext, (ImageView) convertView.findViewById(R.id.espaco_dono_imageView),progressBar,R.drawable.sem_imagem,transformation));
            }else {
                // There is no source, so no callback is passed and the progress bar is hidden
                // right away.
                progressBar.setVisibility(View.GONE);
                picasso.load(R.drawable.sem_imagem).fit().centerCrop().transform(transformation).into((ImageView) convertView.findViewById(R.id.espaco_dono_imageView));
            }
        }

        // Zero hides the badge. Any other count is shown as text, for example 3 shows "3".
        if(espaco.getTotalMsgNovas() == 0) {
            convertView.findViewById(R.id.espaco_dono_total_mensagens).setVisibility(View.GONE);
        }
        else
        {
            convertView.findViewById(R.id.espaco_dono_total_mensagens).setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.espaco_dono_total_mensagens)).setText(""+espaco.getTotalMsgNovas());
        }

        return convertView;
    }

    /**
     * Scans the list in order for the first entry whose local nid equals nid, sets its count and
     * stops, so a later entry with the same nid is left alone. A local with a null nid throws
     * NullPointerException before any match.
     */
    public void actualizaMensagensEspaco(String nid, int totalNovas) {

        for(EspacoDono dono : elementos) {
            if(dono.getLocal().getNid().equals(nid)) {
                dono.setTotalMsgNovas(totalNovas);
                break;
            }
        }

        // Runs even when no entry matched, so the list always redraws.
        notifyDataSetChanged();

    }
}
