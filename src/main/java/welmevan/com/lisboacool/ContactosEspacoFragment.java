/*
 * Lets the owner of a space switch phone, chat and email contact availability on or off and save
 * the change. The Local arrives through the fragment arguments, is read in onCreate and seeds the
 * three switches in onCreateView, so onCreate must run first. Saving reads the switches back from
 * rootView and sends them through DatabaseHandler. Only on a successful response does it copy them
 * into the local data source, the Local itself and the AppController's record. A progress dialog
 * covers the round trip.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.Toast;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.listeners.JSONArrayListener;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.utils.Utils;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;

public class ContactosEspacoFragment extends Fragment {

    private static final String ARG_LOCAL = "ARG_LOCAL";
    private Local space;
    private View rootView;

    public static ContactosEspacoFragment newInstance(Local local) {
        ContactosEspacoFragment fragment = new ContactosEspacoFragment();
        Bundle args = new Bundle();
        // Stored as Serializable in the arguments so the same Local is restored when the system
        // recreates the fragment.
        args.putSerializable(ARG_LOCAL, local);
        fragment.setArguments(args);
        return fragment;
    }

    public ContactosEspacoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            space = (Local) getArguments().getSerializable(ARG_LOCAL);
        }

        // Obtain the shared Tracker instance.
        GoogleAnalyticsUser user = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker mTracker = AppController.getmInstance().getDefaultTracker();
        mTracker.setScreenName("ContatosEspacoScreen");
        // The user's id is the custom dimension index and the user's code is its value, so each
        // screen view hit carries that user tag.
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(user.getId(), user.getCodigo()).build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contactos_espaco, container, false);
        Switch telefoneSwitch = (Switch) rootView.findViewById(R.id.telefone_switch);
        telefoneSwitch.setChecked(space.isTelefoneDisponivel());
        Switch chatSwitch = (Switch) rootView.findViewById(R.id.chat_switch);
        chatSwitch.setChecked(space.isChatDisponivel());
        Switch emailSwitch = (Switch) rootView.findViewById(R.id.email_switch);
        emailSwitch.setChecked(space.isEmailDisponivel());
        View guardarButton = rootView.findViewById(R.id.moradas_guardar_button);
        guardarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the connectivity check passes.
                if (Utils.isOnline(getActivity(), true)) {
                    guardar();
                }
            }
        });
        return rootView;
    }

    private void guardar() {
        Switch telefoneSwitch = (Switch) rootView.findViewById(R.id.telefone_switch);
        // Values are taken from the switches when the button is pressed, not from space. They are
        // final so the response listener can apply exactly what was sent.
        final boolean telefoneDisponivel = telefoneSwitch.isChecked();
        Switch chatSwitch = (Switch) rootView.findViewById(R.id.chat_switch);
        final boolean chatDisponivel = chatSwitch.isChecked();
        Switch emailSwitch = (Switch) rootView.findViewById(R.id.email_switch);
        final boolean emailDisponivel = emailSwitch.isChecked();
        final ProgressDialog ringD = Utils.createRingProgressDialog(getActivity(), getResources().getString(R.string.por_favor_aguarde), getResources().getString(R.string.a_guardar_alteracoes));
        ringD.show();
        DatabaseHandler.updateInfoContactosEspaco(space.getNid(), chatDisponivel, emailDisponivel, telefoneDisponivel, new JSONArrayListener() {
            @Override
            public void onResponse(JSONArray response) {
                // Three copies are kept in step: the stored space record, this fragment's Local
                // (which seeds the switches the next time the view is built) and the
                // AppController's owner data. The dialog closes only after all three are updated.
                AppController.getmInstance().getSpaceDataSource().actualizaContactos(space.getNid(), chatDisponivel, emailDisponivel, telefoneDisponivel);
                space.setEmailDisponivel(emailDisponivel);
                space.setTelefoneDisponivel(telefoneDisponivel);
                space.setChatDisponivel(chatDisponivel);
                AppController.getmInstance().actualizaEspacoDonoContatos(space.getNid(), chatDisponivel, emailDisponivel, telefoneDisponivel);
                ringD.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure none of the copies change, so space keeps its old flags even though
                // the switches still show the user's choice.
                ringD.dismiss();
                Toast.makeText(getActivity(), "Problema a actualizar", Toast.LENGTH_SHORT).show();
            }
        });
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
