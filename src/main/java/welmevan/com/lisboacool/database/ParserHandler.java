/*
 * Turns server JSON into the app's model objects: itineraries made of days, hour slots and place
 * entries, single spaces with their addresses, chat messages (flat or grouped by conversation) and
 * nearby-space entries. The itinerary parser calls parseEspaco for every entry, adds a synthetic
 * "Hora Livre" entry to each slot, then pads the first and last day when they do not match the
 * requested dates. Nearby spaces arrive with their addresses packed into one string, which is
 * split with the separator constants, and their favourite flag is copied from the locally stored
 * space with the same nid. Message grouping compares each sender with the current user from
 * AppController. Most methods catch JSONException and return null or the list built so far, while
 * parseEspacoAquiPerto lets it propagate.
 */
package welmevan.com.lisboacool.database;

import android.util.Log;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.AquiPertoInfo;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.MensagemJSON;
import welmevan.com.lisboacool.model.MensagemTexto;
import welmevan.com.lisboacool.model.MoradaInfo;
import welmevan.com.lisboacool.model.Roteiro;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse de JSONs recebidos da rede
 *
 */
public class ParserHandler {

    /**
     * Literal marker between the fields of one address in the packed "moradas" string read by
     * parseEspacoAquiPerto; it has no regex metacharacters, so String.split matches it as plain
     * text.
     */
    private static final String separadorCamposMorada = "SEP_CAMPOS";

    /**
     * Literal marker between whole addresses in the same packed string; each piece is then split
     * again with separadorCamposMorada.
     */
    private static final String separadorMorada = "SEP_MORADA";

    /**
     * An address is kept only when splitting it yields exactly this many fields; any other count
     * is skipped silently.
     */
    private static final int totalCamposMorada = 6;

    /**
     * Positions 0 to 5 into the split address fields; the street field may start with "(" and the
     * last field may end with ")", and both are stripped after splitting.
     */
    private static final int posCampoRua = 0;

    private static final int posCampoCodigoPostal = 1;

    private static final int posCampoTelefone = 2;

    private static final int posCampoLatitude = 3;

    private static final int posCampoLongitude = 4;

    /**
     * Last field of an address: "1", once a trailing ")" is removed, marks it as the space's main
     * address.
     */
    private static final int posCampoUsada = 5;

    /**
     * Parse do roteiro
     *
     * @param roteiroJSON json recebido da rede
     * @param dataInicio  data inicial pedida
     * @param dataFim     data final pedida
     * @return roteiro
     */
    public static Roteiro parsePossivelRoteiroFromJson(JSONObject roteiroJSON, int poi, GregorianCalendar dataInicio,
                                                       GregorianCalendar dataFim, String nomeLocaliade) {
        // Expects "days" as an array of days, each an array of hours, each an array of entries
        // holding a "space" object and a "date" in Unix seconds. Any JSONException that escapes
        // the inner try blocks makes the whole method return null.
        JSONArray jsonArrayDias = null;
        JSONArray jsonArrayHoras = null;

        try {
            // Array de dias
            jsonArrayDias = roteiroJSON.getJSONArray("days");

            // An empty day list returns null, which also keeps listaDiasRoteiro.get(0) below from
            // failing on an empty list.
            if (jsonArrayDias.length() <= 0) {
                return null;
            }

            // Declared outside the loops so that once the entry loop ends it still holds the last
            // entry read; its date becomes the time of the free-hour entry.
            JSONObject jsonObject = null;
            ArrayList<DiaRoteiro> listaDiasRoteiro = new ArrayList<>();
            // Counts hours across every day, so each Hora gets a distinct id "0", "1", "2"…; the
            // padding days below keep using it.
            int j = 0;
            int numeroDia = 0;
            // A single calendar reused for all days; it is reset at the first entry of each hour
            // and copied into a new calendar for each day.
            GregorianCalendar primeiraHora = new GregorianCalendar();
            // Array de horas consoante o dia
            // Parse dos dias
            for (int i = 0; i < jsonArrayDias.length(); i++) {
                jsonArrayHoras = jsonArrayDias.getJSONArray(i);
                ArrayList<Hora> listaHorasDoDia = new ArrayList<>();
                // Parse de hora
                for (int k = 0; k < jsonArrayHoras.length(); k++) {
                    JSONArray jsonArrayLocais = jsonArrayHoras.getJSONArray(k);
                    ArrayList<LocalInfo> listaLocalInfo = new ArrayList<>();
                    String imagemAccaoInterna = "";
                    for (int k2 = 0; k2 < jsonArrayLocais.length(); k2++) {
                        jsonObject = jsonArrayLocais.getJSONObject(k2);
                        JSONObject jsonObjectEspaco = jsonObject
                                .getJSONObject("space");

                        // Overwritten at the first entry of every hour, so a day's date ends up
                        // being the date of the first entry in its last hour.
                        if (k2 == 0) {
                            primeiraHora.setTimeInMillis(jsonObject
                                    .getLong("date") * 1000l);
                        }

                        Local espaco = parseEspaco(jsonObjectEspaco);
                        GregorianCalendar hora = new GregorianCalendar();
                        // Seconds are multiplied by 1000 to give milliseconds, e.g. 1700000000
                        // becomes 1700000000000.
                        hora.setTimeInMillis(jsonObject.getLong("date") * 1000l);

                        // Stay 0,0 when no address has "usada" set; if several do, the last one in
                        // the array wins.
                        double latitudeEspaco = 0;
                        double longitudeEspaco = 0;
                        // Info individual das moradas do espacos
                        // Fazer parse das moradas
                        JSONArray jsonArrayEnderecos = jsonObjectEspaco
                                .getJSONArray("field_endereco");

                        for (int k3 = 0; k3 < jsonArrayEnderecos.length(); k3++) {
                            JSONObject jsonObjectEndereco = jsonArrayEnderecos
                                    .getJSONObject(k3);
                            if (jsonObjectEndereco.getBoolean("usada")) {
                                latitudeEspaco = jsonObjectEndereco
                                        .getDouble("lat");
                                longitudeEspaco = jsonObjectEndereco
                                        .getDouble("lon");
                            }
                        }

                        // Defaults used when the space has no action: zero cost, empty type, zero
                        // time, reservations accepted and no image.
                        double custoAcao = 0;
                        String tipoAcao = "";
                        int tempoAcao = 0;
                        boolean aceitaAcao = true;
                        String imagemReferencia = "";
                        JSONObject jsonObjectAcao = null;
                        // Verificar se o espaco em causa nao tem acoes
                        if (!jsonObjectEspaco.getString("tipo_acao").equalsIgnoreCase(
                                "null")) {
                            // The server sends the text "null" for spaces without an action; any
                            // other value is read as a nested object.
                            jsonObjectAcao = jsonObjectEspaco
                                    .getJSONObject("tipo_acao");
                        }
                        if (jsonObjectAcao != null) {
                            // Each action field has its own try block, so a missing field only
                            // logs and keeps its default while the others are still read. Each
                            // field has the form {"und":[{"value":...}]} and only the first
                            // element is used.
                            try {
                                JSONArray jsonArrayPreco = jsonObjectAcao.getJSONObject("field_preco_medio_acao").getJSONArray("und");
                                if (jsonArrayPreco.length() != 0) {
                                    // The value comes as text and is parsed to a double, later
                                    // wrapped in a BigDecimal for the entry.
                                    custoAcao = new Double(jsonArrayPreco.getJSONObject(0).getString("value"));
                                }
                            } catch (JSONException e) {
                                Log.d("Error", "ir buscar preco");
                            }
                            try {
                                JSONArray jsonArrayTipoEspaco = jsonObjectAcao.getJSONObject("field_tipos_de_accao").getJSONArray("und");

                                if (jsonArrayTipoEspaco.length() != 0) {
                                    tipoAcao = jsonArrayTipoEspaco.getJSONObject(0).getString("value");
                                }
                            } catch (JSONException e) {
                                Log.d("Error", "ir buscar tipo espaco");
                            }
                            try {
                                JSONArray jsonArrayTempoAcao = jsonObjectAcao.getJSONObject("field_tempo_medio_acao").getJSONArray("und");
                                if (jsonArrayTempoAcao.length() != 0) {
                                    // Average action time is given as text and parsed as an int.
                                    tempoAcao = Integer.parseInt(jsonArrayTempoAcao.getJSONObject(0)
                                            .getString("value"));
                                }
                            } catch (JSONException e) {
                                Log.d("Error", "ir buscar tempo accao");
                            }
                            // Verificar se aceita reservas
                            try {
                                JSONArray jsonArrayAceitaReserva = jsonObjectAcao.getJSONObject("field_tipo_de_reserva").getJSONArray("und");
                                if (jsonArrayAceitaReserva.length() != 0) {
                                    // Only a case-insensitive "Nao aceita reserva" turns
                                    // reservations off; any other value keeps the default true.
                                    if (jsonArrayAceitaReserva.getJSONObject(0).getString("value").equalsIgnoreCase("Nao aceita reserva")) {
                                        aceitaAcao = false;
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d("Error", "ir buscar field_tipo_de_reserva");
                            }
                            // Read only when an action exists, and outside the inner try blocks,
                            // so a missing "imagem_accao" ends the whole parse with null.
                            imagemReferencia = jsonObjectEspaco.getString("imagem_accao");
                        }
                        // One entry per space visit; the internal action image is still the empty
                        // string set at the start of the hour.
                        listaLocalInfo.add(new LocalInfo(espaco, null, hora,
                                false, latitudeEspaco, longitudeEspaco, tipoAcao, new BigDecimal(custoAcao),
                                tempoAcao, aceitaAcao, imagemReferencia, imagemAccaoInterna));
                    }
                    // Each hour ends with a free-hour entry timed at the date of the last entry
                    // read.
                    GregorianCalendar horaFinalDaHora = new GregorianCalendar();
                    horaFinalDaHora.setTimeInMillis(jsonObject
                            .getLong("date") * 1000l);
                    String charEspaco = "-1";
                    String nomeEspaco = nomeLocaliade;
                    String descricao = "";
                    String imagemUrl = "";
                    String imagemInterna = "";
                    ArrayList<String> images = new ArrayList<>();
                    boolean is_favorito = false;
                    boolean is_hora_livre = true;
                    String tipo_cozinha = "";
                    boolean chatDisponivel = false;
                    String email = "";
                    boolean podeEnviarEmail = false;
                    boolean podeTelefonar = false;
                    ArrayList<MoradaInfo> moradalist = new ArrayList<>();
                    String imagemFavURL = "";
                    String imagemFavInterna = "";
                    String url_partilha = "";

                    // Placeholder Local for free time: nid "-1", named after the requested
                    // locality, flagged as free hour, with no addresses or contact options.
                    Local local = new Local(charEspaco, nomeEspaco,
                            descricao, imagemUrl, imagemInterna, null, images,
                            is_favorito, is_hora_livre, tipo_cozinha, chatDisponivel, email,
                            podeEnviarEmail, podeTelefonar, moradalist,
                            imagemFavURL, imagemFavInterna, url_partilha);

                    // Free-hour entry has type "Hora Livre", zero coordinates, zero cost and time,
                    // and is not reservable.
                    listaLocalInfo.add(new LocalInfo(local, null,
                            horaFinalDaHora, false, 0, 0, "Hora Livre", new BigDecimal(0), 0, false, "", ""));

                    // Hour id is the global counter, not the index within the day.
                    listaHorasDoDia.add(new Hora("" + j, listaLocalInfo));
                    j++;
                }
                // Copy so each day keeps its own date while primeiraHora keeps changing in later
                // days.
                GregorianCalendar diaAtual = new GregorianCalendar();
                diaAtual.setTime(primeiraHora.getTime());

                // Pre-increment numbers the days from 1.
                listaDiasRoteiro.add(new DiaRoteiro(diaAtual, ++numeroDia,
                        listaHorasDoDia));
            }
            // Verificacao de incompatibilidades
            // Espaco no inicio
            String charEspaco = "-1";
            // Field values shared by the placeholder Locals of the padding days added below.
            String nomeEspaco = nomeLocaliade;
            String descricao = "";
            String imagemUrl = "";
            String imagemInterna = "";
            boolean is_favorito = false;
            boolean is_hora_livre = true;
            String tipo_cozinha = "";
            boolean chatDisponivel = false;
            String email = "";
            boolean podeEnviarEmail = false;
            boolean podeTelefonar = false;
            String imagemFavURL = "";
            String imagemFavInterna = "";
            String url_partilha = "";

            // Safe to read index 0 because the empty-days case already returned null.
            DiaRoteiro primeiroDia = listaDiasRoteiro.get(0);
            GregorianCalendar dataPrimeiroDia = primeiroDia.getDia();
            // Compares year, month and day only, ignoring time. If the first parsed day is not the
            // requested start, a day holding one free hour at dataInicio is inserted in front.
            // Example: start requested on the 10th and parsed days on the 11th and 12th give days
            // 10, 11 and 12, numbered 1, 2 and 3.
            if (dataPrimeiroDia.get(GregorianCalendar.YEAR) != dataInicio
                    .get(GregorianCalendar.YEAR)
                    || dataPrimeiroDia.get(GregorianCalendar.MONTH) != dataInicio
                    .get(GregorianCalendar.MONTH)
                    || dataPrimeiroDia.get(GregorianCalendar.DAY_OF_MONTH) != dataInicio
                    .get(GregorianCalendar.DAY_OF_MONTH)) {

                GregorianCalendar newData = new GregorianCalendar();
                newData.setTimeInMillis(dataInicio.getTimeInMillis());

                Local local = new Local(charEspaco, nomeEspaco,
                        descricao, imagemUrl, imagemInterna, null, new ArrayList<String>(),
                        is_favorito, is_hora_livre, tipo_cozinha, chatDisponivel, email,
                        podeEnviarEmail, podeTelefonar, new ArrayList<MoradaInfo>(),
                        imagemFavURL, imagemFavInterna, url_partilha);
                ArrayList<LocalInfo> listLocalInfo = new ArrayList<>();
                listLocalInfo.add(new LocalInfo(local, null, newData,
                        false, 0, 0,
                        "Hora Livre", new BigDecimal(0), 0, false, "", ""));
                ArrayList<Hora> horaLivreList = new ArrayList<>();
                // Post-increment uses the current counter and advances it, so the end padding
                // below gets a different id.
                horaLivreList.add(new Hora("" + j++, listLocalInfo));
                // Restarts numbering so the loop renumbers every day, the inserted one included,
                // from 1 upward.
                numeroDia = 1;
                listaDiasRoteiro.add(0, new DiaRoteiro(newData, 1, horaLivreList));

                for (DiaRoteiro diaRoteiro : listaDiasRoteiro) {
                    diaRoteiro.setNumeroDia(numeroDia);
                    numeroDia++;
                }
            }
            // Same check against dataFim: if the last day differs, a free day is appended,
            // numbered size()+1 as computed before the add, e.g. 3 existing days make it day 4.
            DiaRoteiro ultimoDia = listaDiasRoteiro.get(listaDiasRoteiro
                    .size() - 1);
            GregorianCalendar dataUltimoDia = ultimoDia.getDia();
            if (dataUltimoDia.get(GregorianCalendar.YEAR) != dataFim
                    .get(GregorianCalendar.YEAR)
                    || dataUltimoDia.get(GregorianCalendar.MONTH) != dataFim
                    .get(GregorianCalendar.MONTH)
                    || dataUltimoDia.get(GregorianCalendar.DAY_OF_MONTH) != dataFim
                    .get(GregorianCalendar.DAY_OF_MONTH)) {
                GregorianCalendar newData = new GregorianCalendar();
                newData.setTimeInMillis(dataFim.getTimeInMillis());

                Local local = new Local(charEspaco, nomeEspaco,
                        descricao, imagemUrl, imagemInterna, null, new ArrayList<String>(),
                        is_favorito, is_hora_livre, tipo_cozinha, chatDisponivel, email,
                        podeEnviarEmail, podeTelefonar, new ArrayList<MoradaInfo>(),
                        imagemFavURL, imagemFavInterna, url_partilha);
                ArrayList<LocalInfo> listaLocalInfo = new ArrayList<>();
                listaLocalInfo.add(new LocalInfo(local, null, newData,
                        false, 0, 0,
                        "Hora Livre", new BigDecimal(0), 0, false, "", ""));
                ArrayList<Hora> listaHora = new ArrayList<>();
                // Uses the counter without advancing it, as nothing is created after this.
                listaHora.add(new Hora("" + j, listaLocalInfo));
                listaDiasRoteiro.add(new DiaRoteiro(newData,
                        listaDiasRoteiro.size() + 1, listaHora));
            }

            // Itinerary with an empty id, the requested poi and dates, and a calendar holding the
            // current time as its last argument.
            return new Roteiro("", poi, dataInicio, dataFim, listaDiasRoteiro,
                    false, new GregorianCalendar());

        } catch (JSONException e) {
            // Any structural JSON error is only printed and reported as null.
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Parse do JSON recebido relativo a um espaco
     *
     * @param jsonObjectEspaco
     * @return
     */
    public static Local parseEspaco(JSONObject jsonObjectEspaco) {
        // Builds one address per "field_endereco" element, then reads the space's own fields; any
        // missing key or type mismatch returns null, which the itinerary parser then passes on
        // inside LocalInfo.
        try {
            JSONArray jsonArrayEnderecos = jsonObjectEspaco
                    .getJSONArray("field_endereco");
            ArrayList<MoradaInfo> listaEnderecos = new ArrayList<>();
            for (int l = 0; l < jsonArrayEnderecos.length(); l++) {
                JSONObject jsonObjectEndereco = jsonArrayEnderecos
                        .getJSONObject(l);

                String telefone = "";
                // The text "null" means no phone and is turned into an empty string.
                if (!jsonObjectEndereco.getString("field_telefone")
                        .equalsIgnoreCase("null")) {
                    telefone = jsonObjectEndereco.getString("field_telefone");
                }

                listaEnderecos.add(new MoradaInfo(jsonObjectEndereco
                        .getString("thoroughfare"), jsonObjectEndereco
                        .getString("postal_code"), telefone, jsonObjectEndereco
                        .getDouble("lat"), jsonObjectEndereco.getDouble("lon")));

            }
            // nid, title and body are required; a missing one throws and leads to null.
            String nidEspaco = jsonObjectEspaco.getString("nid");
            String nomeEspaco = jsonObjectEspaco.getString("title");
            String descricao = jsonObjectEspaco.getString("body");

            String imagemUrl = jsonObjectEspaco.getString("field_imagem");
            // The internal image path and the free-hour flag are fixed here; only server data
            // fills the rest.
            String imagemInterna = null;
            JSONArray imageURLS = jsonObjectEspaco.getJSONArray("field_galeria");
            ArrayList<String> images = new ArrayList<>();
            // Every gallery element is read as a string, in server order.
            for (int i = 0; i < imageURLS.length(); i++) {
                images.add(imageURLS.getString(i));
            }
            boolean horaLivre = false;

            // The text "null" is normalised to an empty string for cuisine type and email alike.
            String tipo_cozinha = jsonObjectEspaco.getString("tipo_cozinha");
            if (tipo_cozinha.equalsIgnoreCase("null")) {
                tipo_cozinha = "";
            }
            // Availability flags are true only for the exact text "1"; anything else, "null"
            // included, gives false.
            boolean chatDisponivel = jsonObjectEspaco.getString("chat_disponivel")
                    .equals("1");
            String email = jsonObjectEspaco.getString("field_email");
            if (email.equalsIgnoreCase("null")) {
                email = "";
            }

            boolean podeEnviarEmail = jsonObjectEspaco.getString("email_disponivel")
                    .equals("1");
            boolean podeTelefonar = jsonObjectEspaco.getString(
                    "telefone_disponivel").equals("1");
            // Favourite images stay empty and the favourite flag is not set here, unlike
            // parseEspacoAquiPerto.
            String imagemFavURL = "";
            String imagemFavInterna = "";
            String url_partilha = jsonObjectEspaco.getString("url_partilha");

            return new Local(nidEspaco, nomeEspaco, descricao,
                    imagemUrl, imagemInterna, images, horaLivre, tipo_cozinha,
                    chatDisponivel, email, podeEnviarEmail, podeTelefonar,
                    listaEnderecos, imagemFavURL, imagemFavInterna, url_partilha);
        } catch (JSONException e) {
            // Logs and returns null instead of a partial Local.
            e.printStackTrace();
            Log.d("Error", "espaco");
            return null;
        }


    }

    /**
     * Parse da lista de mensagens antigas entre o vocal e o espaco
     *
     * @param listaMensagensJSON
     * @return
     */
    public static ArrayList<MensagemJSON> parseListaMensagens(
            JSONArray listaMensagensJSON) {
        // Converts each message's "created" seconds to milliseconds. The first malformed element
        // stops the loop and the messages parsed before it are returned.
        ArrayList<MensagemJSON> listaMensagemInfo = new ArrayList<>();
        try {
            JSONObject mensagemJSON = null;
            for (int i = 0; i < listaMensagensJSON.length(); i++) {
                mensagemJSON = listaMensagensJSON.getJSONObject(i);
                GregorianCalendar created = new GregorianCalendar();
                created.setTimeInMillis(mensagemJSON.getLong("created") * 1000l);

                listaMensagemInfo.add(new MensagemJSON(mensagemJSON.getString(
                        "cid"), created, mensagemJSON
                        .getString("message"), mensagemJSON.getString("sender"),
                        mensagemJSON.getString("space")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listaMensagemInfo;
    }

    /**
     * Verificar se o espaco em causa ja se encontra presente na lista de papa
     * mensagens
     */
    private static Mensagem existeCaixaMensagemAux(String nid,
                                                   ArrayList<Mensagem> listaCaixaMensagens) {
        // Linear search that returns the first conversation whose nid matches, or null when there
        // is none.
        for (Mensagem caixa : listaCaixaMensagens) {
            if (caixa.getNidMensagem().equals(nid)) {
                return caixa;
            }
        }
        return null;
    }

    /**
     * Parse das mensagens antigas entre o vocal e o espaco
     *
     * @param listaMensagensJSON
     * @return
     */
    public static ArrayList<Mensagem> parseListaMensagensEspaco(JSONArray listaMensagensJSON) {

        // Groups messages into conversations keyed by "message_nid", in order of first appearance.
        // A JSON error stops parsing and returns the conversations built so far.
        ArrayList<Mensagem> listaMensagemInfo = new ArrayList<>();
        try {
            JSONObject mensagemJSON = null;
            for (int i = 0; i < listaMensagensJSON.length(); i++) {
                mensagemJSON = listaMensagensJSON.getJSONObject(i);
                GregorianCalendar created = new GregorianCalendar();
                created.setTimeInMillis(mensagemJSON.getLong("created") * 1000l);
                // Local id -1; the boolean is true when the sender is the current user's uid,
                // marking the message as sent by this device's user.
                MensagemTexto novaMensagem = new MensagemTexto(-1, created,
                        mensagemJSON.getString("message"), mensagemJSON.getString("sender").equals(AppController.getUser_2().getUid()), mensagemJSON.getString("cid"), mensagemJSON
                        .getString("sender"));
                // Looks up an existing conversation for this message's nid among those built so
                // far, so the search cost grows with the number of conversations.
                Mensagem mensagem = existeCaixaMensagemAux(mensagemJSON.getString("message_nid"), listaMensagemInfo);
                if (mensagem == null) {
                    ArrayList<MensagemTexto> listaMensagens = new ArrayList<>();
                    listaMensagens.add(novaMensagem);
                    Mensagem caixaMensagens = new Mensagem(mensagemJSON.getString("user_name"),
                            mensagemJSON.getString("user_pic"), null, mensagemJSON.getString("space"), 0, listaMensagens);
                    // Stores the nid on the new conversation so later messages with the same nid
                    // find it.
                    caixaMensagens.setNidMensagem(mensagemJSON.getString("message_nid"));

                    listaMensagemInfo.add(caixaMensagens);
                } else {
                    mensagem.adicionarMsg(novaMensagem);
                    // Only messages from the other party refresh the conversation's name and
                    // picture, so the current user's own details never replace them.
                    if (!mensagemJSON.getString("sender").equals(AppController.getUser_2().getUid())) {
                        mensagem.setParaImagemURL(mensagemJSON.getString("user_pic"));
                        mensagem.setParaNome(mensagemJSON.getString("user_name"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listaMensagemInfo;
    }

    /**
     * Parse dos espacos que se encontram mais perto da localizacao do vocal
     *
     * @param espacosJSONArray
     * @return
     */
    public static ArrayList<AquiPertoInfo> parseListaEspacoAquiPerto(JSONArray espacosJSONArray) {
        // Delegates each element to parseEspacoAquiPerto; a JSONException stops the loop and keeps
        // the entries already added.
        ArrayList<AquiPertoInfo> listaEspacos = new ArrayList<>();
        try {
            for (int l = 0; l < espacosJSONArray.length(); l++) {
                listaEspacos.add(parseEspacoAquiPerto(espacosJSONArray.getJSONObject(l)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listaEspacos;
    }

    /**
     * Parse do espaco mais proximo
     *
     * @param espacoAquiPertoJSON
     * @return
     * @throws JSONException
     */
    public static AquiPertoInfo parseEspacoAquiPerto(
            JSONObject espacoAquiPertoJSON) throws JSONException {

        // Has no JSON error handling of its own, so a missing key propagates to the caller.
        ArrayList<MoradaInfo> listaEnderecos = new ArrayList<>();
        // Enderecos
        String enderecosJSON = espacoAquiPertoJSON.getString("moradas");
        String moradaPrincipal = "";
        if (enderecosJSON != null && !enderecosJSON.isEmpty()) {
            // Example: "(RuaSEP_CAMPOS1000SEP_CAMPOS21SEP_CAMPOS38.7SEP_CAMPOS-9.1SEP_CAMPOS1)"
            // splits into six fields, giving street "Rua" once "(" is removed, lat 38.7, lon -9.1
            // and a main-address flag of "1" once ")" is removed.
            String[] enderecosArray = enderecosJSON.split(separadorMorada);


            for (String enderecoJSON : enderecosArray) {
                String[] dadosEnderecos = enderecoJSON
                        .split(separadorCamposMorada);

                // Malformed addresses are dropped instead of failing the whole space.
                if (dadosEnderecos.length != totalCamposMorada) {
                    continue;
                }
                // Coordinates are trimmed before parsing; a non-numeric value raises
                // NumberFormatException, which is not a JSONException.
                double latitude = Double.parseDouble(dadosEnderecos[posCampoLatitude].trim());
                double longitude = Double.parseDouble(dadosEnderecos[posCampoLongitude].trim());
                String rua = dadosEnderecos[posCampoRua].replace("(", "");
                listaEnderecos.add(new MoradaInfo(rua,
                        dadosEnderecos[posCampoCodigoPostal],
                        dadosEnderecos[posCampoTelefone], latitude, longitude));
                // If several addresses are flagged, the last one becomes the main address; if none
                // are, it stays an empty string.
                boolean usada = dadosEnderecos[posCampoUsada].replace(")", "").equals("1");
                if (usada) {
                    moradaPrincipal = rua;
                }
            }
        }

        // Imagem do espaco

        String imagens = espacoAquiPertoJSON.getString("galeria");
        // Gallery is a comma-separated string; an empty one still yields one empty entry, because
        // splitting "" returns a single empty string.
        String[] imagensJSON = imagens.split(",");
        ArrayList<String> listaImagens = new ArrayList<>();
        for (int i = 0; i < imagensJSON.length; i++) {
            listaImagens.add(imagensJSON[i].trim());
        }

        // Criacao do espaco a colocar na informacao de espacos aqui perto
        Local espaco = new Local(espacoAquiPertoJSON.getString("nid"),
                espacoAquiPertoJSON.getString("node_title").replace("&amp;", "&"),
                espacoAquiPertoJSON.getString("descricao").replace("&amp;", "&"),
                espacoAquiPertoJSON.getString("imagem_principal"), null,
                listaImagens, false,
                espacoAquiPertoJSON.getString("tipo_de_cozinha").equalsIgnoreCase("null") ? "" : espacoAquiPertoJSON.getString("tipo_de_cozinha"),
                espacoAquiPertoJSON.getString("chat_app").equals("1"),
                espacoAquiPertoJSON.getString("email").equalsIgnoreCase("null") ? "" : espacoAquiPertoJSON.getString("email"),
                espacoAquiPertoJSON.getString("email_app").equals("1"),
                espacoAquiPertoJSON.getString("telefone_app").equals("1"),
                listaEnderecos, "", "", espacoAquiPertoJSON.getString("url_partilha"));

        // Verificação de favoritos

        Local localSQL = AppController.getmInstance().getSpaceDataSource().getSpaceNid(espaco.getNid());
        // Favourite status comes from the locally stored space with the same nid; an unknown nid
        // keeps the default false.
        if (localSQL != null) {
            espaco.setFavorito(localSQL.isFavorito());
        }

        // Walking time stays null when the value is not numeric; only the parse error is logged.
        Double tempo_a_pe = null;
        try {
            tempo_a_pe = Double.parseDouble(espacoAquiPertoJSON.getString("tempo_a_pe"));
        } catch (NumberFormatException e) {
            Log.d("Error", e.getMessage());
        }

        // Distance is passed on as raw text, and "aberto_agora" counts as open only for "1".
        return new AquiPertoInfo(
                espacoAquiPertoJSON.getString("categoria_tid"), espaco, moradaPrincipal,
                espacoAquiPertoJSON.getString("distance"), tempo_a_pe, espacoAquiPertoJSON.getString("aberto_agora").equals("1"));
    }
}
