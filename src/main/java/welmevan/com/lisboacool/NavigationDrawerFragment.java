/*
 * Builds and runs the app's side drawer: it inflates the drawer layout, wires each menu row to
 * open an activity, swap MainActivity's content or offer an email chooser, and fills a user header
 * and two lists. The inflated root mDrawerListView is the shared state every later method looks
 * views up in, so none of them may run before onCreateView. Scheduled roteiros come straight from
 * AppController, while the owner's spaces are fetched asynchronously and only for a logged-in
 * user. The fragment joins the app event bus in onCreateView and leaves it in onDestroy; bus
 * events refresh the roteiro list or reload the user header. The host is cast to
 * NavigationDrawerCallbacks in onAttach and to MainActivity in the click handlers, and setUp must
 * be called before isDrawerOpen can report true.
 */
package welmevan.com.lisboacool;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.EspacoDonoAdapter;
import welmevan.com.lisboacool.adapter.RoteiroMenuAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.customviews.ExpandableHeightListView;
import welmevan.com.lisboacool.events.RemoveRoteiroEvent;
import welmevan.com.lisboacool.events.UserUpdateEvent;
import welmevan.com.lisboacool.listeners.EspacoDonosListener;
import welmevan.com.lisboacool.model.EspacoDono;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.model.Utilizador;
import welmevan.com.lisboacool.utils.CircleTransform;
import welmevan.com.lisboacool.utils.Utils;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a
 * navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set from the host activity in onAttach and cleared in onDetach.
     */
    private NavigationDrawerCallbacks mCallbacks;


    /**
     * Both this and mFragmentContainerView are assigned only in setUp; until then isDrawerOpen
     * returns false.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Root of the inflated drawer layout; every findViewById in this class goes through it.
     */
    private View mDrawerListView;
    private View mFragmentContainerView;


    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public NavigationDrawerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Makes the framework route options-menu calls to this fragment; both menu overrides below
        // only defer to super.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the framework, not by the
        // inflater.
        mDrawerListView = inflater.inflate(
                R.layout.fragment_navigation_drawer,
                container, false);


        // User Info
        mDrawerListView.findViewById(R.id.user_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MainActivity) getActivity()).closeDrawer();

                // A logged-in user goes to the profile screen; anyone else is sent to the sign-in
                // or create-account flow.
                if (AppController.getmInstance().isIsLogged()) {
                    // Open perfil
                    Intent intent = new Intent(getActivity(), PerfilActivity.class);
                    Utils.openIntent(getActivity(), intent, R.anim.slide_in_left, R.anim.slide_out_left);
                } else
                    Utils.abrirIniciarSessaoOuCriarConta(getActivity(), false);
            }
        });

        // Must follow the inflate above, since it writes into views under mDrawerListView.
        loadInfoUser();

        // Wraps AppController's scheduled roteiros; later refreshes only notify this adapter and
        // never build a new one.
        roteirosAdapter = new RoteiroMenuAdapter(getActivity(), AppController.getmInstance().getRoteirosAgendados());
        ((ExpandableHeightListView) mDrawerListView.findViewById(R.id.roteiros_agendados_listView)).requestDisallowInterceptTouchEvent(true);
        ((ExpandableHeightListView) mDrawerListView.findViewById(R.id.roteiros_agendados_listView)).setAdapter(roteirosAdapter);
        ((ExpandableHeightListView) mDrawerListView.findViewById(R.id.roteiros_agendados_listView)).setExpanded(true);
        ((ExpandableHeightListView) mDrawerListView.findViewById(R.id.roteiros_agendados_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The Roteiro is read from the tag on the row's delete button, not from the adapter
            // position, so a row without that button does nothing.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (view.findViewById(R.id.delete_btn_item) != null) {
                    Roteiro roteiro = (Roteiro) view.findViewById(R.id.delete_btn_item).getTag();

                    ((MainActivity) getActivity()).closeDrawer();
                    ((MainActivity) getActivity()).mostrarRoteiro(roteiro);
                }
            }
        });

        // Sets the end-of-list divider's visibility from the adapter's contents as they stand
        // right after creation.
        verificaRoteirosAgendadosLista();


        //Novo roteiro
        mDrawerListView.findViewById(R.id.novo_roteiro_imageView).setOnClickListener(new View.OnClickListener() {
            // Replaces MainActivity's content with a new CriarRoteiroFragment built from two empty
            // strings, then closes the drawer.
            @Override
            public void onClick(View view) {

                ((MainActivity) getActivity()).setContainer(CriarRoteiroFragment.newInstance("", ""), false);
                ((MainActivity) getActivity()).closeDrawer();

            }
        });


        // Meus Roteiros
        mDrawerListView.findViewById(R.id.meus_roteiros_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the user's own roteiros with the same slide-in animation pair used by the
                // other menu rows.
                Intent intent = new Intent(getActivity(), MeusRoteirosActivity.class);
                Utils.openIntent(getActivity(), intent, R.anim.slide_in_left, R.anim.slide_out_left);

                ((MainActivity) getActivity()).closeDrawer();

            }
        });

        //Mensagens
        mDrawerListView.findViewById(R.id.mensagens_menu).setVisibility(View.GONE);
        // The messages row and its divider start hidden; the click listener below is still set on
        // that row.
        mDrawerListView.findViewById(R.id.linha_menu_mensagens).setVisibility(View.GONE);

        mDrawerListView.findViewById(R.id.mensagens_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes null as the second argument to the shared messages opener.
                Utils.abrirMensagens(getActivity(), null);
                ((MainActivity) getActivity()).closeDrawer();

            }
        });

        // Favoritos
        mDrawerListView.findViewById(R.id.menu_favoritos_linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the favourites screen with the same slide-in animation pair as the other
                // rows.
                Intent intent = new Intent(getActivity(), FavoritosActivity.class);
                Utils.openIntent(getActivity(), intent, R.anim.slide_in_left, R.anim.slide_out_left);


                ((MainActivity) getActivity()).closeDrawer();

            }
        });


        // Sobre Lisboa Cool
        mDrawerListView.findViewById(R.id.menu_sobre_lisboa_cool_linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain "about" entry; the criteria row below opens the same activity.
                Intent intent = new Intent(getActivity(), SobreLisboaCoolActivity.class);
                Utils.openIntent(getActivity(), intent, R.anim.slide_in_left, R.anim.slide_out_left);

                ((MainActivity) getActivity()).closeDrawer();

            }
        });

        // Critérios
        mDrawerListView.findViewById(R.id.menu_criteiros_linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), SobreLisboaCoolActivity.class);
                // This boolean extra is the only difference from the "about" row above.
                intent.putExtra("EXTRA_IS_CRITEIROS", true);
                Utils.openIntent(getActivity(), intent, R.anim.slide_in_left, R.anim.slide_out_left);
                // Abrir criteiros
                ((MainActivity) getActivity()).closeDrawer();

            }
        });

        // Informações uteis
        mDrawerListView.findViewById(R.id.menu_informacoes_linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the useful-information screen, then closes the drawer.
                Intent intent = new Intent(getActivity(), InformacoesUteisActivity.class);
                Utils.openIntent(getActivity(), intent, R.anim.slide_in_left, R.anim.slide_out_left);

                ((MainActivity) getActivity()).closeDrawer();

            }
        });

        //Enviar Feedback
        mDrawerListView.findViewById(R.id.menu_enviar_feedback_linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enviar email
                ((MainActivity) getActivity()).closeDrawer();

                // ACTION_SENDTO with a bare "mailto:" URI limits matching to email apps; recipient
                // and subject travel as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                // EXTRA_EMAIL takes an array of addresses; here it holds one, read from resources.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_feedback)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_feedback));

                try {
                    // The catch turns a missing email handler into a short toast instead of a
                    // crash.
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.enviar_email)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.sem_cliente_email, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Novo Espaço
        mDrawerListView.findViewById(R.id.novo_espaco_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enviar email

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // Same email flow as feedback, with the new-space recipient and subject; this
                // handler leaves the drawer open.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_novo_espaco)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_novo_espaco));

                try {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.enviar_email)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.sem_cliente_email, Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Sugerir novo espaço
        mDrawerListView.findViewById(R.id.menu_sugerir_espaco_linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enviar email

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                // Same email flow again, using the suggest-a-space address and subject.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_sugerir_novo_espaco)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_sugerir_novo_espaco));

                try {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.enviar_email)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.sem_cliente_email, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Abrir Política Privacidade
        mDrawerListView.findViewById(R.id.menu_politica_privacidade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The privacy policy address is read from string resources and handed to
                // Utils.openUrl.
                Utils.openUrl(getActivity(), getString(R.string.politica_privacidade_link));
                ((MainActivity) getActivity()).closeDrawer();
            }
        });


        // Registar no bus de eventos da APP
        AppController.getmInstance().addToBus(this);

        return mDrawerListView;
    }

    /**
     * roteirosAdapter is created in onCreateView; espacoDonoAdapter stays null until the owner's
     * spaces load and is reset to null on logout.
     */
    private RoteiroMenuAdapter roteirosAdapter;
    private EspacoDonoAdapter espacoDonoAdapter;

    /**
     * Shows the divider below the scheduled list only when at least one roteiro is listed.
     */
    private void verificaRoteirosAgendadosLista() {
        if (roteirosAdapter.isEmpty()) {
            // Nenhum roteiro agendado
            mDrawerListView.findViewById(R.id.linha_fim_lista).setVisibility(View.GONE);
        } else {
            mDrawerListView.findViewById(R.id.linha_fim_lista).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three cases: no adapter hides the section, an empty adapter hides both the section and its
     * divider, and a filled one shows both. In the null case the divider's visibility is left as
     * it was.
     */
    private void verificaListaEspacosDono() {

        if (espacoDonoAdapter == null) {
            mDrawerListView.findViewById(R.id.menu_espaços_dono).setVisibility(View.GONE);
        } else {
            if (espacoDonoAdapter.isEmpty()) {
                mDrawerListView.findViewById(R.id.linha_fim_lista_espacos).setVisibility(View.GONE);
                mDrawerListView.findViewById(R.id.menu_espaços_dono).setVisibility(View.GONE);
            } else {

                mDrawerListView.findViewById(R.id.linha_fim_lista_espacos).setVisibility(View.VISIBLE);
                mDrawerListView.findViewById(R.id.menu_espaços_dono).setVisibility(View.VISIBLE);

            }
        }
    }


    /**
     * Called from onCreateView and on every UserUpdateEvent, so each call refreshes avatar, name
     * and the owner's spaces section.
     */
    private void loadInfoUser() {
        // Load Info User

        Utilizador user = AppController.getUser_2();

        // One transformation instance serves both the Picasso load and the bundled placeholder, so
        // both avatars get the same transformation.
        CircleTransform transformation = new CircleTransform();

        // A non-empty avatar URL is loaded asynchronously by Picasso; otherwise the bundled
        // placeholder is decoded and transformed at once.
        if (user.getAvatar() != null && !user.getAvatar().isEmpty())
            Picasso.with(getActivity()).load(user.getAvatar()).transform(transformation).into(((ImageView) mDrawerListView.findViewById(R.id.drawer_avatar_imageView)));
        else {
            Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_vazio);

            ((ImageView) mDrawerListView.findViewById(R.id.drawer_avatar_imageView)).setImageBitmap(transformation.transform(photo));

        }

        // A null or empty name falls back to the register or sign-in prompt string.
        if (user.getNome() != null && !user.getNome().isEmpty())
            ((TextView) mDrawerListView.findViewById(R.id.drawer_nome_textView)).setText(user.getNome());
        else
            ((TextView) mDrawerListView.findViewById(R.id.drawer_nome_textView)).setText(R.string.registar_iniciar_sessao);


        // The request is asynchronous; until a callback fires, espacoDonoAdapter keeps its
        // previous value.
        if (user.isLogged()) {
            // Load lista espaços dono
            AppController.getmInstance().getListaEspacosDono(new EspacoDonosListener() {
                @Override
                public void listaEspacosDonosOk(ArrayList<EspacoDono> espacos) {


                    // Each successful load builds a new adapter, so actualizarTotalMsgEspaco
                    // always updates the latest list.
                    espacoDonoAdapter = new EspacoDonoAdapter(getActivity(), espacos);
                    ((ExpandableHeightListView) mDrawerListView.findViewById(R.id.lista_espacos_dono_listView)).setAdapter(espacoDonoAdapter);
                    ((ExpandableHeightListView) mDrawerListView.findViewById(R.id.lista_espacos_dono_listView)).setExpanded(true);

                    ((ExpandableHeightListView) mDrawerListView.findViewById(R.id.lista_espacos_dono_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Each row's tag holds the EspacoDono it shows.
                            EspacoDono espacoDono = (EspacoDono) view.getTag();

                            ((MainActivity) getActivity()).closeDrawer();
                            ((MainActivity) getActivity()).mostrarMainEspacoDono(espacoDono);
                        }
                    });

                    verificaListaEspacosDono();

                }

                @Override
                public void listaEspacosDonosErro(String erro) {
                    // On failure the section is re-evaluated with whatever adapter exists: a list
                    // from an earlier success stays visible, while on a first load it stays
                    // hidden.
                    verificaListaEspacosDono();
                }
            });


        } else {

            // Clearing the adapter on logout hides the section and makes actualizarTotalMsgEspaco
            // a no-op.
            espacoDonoAdapter = null;
            verificaListaEspacosDono();

        }

    }


    /**
     * Lets callers refresh the list and its divider after the scheduled roteiros change.
     */
    public void refreshListaRoteiros() {
        roteirosAdapter.notifyDataSetChanged();
        verificaRoteirosAgendadosLista();

    }

    /**
     * The adapter decides which row counts as active, by roteiro id.
     */
    public void activarRoteiro(int idToActive) {
        roteirosAdapter.activarRoteiro(idToActive);
    }


    public boolean isDrawerOpen() {
        // False before setUp has run, or while the drawer is closed.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Looks the container up in the activity's views, so it must run after the activity has set
     * its content.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);

        // Kept for isDrawerOpen, which asks this layout about mFragmentContainerView.
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer
        // opens

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, with a clearer message than
            // the bare cast exception.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the addToBus call in onCreateView, so bus events stop reaching this fragment
        // once it is destroyed.
        AppController.getmInstance().removeFromBus(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        // Shows the app name as title in standard navigation mode on the host activity's action
        // bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    /**
     * Bus handler that does the same as refreshListaRoteiros when a roteiro is removed.
     */
    @Subscribe
    public void removeRoteiroEvent(RemoveRoteiroEvent removeRoteiroEvent) {
        roteirosAdapter.notifyDataSetChanged();
        verificaRoteirosAgendadosLista();
    }

    /**
     * Bus handler that reloads the header and spaces section whenever the user data changes.
     */
    @Subscribe
    public void userUpdateEvent(UserUpdateEvent userUpdateEvent) {
        loadInfoUser();
    }


    /**
     * A total of 0 hides the unread badge; any other value is shown as its digits, e.g. 3 becomes
     * "3".
     */
    public void actualizarTotalMsg(int total) {

        if (total == 0) {
            mDrawerListView.findViewById(R.id.menu_total_msg_nao_lidas_textView).setVisibility(View.GONE);
        } else {
            ((TextView) mDrawerListView.findViewById(R.id.menu_total_msg_nao_lidas_textView)).setText("" + total);
            mDrawerListView.findViewById(R.id.menu_total_msg_nao_lidas_textView).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Forwards one space's unread count to the spaces list, and does nothing while no spaces
     * adapter exists.
     */
    public void actualizarTotalMsgEspaco(String nidEspaco, int total) {
        if (espacoDonoAdapter != null)
            espacoDonoAdapter.actualizaMensagensEspaco(nidEspaco, total);
    }


    /**
     * Contract the host activity must implement, enforced by the cast in onAttach.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Reads the favourites count synchronously from the data source; for example 4 shows "(4)",
     * while zero or fewer leaves the label empty.
     */
    public void loadInfoFavoritos() {
        // Actualiza favoritos
        int favoritos = AppController.getmInstance().getSpaceDataSource().getTotalFavoritos();
        if (favoritos > 0) {
            ((TextView) mDrawerListView.findViewById(R.id.total_favoritos_menu_textView)).setText("(" + favoritos + ")");
        } else
            ((TextView) mDrawerListView.findViewById(R.id.total_favoritos_menu_textView)).setText("");
    }

}
