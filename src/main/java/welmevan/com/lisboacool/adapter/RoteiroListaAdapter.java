/*
 * Shows saved routes as swipeable list rows, each with a category icon and name, a date range, and
 * a hidden delete panel revealed by swiping. The swipe base adapter builds a row in generateView
 * and binds it in fillValues. fillValues tags the delete panel with the row's Roteiro. The click
 * listener set up in generateView reads that tag and passes it to apagarRoteiro. That method asks
 * for confirmation, deletes the route through the app's plan data source, and on success drops it
 * from the list and refreshes.
 */
package welmevan.com.lisboacool.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

public class RoteiroListaAdapter extends BaseSwipeAdapter {
    private Context mContext;
    /**
     * Holds the most recently created confirmation dialog; the button listener dismisses it
     * through this field rather than through the dialog argument.
     */
    private AlertDialog alertDialog;
    /**
     * Assigned, not copied, so removals made after a delete also change the list the caller passed
     * in.
     */
    private ArrayList<Roteiro> elementos;

    public RoteiroListaAdapter(Context context, ArrayList<Roteiro> elementos) {
        mContext = context;
        this.elementos = elementos;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated without a parent, so the row's root layout parameters are not applied from the
        // list.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_roteiro_lista, null);
        // Every position maps to the same swipe id, so each row is looked up the same way.
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.findViewById(R.id.bottom_wrapper).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is read at click time because fillValues rewrites it each time the row
                // is rebound; this listener is attached only once per inflated row.
                apagarRoteiro(swipeLayout, (Roteiro) v.getTag());
            }
        });

        v.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, "Click", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so after the toast the event
                // is not marked as handled.
                return false;
            }
        });
        return v;
    }

    private void apagarRoteiro(final SwipeLayout swipeLayout, final Roteiro roteirotoDelete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Closing the swipe first slides the delete panel back before the dialog opens, whatever
        // the user then chooses.
        swipeLayout.close();
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The confirmation is dismissed before the progress dialog appears, so
                        // only one dialog is on screen.
                        alertDialog.dismiss();
                        ProgressDialog progressDialog = Utils.createRingProgressDialog(mContext, mContext.getResources().getString(R.string.por_favor_aguarde), mContext.getResources().getString(R.string.a_apagar_roteiro));
                        progressDialog.show();
                        // A delete is keyed by the route id; only a true result removes the row,
                        // so on failure the list stays unchanged and a toast is shown.
                        if (AppController.getmInstance().getPlanDataSource().deletePlan(roteirotoDelete.getId())) {
                            // The object removed is the same reference that fillValues placed in
                            // the tag, taken from this list by getItem.
                            elementos.remove(roteirotoDelete);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, "Erro a apagar roteiro.", Toast.LENGTH_SHORT).show();
                        }
                        // The progress dialog is shown and dismissed inside the same click
                        // handler, around a delete call that runs on the calling thread.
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

        alertDialog = builder.setMessage(R.string.tem_a_certeza_apagar_roteiro).setPositiveButton(R.string.sim, dialogClickListener).setNegativeButton(R.string.nao, dialogClickListener).create();
        alertDialog.show();

    }

    @Override
    public void fillValues(int position, View convertView) {
        Roteiro currentItem = getItem(position);
        // Any category not equal to the romantic, historic or music constants falls through to the
        // restaurant icon and label.
        if (currentItem.getCategoria() == AppController.ROTEIRO_ROMANTICO) {
            ((ImageView) convertView.findViewById(R.id.imagem_tipo_roteiro_item)).setImageResource(R.drawable.roteiro_romantico_icon);
            ((TextView) convertView.findViewById(R.id.nome_tipo_roteiro_item)).setText(R.string.roteiro_romantico);
        } else if (currentItem.getCategoria() == AppController.ROTEIRO_HISTORICO) {
            ((ImageView) convertView.findViewById(R.id.imagem_tipo_roteiro_item)).setImageResource(R.drawable.roteiro_historico_icon);
            ((TextView) convertView.findViewById(R.id.nome_tipo_roteiro_item)).setText(R.string.roteiro_historico);
        } else if (currentItem.getCategoria() == AppController.ROTEIRO_FAZ_MUSICA_LISBOA) {
            ((ImageView) convertView.findViewById(R.id.imagem_tipo_roteiro_item)).setImageResource(R.drawable.icon_faz_musica_lisboa);
            ((TextView) convertView.findViewById(R.id.nome_tipo_roteiro_item)).setText(R.string.roteiro_faz_musica_lisboa);
        } else {
            ((ImageView) convertView.findViewById(R.id.imagem_tipo_roteiro_item)).setImageResource(R.drawable.roteiro_restaurante_icon);
            ((TextView) convertView.findViewById(R.id.nome_tipo_roteiro_item)).setText(R.string.roteiro_restaurantes);
        }
        ((TextView) convertView.findViewById(R.id.datas_roteiro_item)).setText(AppController.getmInstance().dateFormat.format(currentItem.getDataInicio().getTime()) + " " + mContext.getString(R.string.a) + " "
                + AppController.getmInstance().dateFormat.format(currentItem.getDataFim().getTime()));
        // Refreshes the delete panel's tag on every bind, because a recycled row would otherwise
        // still point at the route it showed before.
        convertView.findViewById(getSwipeLayoutResourceId(position)).findViewById(R.id.bottom_wrapper).setTag(currentItem);
        convertView.setTag(currentItem);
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
        // Ids are plain positions, so after a removal every following row's id shifts down by one.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
