/*
 * Walks every route's days, hours and candidate entries on a background thread. It downloads the
 * image of each entry's Local that still needs one, records the path on the Local and in the space
 * data source, and counts the successes. onPostExecute logs that count against the total given
 * earlier, so setContext and setTotal must be called before execute.
 */
package welmevan.com.lisboacool.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Roteiro;

/**
 * Guarda copias locais das imagens dos espacos de um roteiro, para o ver sem ligacao.
 */
public class DownloadImagesTask extends AsyncTask<Roteiro, Void, Integer> {

    private Context context;
    /**
     * Used only in the log message and never compared with the count.
     */
    private int total;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    protected Integer doInBackground(Roteiro... roteiros) {
        int descarregadas = 0;
        for (Roteiro roteiro : roteiros) {
            for (DiaRoteiro dia : roteiro.getDias()) {
                for (Hora hora : dia.getHoras()) {
                    for (LocalInfo info : hora.getLocaisPossiveis()) {
                        Local local = info.getLocal();
                        // Locals with no id are skipped, since no row could be updated.
                        if (!Utils.temImagemPorDescarregar(local.getImagemUrl(), local.getImagemInterna()) || local.getId() == null) {
                            continue;
                        }
                        // Uses the same espaco_ naming as DownloadImageLocalTask, so both tasks
                        // write the same file for a given nid.
                        String caminho = DownloadImageLocalTask.descarregar(context, local.getImagemUrl(), "espaco_" + local.getNid());
                        if (caminho != null) {
                            local.setImagemInterna(caminho);
                            AppController.getmInstance().getSpaceDataSource().actualizaImagemInterna(local.getId(), caminho);
                            // Counts saved files only: five entries with one skipped and one
                            // failed give 3.
                            descarregadas++;
                        }
                    }
                }
            }
        }
        return descarregadas;
    }

    @Override
    protected void onPostExecute(Integer descarregadas) {
        // Runs on the main thread once the background work has finished.
        Log.d("DownloadImagesTask", descarregadas + " de " + total + " imagens");
    }
}
