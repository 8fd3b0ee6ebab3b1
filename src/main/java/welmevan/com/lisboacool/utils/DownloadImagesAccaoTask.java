/*
 * Walks every route's days, hours and candidate LocalInfo entries on a background thread. It
 * downloads each action image that Utils.temImagemPorDescarregar reports as still needed and
 * records the saved path on the entry and in the visit data source. setContext must be called
 * before execute.
 */
package welmevan.com.lisboacool.utils;

import android.content.Context;
import android.os.AsyncTask;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Roteiro;

/**
 * Guarda copias locais das imagens das accoes (cada opcao de cada hora) de um roteiro.
 */
public class DownloadImagesAccaoTask extends AsyncTask<Roteiro, Void, Void> {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Roteiro... roteiros) {
        for (Roteiro roteiro : roteiros) {
            for (DiaRoteiro dia : roteiro.getDias()) {
                for (Hora hora : dia.getHoras()) {
                    for (LocalInfo info : hora.getLocaisPossiveis()) {
                        // Entries with no id are skipped because their stored row could not be
                        // updated.
                        if (!Utils.temImagemPorDescarregar(info.getImagemAccaoURL(), info.getImagemAccaoInterna()) || info.getId() == null) {
                            continue;
                        }
                        // The file is named accao_ plus the entry id, so id 7 gives accao_7.
                        String caminho = DownloadImageLocalTask.descarregar(context, info.getImagemAccaoURL(), "accao_" + info.getId());
                        if (caminho != null) {
                            info.setImagemAccaoInterna(caminho);
                            // Only successful downloads are persisted; a failure leaves the entry
                            // as it was.
                            AppController.getmInstance().getVisitDataSource().actualizaImagemAccaoInterna(info.getId(), caminho);
                        }
                    }
                }
            }
        }
        return null;
    }
}
