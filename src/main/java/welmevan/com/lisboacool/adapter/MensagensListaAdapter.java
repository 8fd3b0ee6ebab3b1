package welmevan.com.lisboacool.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.MensagemTexto;
import welmevan.com.lisboacool.utils.CircleTransform;
import welmevan.com.lisboacool.utils.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Conversation list with swipeable rows, filterable by recipient name. Filtering swaps the list
 * that is shown, while mStringFilterList keeps the full set.
 */
public class MensagensListaAdapter extends BaseSwipeAdapter implements Filterable {

	private Context mContext;
	private ValueFilter valueFilter;
	private ArrayList<Mensagem> elementos;
	private ArrayList<Mensagem> mStringFilterList;
	private Picasso picasso;
	private PrettyTime p = new PrettyTime();
	private AlertDialog alertDialog;

	public MensagensListaAdapter(Context ctx, ArrayList<Mensagem> elementos) {
		this.mContext = ctx;
		this.elementos = elementos;
		// Both fields start as the same list object. They only diverge after a non-empty filter is
		// published.
		this.mStringFilterList = elementos;

		this.picasso = Picasso.with(this.mContext);
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Only builds the row and its listeners. All per-item data is bound in fillValues, which
		// must set every field because rows are reused.
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_lista_mensagens2, null);
		SwipeLayout swipeLayout = (SwipeLayout) (v.findViewById(getSwipeLayoutResourceId(position)));

		swipeLayout.findViewById(R.id.bottom_wrapper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "Apagar", Toast.LENGTH_SHORT).show();
			}
		});

		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(mContext, "Long Click", Toast.LENGTH_SHORT).show();
				return false;
			}
		});

		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		Mensagem m = getItem(position);

		((TextView) convertView.findViewById(R.id.nome_espaco_mensagem_item)).setText(m.getParaNome());

		// Tags the swipe's bottom wrapper with the conversation, so a handler on that wrapper can
		// tell which item it belongs to.
		convertView.findViewById(getSwipeLayoutResourceId(position)).findViewById(R.id.bottom_wrapper).setTag(m);
		convertView.setTag(m);

		final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.imagem_espaco_mensagem_item_progressBar);
		CircleTransform ct = new CircleTransform();

		// A non-null local image wins over the URL. Strings containing "android.resource" are
		// loaded as a resource URI, and anything else as a file path.
		if (m.getParaImagemLocal() != null) {
			progressBar.setVisibility(View.VISIBLE);

			if (m.getParaImagemLocal().contains("android.resource")) {
				Uri uri = Uri.parse(m.getParaImagemLocal());
				picasso.load(uri)
						.fit()
						.transform(ct)
						.into((ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
								Utils.createPictureCallBack(mContext,
										(ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
										progressBar, R.drawable.sem_imagem, ct));
			} else {
				picasso.load(new File(m.getParaImagemLocal()))
						.fit()
						.transform(ct)
						.into((ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
								Utils.createPictureCallBack(mContext,
										(ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
										progressBar, R.drawable.sem_imagem, ct));
			}
		} else if (m.getParaImagemURL() != null && !m.getParaImagemURL().isEmpty()) {

			picasso.load(m.getParaImagemURL())
					.fit()
					.transform(ct)
					.into((ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
							Utils.createPictureCallBack(mContext,
									(ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item),
									progressBar, R.drawable.sem_imagem, ct));
		} else {
			// With no image source, the progress bar is hidden and the placeholder is loaded
			// without a callback.
			progressBar.setVisibility(View.GONE);

			picasso.load(R.drawable.sem_imagem)
					.fit()
					.transform(ct)
					.into((ImageView) convertView.findViewById(R.id.imagem_espaco_mensagem_item));
		}

		// The unread counter is hidden at zero. It must be reset in both branches because the row
		// may be reused.
		if (m.getTotalNaoLidas() == 0) {
			convertView.findViewById(R.id.contador_mensagens_novas_item_textView).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.contador_mensagens_novas_item_textView).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.contador_mensagens_novas_item_textView)).setText(m.getTotalNaoLidas() + "");
		}

		// The last entry of getListaMensagens is shown as the latest message. An empty list throws
		// IndexOutOfBoundsException here.
		MensagemTexto msg = m.getListaMensagens().get(m.getListaMensagens().size() - 1);

		((TextView) convertView.findViewById(R.id.tempo_ultima_mensagem_item_textView)).setText(p.formatDuration(p.approximateDuration(msg.getData().getTime())));
		((TextView) convertView.findViewById(R.id.ultima_mensagem_item_textView)).setText(msg.getMensagem());
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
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
		// Ids are positions, so the same conversation gets a different id after filtering.
		return position;
	}

	@Override
	public Filter getFilter() {
		if (valueFilter == null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	private class ValueFilter extends Filter {

		// Invoked in a worker thread to filter the data according to the
		// constraint.
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Case-insensitive substring match on getParaNome, which must not be null. A null or
			// empty constraint restores the full list.
			if (constraint != null && constraint.length() > 0) {
				ArrayList<Mensagem> filterList = new ArrayList<Mensagem>();
				// Runs on the filter's worker thread, reading mStringFilterList while the UI
				// thread may still use it.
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
			// After an empty constraint, elementos becomes the same object as mStringFilterList
			// again.
			elementos = (ArrayList<Mensagem>) results.values;
			notifyDataSetChanged();
		}
	}

}
