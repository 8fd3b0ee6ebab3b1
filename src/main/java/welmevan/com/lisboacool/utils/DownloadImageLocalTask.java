/*
 * Downloads each given Local's image on a background thread into the app's private files folder
 * and records the saved path on the object and through the space data source. setContext must be
 * called before execute, because descarregar takes the folder from the context. The static
 * descarregar is also used by the other download tasks.
 */
package welmevan.com.lisboacool.utils;

import android.content.Context;
import android.os.AsyncTask;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.Local;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Guarda uma copia local da imagem de um espaco e regista-a no espaco (Space.imageInternal).
 */
public class DownloadImageLocalTask extends AsyncTask<Local, Void, Void> {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    // copia a imagem para um ficheiro da app; devolve o caminho, ou null se nao foi possivel
    static String descarregar(Context context, String url, String nome) {
        // The caller chooses the name, so a later download with the same name overwrites the
        // earlier file.
        File ficheiro = new File(context.getFilesDir(), nome);
        // try-with-resources closes both streams on success and on failure.
        try (InputStream in = new URL(url).openStream();
             OutputStream out = new FileOutputStream(ficheiro)) {
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, lidos);
            }
            return ficheiro.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException ends in null, which callers take as nothing saved.
            return null;
        }
    }

    @Override
    protected Void doInBackground(Local... locais) {
        for (Local local : locais) {
            // Locals without a database id or an image URL are skipped, since there is no row to
            // update or nothing to fetch.
            if (local.getId() == null || local.getImagemUrl() == null || local.getImagemUrl().isEmpty()) {
                continue;
            }
            // Files are named by nid: nid 42 gives espaco_42.
            String caminho = descarregar(context, local.getImagemUrl(), "espaco_" + local.getNid());
            if (caminho != null) {
                local.setImagemInterna(caminho);
                // Only downloads that succeed are stored; a failure leaves the record unchanged.
                AppController.getmInstance().getSpaceDataSource().actualizaImagemInterna(local.getId(), caminho);
            }
        }
        return null;
    }
}
