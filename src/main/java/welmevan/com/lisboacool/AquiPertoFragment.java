/*
 * Shows a paged list of nearby places from DatabaseHandler.getAquiPerto, limited by six category
 * filter views that all start selected. loading, page and hasMore gate every request in loadInfo:
 * a scroll to the bottom asks for the next page, and tapping a filter resets paging and reloads
 * from page 0 with only that filter selected. The location is read once per page-0 load and reused
 * for later pages. The fragment registers on the app bus in onCreate and unregisters in onDestroy,
 * and favorite events update rows already in the adapter.
 */
package welmevan.com.lisboacool;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import welmevan.com.lisboacool.adapter.AquiPertoAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.customviews.ScrollDetectableListView;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.database.ParserHandler;
import welmevan.com.lisboacool.events.FavoritoEvent;
import welmevan.com.lisboacool.listeners.JSONArrayListener;
import welmevan.com.lisboacool.listeners.OnDetectScrollListener;
import welmevan.com.lisboacool.model.AquiPertoInfo;
import welmevan.com.lisboacool.model.Filtro;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.utils.Utils;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;

public class AquiPertoFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * Set before a request and cleared in both callbacks, so only one request runs at a time.
     */
    private boolean loading = false;
    /**
     * Zero-based page index. It is incremented before a "more" request and decremented again if
     * that request fails.
     */
    private int page = 0;

    /**
     * Becomes false once a page comes back empty, which stops further loads until clearLoading
     * sets it back to true.
     */
    private boolean hasMore = true;

    /**
     * Built in loadFiltros, one entry per filter view. Each request sends it, and onClick changes
     * which entries are selected.
     */
    private ArrayList<Filtro> filtros;

    private AquiPertoAdapter adapter;

    private ProgressBar progressBar;

    /**
     * Captured only when page 0 loads, so every later page of the same list is queried around the
     * same point.
     */
    private Location locationUsed = null;

    public static AquiPertoFragment newInstance() {
        AquiPertoFragment fragment = new AquiPertoFragment();
        return fragment;
    }

    public AquiPertoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleAnalyticsUser user = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker tracker = AppController.getmInstance().getDefaultTracker();
        tracker.setScreenName("AquiPertoScreen");
        // The user's id is used as the custom dimension index and its codigo as the dimension
        // value.
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(user.getId(), user.getCodigo()).build());

        // Paired with removeFromBus in onDestroy. Without it, favoritoEvent would never be
        // delivered.
        AppController.getmInstance().addToBus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_aqui_perto, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Must run before loadInfo, because loadInfo sends filtros with the request.
        loadFiltros();

        loadInfo(false);

        ((ScrollDetectableListView) rootView.findViewById(R.id.aqui_perto_listView)).setOnDetectScrollListener(new OnDetectScrollListener() {
            @Override
            public void onBottomScrolled() {
                // adapter stays null until the first page arrives, so a bottom scroll before then
                // cannot bump the page counter.
                if (adapter != null) {
                    Log.d("Scoll", "bottom load more");
                    loadInfo(true);
                }
            }

            @Override
            public void onTopScrolled() {

            }

            @Override
            public void onDownScrolling() {

            }

            @Override
            public void onUpScrolling() {

            }
        });

        ((ScrollDetectableListView) rootView.findViewById(R.id.aqui_perto_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                AquiPertoInfo espacoAquiPerto = adapter.getItem(position);
                // getItem may return null, in which case the tap does nothing.
                if (espacoAquiPerto != null) {
                    Intent intent = new Intent(getActivity(), EspacoActivity.class);
                    intent.putExtra(EspacoActivity.EXTRA_LOCAL, espacoAquiPerto.getLocal());
                    intent.putExtra(EspacoActivity.EXTRA_ROTEIRO_ID, -1);
                    intent.putExtra(EspacoActivity.EXTRA_AQUI_PERTO_INFO, espacoAquiPerto);

                    //iniciar animation
                    View imageView = view.findViewById(R.id.local_imagem_imageView);

                    // With an image in the row, its on-screen position and size are passed so
                    // EspacoActivity can animate from that spot, and overridePendingTransition(0,
                    // 0) turns off the default transition. Without an image, a slide animation is
                    // used instead.
                    if (imageView != null) {
                        Log.d("efeito", "efeito");
                        //iniciar activity com a resposta
                        int[] screenLocation = new int[2];
                        imageView.getLocationOnScreen(screenLocation);
                        intent.putExtra(EspacoActivity.EXTRA_LEFT, screenLocation[0]);
                        intent.putExtra(EspacoActivity.EXTRA_TOP, screenLocation[1]);
                        intent.putExtra(EspacoActivity.EXTRA_WIDTH, imageView.getWidth());
                        intent.putExtra(EspacoActivity.EXTRA_HEIGHT, imageView.getHeight());

                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        Utils.openIntent(getActivity(), intent, R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }
            }
        });

        return rootView;
    }

    private void loadInfo(boolean more) {
        if (!loading && hasMore && Utils.isOnline(getActivity(), true)) {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            // For example, after page 0 has loaded, a bottom scroll makes page 1 before the
            // request is built.
            if (more) {
                page++;
            }

            // Only a fresh load (page 0) reads the activity's last known location and reports the
            // current filters to analytics.
            if (page == 0) {
                MainActivity activity = (MainActivity) getActivity();
                locationUsed = activity.getLastKnownLocation();
                Utils.sendGoogleAnalyticsActionFiltros(filtros);
            }

            // When no location is known, null is passed for both latitude and longitude.
            DatabaseHandler.getAquiPerto(getResources().getString(R.string.lingua), page, filtros, locationUsed != null ? locationUsed.getLatitude() : null, locationUsed != null ? locationUsed.getLongitude() : null, new JSONArrayListener() {
                @Override
                public void onResponse(JSONArray response) {
                    progressBar.setVisibility(View.GONE);
                    ArrayList<AquiPertoInfo> listaEspacos = ParserHandler.parseListaEspacoAquiPerto(response);
                    // An empty page means the end of the results, so later bottom scrolls are
                    // ignored.
                    hasMore = !listaEspacos.isEmpty();
                    // The first response creates and attaches the adapter. Later ones, including
                    // loads after a filter change, which only clears the adapter, append to it.
                    if (adapter == null) {
                        adapter = new AquiPertoAdapter(getActivity(), listaEspacos);
                        ((ScrollDetectableListView) rootView.findViewById(R.id.aqui_perto_listView)).setAdapter(adapter);
                    } else {
                        adapter.addResults(listaEspacos);
                    }
                    checkHasData();
                    loading = false;
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    Log.d("loadInfo(ERROR)", error.toString());
                    loading = false;
                    // Undoes the increment so that the next bottom scroll asks for the same page
                    // again.
                    page--;
                }
            });
        }
    }

    private void checkHasData() {
        if (adapter != null) {
            adapter.isEmpty();
        }
    }

    /**
     * Each filter takes its id from the view's tag and remembers the view id, which onClick uses
     * to dim the views of unselected filters.
     */
    private void loadFiltros() {
        filtros = new ArrayList<>();

        View filtro1_view = rootView.findViewById(R.id.aqui_perto_1);
        filtros.add(new Filtro((String) filtro1_view.getTag(), true, R.id.aqui_perto_1));
        filtro1_view.setOnClickListener(this);

        View filtro2_view = rootView.findViewById(R.id.aqui_perto_2);
        filtros.add(new Filtro((String) filtro2_view.getTag(), true, R.id.aqui_perto_2));
        filtro2_view.setOnClickListener(this);

        View filtro4_view = rootView.findViewById(R.id.aqui_perto_4);
        filtros.add(new Filtro((String) filtro4_view.getTag(), true, R.id.aqui_perto_4));
        filtro4_view.setOnClickListener(this);

        View filtro5_view = rootView.findViewById(R.id.aqui_perto_5);
        filtros.add(new Filtro((String) filtro5_view.getTag(), true, R.id.aqui_perto_5));
        filtro5_view.setOnClickListener(this);

        View filtro6_view = rootView.findViewById(R.id.aqui_perto_6);
        filtros.add(new Filtro((String) filtro6_view.getTag(), true, R.id.aqui_perto_6));
        filtro6_view.setOnClickListener(this);

        View filtro7_view = rootView.findViewById(R.id.aqui_perto_7);
        filtros.add(new Filtro((String) filtro7_view.getTag(), true, R.id.aqui_perto_7));
        filtro7_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        rootView.findViewById(R.id.filtrar_por_textView).setVisibility(View.GONE);

        if (adapter != null) {
            // Switches the adapter to single-filter mode, which getFilterTextPos checks before
            // reporting the label position.
            adapter.setVariosFiltros(false);
        }

        String filtroTid = (String) view.getTag();

        TextView textView = (TextView) rootView.findViewById(R.id.textView0);

        for (Filtro filtro : filtros) {
            // The match is made on the view tag, so each filter view's tag must equal its Filtro
            // tid.
            if (filtro.getTid().equals(filtroTid)) {
                filtro.setSelected(true);

                view.setAlpha(1);

                int[] screenLocation = new int[2];
                view.getLocationOnScreen(screenLocation);

                int filtroWidth = view.getWidth();

                textView.setText(AppController.getmInstance().getCategorieFromKey(filtro.getTid()).getValue());

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                int margin = (int) Utils.dp2px(getActivity(), 20);

                int textWidth = width;
                int textHeight = height;

                // Measured with the screen size as an AT_MOST bound so getMeasuredWidth is valid
                // before the label is laid out.
                textView.measure(View.MeasureSpec.makeMeasureSpec(
                        textWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec
                        .makeMeasureSpec(textHeight, View.MeasureSpec.AT_MOST));

                textView.setVisibility(View.VISIBLE);

                //centrar o centro do texto
                int textViewCenterPoint = screenLocation[0] + filtroWidth / 2;
                int textViewWidth = textView.getMeasuredWidth();
                int posX = textViewCenterPoint - textViewWidth / 2;

                if (posX < margin) {
                    posX = margin;
                } else if (posX + textViewWidth > width - margin) {
                    posX = width - margin - textViewWidth;
                }

                textView.setX(posX);
            } else {
                filtro.setSelected(false);
                rootView.findViewById(filtro.getIdImage()).setAlpha((float) 0.2);
            }
        }

        // Resetting loading as well lets the new page-0 request start even while an earlier
        // request is still pending.
        clearLoading();
        loadInfo(false);
    }

    private void clearLoading() {
        loading = false;
        page = 0;
        hasMore = true;
        if (adapter != null) {
            adapter.clearValues();
        }
    }

    public ArrayList<Filtro> getFiltros() {
        return filtros;
    }

    /**
     * Returns an empty list before the first page has loaded.
     */
    public ArrayList<AquiPertoInfo> getValues() {
        if (adapter != null) {
            return adapter.getValues();
        } else {
            return new ArrayList<>();
        }
    }

    public int getPagina() {
        return page;
    }

    /**
     * Returns the label's x position only in single-filter mode with an adapter present, and -1
     * otherwise.
     */
    public float getFilterTextPos() {
        if (adapter != null && !adapter.isVariosFiltros()) {
            return rootView.findViewById(R.id.textView0).getX();
        } else {
            return -1;
        }
    }

    public Location getLocationUsed() {
        return locationUsed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppController.getmInstance().removeFromBus(this);
    }

    /**
     * Delivered through the app bus registration made in onCreate.
     */
    @Subscribe
    public void favoritoEvent(FavoritoEvent event) {
        if (adapter != null) {
            adapter.favoritoUpdate(event.getLocalId(), event.getLocalNid(), event.isFavorito());
        }
    }
}
