/*
 * Shows a chat conversation as a list with two row layouts: one for the user's own messages (isEu)
 * and one for the other party's. Because getItemViewType and getViewTypeCount are overridden, the
 * list recycles rows only within the same type, so the holder's views always match the inflated
 * layout. Avatars are loaded through one shared Picasso instance with a circle transform. Own
 * messages use imgEspaco or the AppController.getUser_2() avatar, depending on the espaco flag;
 * the other side uses the Mensagem's local image or URL. Each row also shows a shortened relative
 * time and, for own messages, a spinner until setCidMsg gives that message a cid.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.MensagemTexto;
import welmevan.com.lisboacool.utils.CircleTransform;
import welmevan.com.lisboacool.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.ocpsoft.prettytime.PrettyTime;

public class ConversaAdapter extends BaseAdapter {

	private static final int TYPE_EU = 0;
	private static final int TYPE_OUTRO = 1;
	/**
	 * There are two view types, so the count is TYPE_OUTRO + 1 = 2. Every value returned by
	 * getItemViewType must lie in 0..count-1.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_OUTRO + 1;
	private Mensagem mensagem;
	private ArrayList<MensagemTexto> conversa;
	private LayoutInflater mInflater;
	private Picasso picasso;
	/**
	 * One PrettyTime instance is reused to format every row's elapsed time.
	 */
	private PrettyTime p = new PrettyTime();
	private Context context;
	private boolean espaco;
	private String imgEspaco;

	public ConversaAdapter(Context context, Mensagem mensagem, boolean espaco,
			String imgespaco) {
		this.context = context;
		this.mensagem = mensagem;
		// The list returned by the Mensagem is kept and is appended to directly by adiconarMsg.
		conversa = mensagem.getListaMensagens();
		this.espaco = espaco;
		imgEspaco = imgespaco;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		picasso = Picasso.with(context);

	}

	/**
	 * One holder class serves both layouts. a_enviar_progressBar is looked up only for own-message
	 * rows and stays null in holders for the other layout.
	 */
	static public class ViewHolder {
		public TextView mensagem_texto_textView;
		public ImageView mensagem_avatar_imageView;
		public TextView mensagem_tempo_textView;
		public ProgressBar a_enviar_progressBar;
		public ProgressBar user_conversa_progressbar;
	}

	@Override
	public int getItemViewType(int position) {

		// Own messages map to TYPE_EU and all others to TYPE_OUTRO; the switch in getView relies
		// on exactly these two values.
		return (!getItem(position).isEu()) ? TYPE_OUTRO : TYPE_EU;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return conversa.size();
	}

	@Override
	public MensagemTexto getItem(int position) {
		return conversa.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		MensagemTexto msg = getItem(position);

		ViewHolder holder;
		// The layout is inflated by type, so both layouts must contain the ids looked up below.
		if (convertView == null) {
			holder = new ViewHolder();

			switch (type) {
			case TYPE_EU:

				convertView = mInflater.inflate(R.layout.item_minha_mensagem,
						null);

				break;
			case TYPE_OUTRO:

				convertView = mInflater.inflate(R.layout.item_outro_mensagem,
						null);

				break;

			default:
				break;
			}

			holder.mensagem_texto_textView = (TextView) convertView
					.findViewById(R.id.mensagem_texto_textView);
			holder.mensagem_avatar_imageView = (ImageView) convertView
					.findViewById(R.id.mensagem_avatar_imageView);
			holder.mensagem_tempo_textView = (TextView) convertView
					.findViewById(R.id.mensagem_tempo_textView);
			holder.user_conversa_progressbar = (ProgressBar) convertView
					.findViewById(R.id.user_conversa_progressbar);
			
			// Only the own-message layout is searched for the sending spinner.
			if (type == TYPE_EU) {
				holder.a_enviar_progressBar = (ProgressBar) convertView
					.findViewById(R.id.a_enviar_progressBar);
			}
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mensagem_texto_textView.setText(msg.getMensagem());

		// A new circle transform is created on each bind and passed to both Picasso and the
		// callback.
		CircleTransform transform = new CircleTransform();

		if (msg.isEu()) {

			// When espaco is set, own messages show imgEspaco instead of the getUser_2() avatar. A
			// null or empty imgEspaco falls back to sem_imagem.
			if (espaco) {
				if (imgEspaco != null && !imgEspaco.isEmpty()) {
					holder.user_conversa_progressbar
							.setVisibility(View.VISIBLE);

					// Any value containing "http" is loaded as a URL; anything else is treated as
					// a file path.
					if (imgEspaco.contains("http")) {

						picasso.load(imgEspaco).transform(transform)
								.into(holder.mensagem_avatar_imageView,
										Utils.createPictureCallBack(context,
												holder.mensagem_avatar_imageView,
												holder.user_conversa_progressbar,
												R.drawable.sem_imagem,
												transform));
					} else {
						picasso.load(new File(imgEspaco))
								.transform(transform)
								.into(holder.mensagem_avatar_imageView,
										Utils.createPictureCallBack(context,
												holder.mensagem_avatar_imageView,
												holder.user_conversa_progressbar,
												R.drawable.sem_imagem,
												transform));
					}
				} else {
					holder.user_conversa_progressbar.setVisibility(View.GONE);
					picasso.load(R.drawable.sem_imagem).fit()
							.transform(transform)
							.into(holder.mensagem_avatar_imageView);
				}

			} else {
				// A null or empty avatar shows avatar_vazio without a callback; otherwise the
				// spinner stays visible while the avatar loads.
				String foto = AppController.getUser_2().getAvatar();

				if (foto != null && !foto.isEmpty()) {
					holder.user_conversa_progressbar
							.setVisibility(View.VISIBLE);

					picasso.load(AppController.getUser_2().getAvatar())
							.transform(transform)
							.into(holder.mensagem_avatar_imageView,
									Utils.createPictureCallBack(context,
											holder.mensagem_avatar_imageView,
											holder.user_conversa_progressbar,
											R.drawable.avatar_vazio, transform));
				} else {
					holder.user_conversa_progressbar.setVisibility(View.GONE);
					picasso.load(R.drawable.avatar_vazio).fit()
							.transform(transform)
							.into(holder.mensagem_avatar_imageView);
				}

			}

		} else {

			// The local image is tried first whenever it is non-null. Values containing
			// "android.resource" are parsed as a Uri, and all others are opened as files.
			if (mensagem.getParaImagemLocal() != null) {
				holder.user_conversa_progressbar.setVisibility(View.VISIBLE);

				if (mensagem.getParaImagemLocal()
						.contains("android.resource")) {
					picasso.load(Uri.parse(mensagem.getParaImagemLocal()))
							.transform(transform)
							.into(holder.mensagem_avatar_imageView,
									Utils.createPictureCallBack(context,
											holder.mensagem_avatar_imageView,
											holder.user_conversa_progressbar,
											R.drawable.sem_imagem, transform));

				} else {
					picasso.load(new File(mensagem.getParaImagemLocal()))
							.transform(transform)
							.into(holder.mensagem_avatar_imageView,
									Utils.createPictureCallBack(context,
											holder.mensagem_avatar_imageView,
											holder.user_conversa_progressbar,
											R.drawable.sem_imagem, transform));
				}
			} else if (mensagem.getParaImagemURL() != null
					&& !mensagem.getParaImagemURL().isEmpty()) {

				// Falls back to the URL when there is no local image; the fallback drawable is the
				// same sem_imagem.
				picasso.load(mensagem.getParaImagemURL())
						.transform(transform)
						.into(holder.mensagem_avatar_imageView,
								Utils.createPictureCallBack(context,
										holder.mensagem_avatar_imageView,
										holder.user_conversa_progressbar,
										R.drawable.sem_imagem, transform));
			} else {
				holder.user_conversa_progressbar.setVisibility(View.GONE);

				picasso.load(R.drawable.sem_imagem).fit()
						.transform(transform)
						.into(holder.mensagem_avatar_imageView);
			}
		}

		// Shortens the elapsed time to its number plus the first letter of the unit. For example,
		// "3 hours" splits into "3" and "hours" and becomes "3 h".
		String tempo = p.formatDuration(p.approximateDuration(msg.getData()
				.getTime()));
		if (!(tempo == null || tempo.isEmpty())) {
			String[] tempoSplit = tempo.split(" ");
			// Text with fewer than two words is left as PrettyTime returned it.
			if (tempoSplit.length >= 2) {
				String tempoFinalString = tempoSplit[0];

				// A unit that is only one character long is kept whole.
				String ultimoCaracter = tempoSplit[1].length() > 1 ? tempoSplit[1]
						.substring(0, 1) : tempoSplit[1];
				tempoFinalString += " " + ultimoCaracter;
				tempo = tempoFinalString;
			}
		}

		// An empty result is shown as the agora string.
		holder.mensagem_tempo_textView
				.setText(tempo.isEmpty() ? context
						.getResources().getString(R.string.agora) : tempo);

		// On own rows, the spinner stays visible until the message has a non-empty cid.
		if (msg.isEu()) {
			if (msg.getCid() != null && !msg.getCid().isEmpty()) {
				holder.a_enviar_progressBar.setVisibility(View.GONE);
			} else {
				holder.a_enviar_progressBar.setVisibility(View.VISIBLE);
			}

		}

		return convertView;
	}

	/**
	 * Appends to the end of the conversation and redraws.
	 */
	public void adiconarMsg(MensagemTexto msg) {
		conversa.add(msg);
		notifyDataSetChanged();
	}

	/**
	 * Sets the cid on the first message with a matching id, which hides its spinner on the next
	 * bind. If no message matches, nothing is redrawn.
	 */
	public void setCidMsg(int id, String cid) {

		for (MensagemTexto msg : conversa) {
			if (msg.getId() == id) {
				msg.setCid(cid);
				notifyDataSetChanged();
				break;
			}
		}
	}

}
