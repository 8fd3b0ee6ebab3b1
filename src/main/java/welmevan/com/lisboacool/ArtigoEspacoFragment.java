/*
 * Shows one place's article from the Local passed in the fragment arguments. It fills in an HTML
 * description that the user can expand or collapse, the address, and the cuisine, email and phone
 * rows, each hidden when empty or, for email and phone, when not flagged available. Below these
 * sit an image gallery, with the main image first, and a button that opens an email chooser to
 * request a review of the article.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.EspacoGaleriaAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Local;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ArtigoEspacoFragment extends Fragment {
    private static final String ARG_LOCAL = "ARG_LOCAL";

    /**
     * Read from the arguments in onCreate and used without null checks in onCreateView, so the
     * fragment must be created through newInstance.
     */
    private Local space;

    private View rootView;

    /**
     * Tracks whether the description is expanded, so each tap of "ler mais" switches between the
     * two states.
     */
    private boolean descricaoAberta = false;


    public static ArtigoEspacoFragment newInstance(Local local) {
        ArtigoEspacoFragment fragment = new ArtigoEspacoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LOCAL, local);
        fragment.setArguments(args);
        return fragment;
    }

    public ArtigoEspacoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            space = (Local) getArguments().getSerializable(ARG_LOCAL);
        }

        GoogleAnalyticsUser user = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker tracker = AppController.getmInstance().getDefaultTracker();
        tracker.setScreenName("ArtigoEspacoScreen");
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(user.getId(), user.getCodigo()).build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_artigo_espaco, container, false);

        ((TextView) rootView.findViewById(R.id.artigo_espaco_descricao_textView)).setText(Html.fromHtml(space.getDescricao()));

        rootView.findViewById(R.id.artigo_espaco_ler_mais).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing returns the text to 5 lines. Expanding raises the limit to the text
                // view's current line count and swaps the button label to match.
                if (descricaoAberta) {
                    ((TextView) rootView.findViewById(R.id.artigo_espaco_descricao_textView)).setMaxLines(5);
                    descricaoAberta = false;
                    ((TextView) view).setText(R.string.ler_mais);
                } else {
                    ((TextView) rootView.findViewById(R.id.artigo_espaco_descricao_textView)).setMaxLines(((TextView) rootView.findViewById(R.id.artigo_espaco_descricao_textView)).getLineCount());
                    descricaoAberta = true;
                    ((TextView) view).setText(R.string.ler_menos);
                }
            }
        });

        ((TextView) rootView.findViewById(R.id.artigo_espaco_morada_textView)).setText(space.getMorada());

        if (space.getTipoCozinha() != null && !space.getTipoCozinha().isEmpty()) {
            ((TextView) rootView.findViewById(R.id.artigo_espaco_tipo_cozinha_textView)).setText(space.getTipoCozinha());
        } else {
            rootView.findViewById(R.id.artigo_tipo_cozinha_linearLayout).setVisibility(View.GONE);
        }

        // The average price row is hidden for every place, whatever the Local holds.
        rootView.findViewById(R.id.artigo_preco_medio_linearLayout).setVisibility(View.GONE);

        // The email row is shown only when the address is non-empty and the place marks its email
        // as available. The phone row below follows the same rule.
        if (space.getEmail() != null && !space.getEmail().isEmpty() && space.isEmailDisponivel()) {
            ((TextView) rootView.findViewById(R.id.artigo_espaco_email_textView)).setText(space.getEmail());
        } else {
            rootView.findViewById(R.id.artigo_email_linearLayout).setVisibility(View.GONE);
        }

        if (space.getTelefone() != null && !space.getTelefone().isEmpty() && space.isTelefoneDisponivel()) {
            ((TextView) rootView.findViewById(R.id.artigo_espaco_telefone_textView)).setText(space.getTelefone());
        } else {
            rootView.findViewById(R.id.artigo_telefone_linearLayout).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.artigo_pedir_revisao_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pedirRevisaoArtigo();
            }
        });

        loadGaleria(true);

        return rootView;
    }

    private void pedirRevisaoArtigo() {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. The recipient
        // and subject, the latter with the place name appended, go in as extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_revisao_artigo)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_revisao_artigo) + " - " + space.getNome());

        try {
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.enviar_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.sem_cliente_email, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the gallery pager from getGaleriaApresentar. The circle indicator is attached only
     * when there is more than one page, so a single image shows without dots.
     */
    private void loadGaleria(boolean artigoMode) {
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.titles);

        EspacoGaleriaAdapter espacoGaleriaAdapter = new EspacoGaleriaAdapter(getActivity(), getGaleriaApresentar(), artigoMode, 40);
        viewPager.setAdapter(espacoGaleriaAdapter);

        if (espacoGaleriaAdapter.getCount() > 1) {
            titleIndicator.setViewPager(viewPager);
        }
    }

    /**
     * The main image always comes first, then the gallery images in order. For example, two
     * gallery images give three pages.
     */
    private ArrayList<String> getGaleriaApresentar() {
        ArrayList<String> values = new ArrayList<>();

        values.add(space.getImagemUrl());
        values.addAll(space.getGaleria());

        return values;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
