/*
 * Fills favourite rows from a Cursor with the columns "title", "imageURL" and "imageInternal".
 * newView only inflates a row. bindView, which also runs on reused rows, sets the title and
 * cancels any pending load on the ImageView. It then sizes the image and loads it from the
 * internal file, else from the URL, else from the placeholder.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;

public class FavoritosCursorAdapter extends CursorAdapter {

    private Picasso picasso;

    public FavoritosCursorAdapter(Context context, Cursor c) {
        // Flag 0 sets neither FLAG_AUTO_REQUERY nor FLAG_REGISTER_CONTENT_OBSERVER, so the adapter
        // does not watch the cursor for changes.
        super(context, c,0);
        picasso = Picasso.with(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false keeps the root's layout_* attributes without
        // adding the view yet.
        return LayoutInflater.from(context).inflate(R.layout.item_favorito, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView favoritoTextView = (TextView) view.findViewById(R.id.favorito_nome_textView);
        ImageView favoritoImageView = (ImageView) view.findViewById(R.id.favorito_imagem_imageView);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.favorito_imagem_progressBar);

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column.
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String imagemUrl = cursor.getString(cursor.getColumnIndexOrThrow("imageURL"));
        String imagemInterna = cursor.getString(cursor.getColumnIndexOrThrow("imageInternal"));

        favoritoTextView.setText(title);

        // The view may be reused from another row, so its picture and any pending request are
        // cleared before the new load.
        favoritoImageView.setImageDrawable(null);
        picasso.cancelRequest(favoritoImageView);

        Utils.setImagemTamanhoRoteiros(context,favoritoImageView,0);
        // Both the internal path and the URL must be non-null and non-empty to be used. If both
        // are empty, the placeholder branch runs.
        if(imagemInterna != null && !imagemInterna.isEmpty())
        {
            progress.setVisibility(View.VISIBLE);
            // fit() without centerCrop scales the image inside the view's size. A null
            // transformation is passed to the callback helper.
            picasso.load(new File(imagemInterna)).fit().into(favoritoImageView, Utils.createPictureCallBack(context, favoritoImageView, progress, R.drawable.sem_imagem, null));
        }
        else if (imagemUrl != null && !imagemUrl.isEmpty())
        {
            progress.setVisibility(View.VISIBLE);
            picasso.load(imagemUrl).fit().into(favoritoImageView, Utils.createPictureCallBack(context,favoritoImageView,progress,R.drawable.sem_imagem,null));
        }
        else{
            progress.setVisibility(View.GONE);
            picasso.load(R.drawable.sem_imagem).fit().into(favoritoImageView);
        }

    }
}
