/*
 * Shows a waiting screen while a route plan for a date range and route type is requested.
 * onCreateView shuffles ten image views, bounces them one after another through a shared Handler,
 * and posts the plan request on the same Handler five seconds later. The response either opens the
 * returned route in MainActivity or shows a warning and calls MainActivity's mostrarRoteiro with
 * null. onDestroyView clears every pending runnable on that Handler and cancels queued requests
 * tagged "getPlan", so neither the animation nor the reply reaches a fragment whose view is gone.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.database.ParserHandler;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.DisplayNextView;
import welmevan.com.lisboacool.utils.Flip3dAnimation;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CriarRoteiroEsperaFragment extends Fragment {

    /**
     * Created in initAnimationCriarRoteiro and shared by the bounce runnables and the delayed plan
     * request, which lets onDestroyView drop all of them in one call.
     */
    private Handler handler;
    private ArrayList<ImageView> imagens;
    private ImageView image1;
    private ImageView image2;
    private static final String ARG_INICIO = "inicio";
    private static final String ARG_FIM = "fim";
    private static final String ARG_TIPO_ROTEIRO = "tipoRoteiro";
    /**
     * The range is passed unchanged to the plan request and to the parser; both calendars come
     * from the arguments as Serializable values.
     */
    private GregorianCalendar inicio, fim;
    private int tipoRoteiro;

    private View rootView;


    public static CriarRoteiroEsperaFragment newInstance(GregorianCalendar inicio, GregorianCalendar fim, int tipoRoteiro) {
        CriarRoteiroEsperaFragment fragment = new CriarRoteiroEsperaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INICIO, inicio);
        args.putSerializable(ARG_FIM, fim);
        args.putInt(ARG_TIPO_ROTEIRO, tipoRoteiro);
        fragment.setArguments(args);
        return fragment;
    }

    public CriarRoteiroEsperaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            inicio = (GregorianCalendar) getArguments().getSerializable(ARG_INICIO);
            fim = (GregorianCalendar) getArguments().getSerializable(ARG_FIM);
            tipoRoteiro = getArguments().getInt(ARG_TIPO_ROTEIRO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_criar_roteiro_espera, container, false);

        imagens = new ArrayList<ImageView>();
        imagens.add((ImageView) rootView.findViewById(R.id.criar_roteiro_imageView1));
        imagens.add((ImageView) rootView.findViewById(R.id.criar_roteiro_imageView2));
        imagens.add((ImageView) rootView.findViewById(R.id.criar_roteiro_imageView3));
        imagens.add((ImageView) rootView.findViewById(R.id.criar_roteiro_imageView4));
        imagens.add((ImageView) rootView.findViewById(R.id.criar_roteiro_imageView5));
        imagens.add((ImageView) rootView.findViewById(R.id.criar_roteiro_imageView6));
        imagens.add((ImageView) rootView.findViewById(R.id.criar_roteiro_imageView7));
        imagens.add((ImageView) rootView.findViewById(R.id.criar_roteiro_imageView8));
        imagens.add((ImageView) rootView.findViewById(R.id.criar_roteiro_imageView9));
        imagens.add((ImageView) rootView.findViewById(R.id.criar_roteiro_imageView10));
        // Shuffling with a time seed gives a different bounce order on each visit, because the
        // animation walks this list in order.
        Collections.shuffle(imagens, new Random(System.nanoTime()));

        image1 = (ImageView) rootView.findViewById(R.id.criar_roteiro_imageView0);
        image2 = (ImageView) rootView.findViewById(R.id.criar_roteiro_imageView00);
        // The second image starts hidden; applyRotation passes both images to DisplayNextView as
        // the listener of image1's rotation.
        image2.setVisibility(View.GONE);
        // This call creates handler, so it must stay before the postDelayed below or that line
        // fails on a null handler.
        initAnimationCriarRoteiro();

        // Request the plan only after the waiting animation has had time to play
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                DatabaseHandler.getPlan(getActivity().getString(R.string.lingua), inicio, fim, tipoRoteiro, new JSONObjectListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Roteiro roteiro = null;
                        boolean ok = false;
                        int numberOfdays = 0;
                        // If the response lacks a boolean "OK" field, the exception leaves ok
                        // false and numberOfdays 0, so the code takes the warning branch with a
                        // count of 0.
                        try {
                            ok = response.getBoolean("OK");
                            if (!ok) {
                                numberOfdays = response.getInt("numberOfdays");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!ok) {
                            // The count both picks the plural form and fills the text; for
                            // example, numberOfdays 3 selects the form for 3 and inserts 3.
                            Toast.makeText(getActivity(), getResources().getQuantityString(R.plurals.aviso_mais_x_dias, numberOfdays, numberOfdays), Toast.LENGTH_LONG).show();
                            ((MainActivity) getActivity()).mostrarRoteiro(null);

                        } else {
                            // A null from the parser gets its own warning, distinct from the
                            // refused-request message above.
                            roteiro = ParserHandler.parsePossivelRoteiroFromJson(response, tipoRoteiro, inicio, fim, getString(R.string.titulo_hora_livre));
                            if (roteiro != null) {
                                ((MainActivity) getActivity()).setContainer(RoteiroFragment.newInstance(roteiro), true);
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.aviso_sem_roteiro), Toast.LENGTH_LONG).show();
                                ((MainActivity) getActivity()).mostrarRoteiro(null);
                            }
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), R.string.problema_criar_roteiro, Toast.LENGTH_SHORT).show();
                        ((MainActivity) getActivity()).mostrarRoteiro(null);
                    }
                });
            }
        }, 5000);


        return rootView;
    }

    private void initAnimationCriarRoteiro() {
        handler = new Handler();
        // The first image bounces at 100 ms and each next one 700 ms later, so the ten images
        // start at 100, 800 and so on up to 6400 ms. The plan request, due at 5000 ms, goes out
        // while the ninth and tenth bounces are still pending.
        int prev = 100;
        // Bounce each image in turn, 700 ms apart
        for (final ImageView imagem : imagens) {
            // Each runnable captures its own image through the final loop variable.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    YoYo.with(Techniques.BounceIn).
                            duration(700).
                            playOn(imagem);
                }
            };

            handler.postDelayed(r, prev);
            prev += 700;
        }
    }

    private void flip() {
        // Turns image1 a quarter turn until it is edge-on; the fill-after flag keeps it at 90
        // degrees when the animation ends.
        applyRotation(0, 90);
    }

    private void applyRotation(float start, float end) {
        // Find the center of image
        final float centerX = image1.getWidth() / 2.0f;
        final float centerY = image1.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Flip3dAnimation rotation =
                new Flip3dAnimation(start, end, centerX, centerY);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setAnimationListener(new DisplayNextView(true, image1, image2));

        image1.startAnimation(rotation);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // fora do ecra de espera: nem o pedido adiado nem a sua resposta chegam a um fragmento sem actividade
        handler.removeCallbacksAndMessages(null);
        // Volley does not deliver responses for cancelled requests, so a reply to a request tagged
        // "getPlan" that is still in flight never reaches the listener above.
        AppController.getmInstance().getRequestQueue().cancelAll("getPlan");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
