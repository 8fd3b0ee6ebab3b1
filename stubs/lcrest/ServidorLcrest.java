/*
 * Stand-in for the Lisboa Cool backend (the Drupal "lcrest" services at DatabaseHandler.jsonCaminho, which
 * can't be had here): a small working replacement on the JDK's HTTP server, answering every call in
 * SERVER-API.md. Places and their owners come from espacos.json beside it; users, sessions, messages,
 * itinerary nodes, push keys and beta e-mails are kept in memory; every image it hands out is served as
 * one plain light-blue placeholder, and uploaded avatars are served back.
 *
 * Start: java -cp target/classes lcrest.ServidorLcrest <port>   (or new ServidorLcrest(0).iniciar() in a test)
 */
package lcrest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServidorLcrest {

    private static final ZoneId LISBOA = ZoneId.of("Europe/Lisbon");
    /**
     * Drupal names its session cookie SESS followed by a hash of the site's cookie domain; this
     * stub uses one fixed name, which each login answer also returns as session_name.
     */
    private static final String SESSION_NAME = "SESSlcrest";
    private static final int MAX_DIAS = 7;
    private static final double VELOCIDADE_A_PE_KM_H = 5.0;

    // as horas de cada tipo de roteiro: hora do dia e tipos de accao que lhe servem
    private static final Map<Integer, String[][]> HORAS_ROTEIRO = new HashMap<>();

    static {
        HORAS_ROTEIRO.put(24, new String[][]{{"09:30", "Pequeno-almoço"}, {"13:00", "Almoço"}, {"20:00", "Jantar"}, {"22:30", "Beber um copo"}});
        HORAS_ROTEIRO.put(25, new String[][]{{"10:00", "Pequeno-almoço"}, {"12:00", "Ver Miradouro"}, {"13:30", "Almoço"},
                {"17:00", "Visitar Jardim", "Ver Miradouro"}, {"20:30", "Jantar"}});
        HORAS_ROTEIRO.put(26, new String[][]{{"10:00", "Visitar"}, {"13:00", "Almoço"}, {"15:00", "Visitar"}, {"18:00", "Ver Miradouro", "Compras"}});
        HORAS_ROTEIRO.put(158, new String[][]{{"13:00", "Almoço"}, {"16:00", "Compras"}, {"20:00", "Jantar"}, {"22:00", "Ver Concerto"}});
    }

    private final HttpServer servidor;
    private final List<Map<String, Object>> espacos;
    private final Map<String, Map<String, Object>> contas = new LinkedHashMap<>();
    private final Map<String, String> sessoes = new HashMap<>();
    private final List<Map<String, Object>> mensagens = new ArrayList<>();
    private final Map<String, Map<String, Object>> nos = new HashMap<>();
    private final Map<String, String[]> ficheiros = new HashMap<>();
    private final Map<String, byte[]> imagens = new HashMap<>();
    private final Map<String, String> chavesPush = new HashMap<>();
    private final Set<String> emailsBeta = new HashSet<>();
    private int proximoId = 1000;

    @SuppressWarnings("unchecked")
    public ServidorLcrest(int porta) throws IOException {
        Map<String, Object> dados;
        try (InputStream in = ServidorLcrest.class.getResourceAsStream("espacos.json")) {
            dados = (Map<String, Object>) Json.ler(new String(ler(in), StandardCharsets.UTF_8));
        }
        espacos = (List<Map<String, Object>>) dados.get("espacos");
        for (Object o : (List<Object>) dados.get("utilizadores")) {
            Map<String, Object> conta = new LinkedHashMap<>((Map<String, Object>) o);
            conta.put("mail", conta.get("name"));
            contas.put((String) conta.get("uid"), conta);
        }
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", this::atender);
    }

    public ServidorLcrest iniciar() {
        servidor.start();
        return this;
    }

    public void parar() {
        servidor.stop(0);
    }

    public int getPorta() {
        return servidor.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ServidorLcrest s = new ServidorLcrest(args.length > 0 ? Integer.parseInt(args[0]) : 8080).iniciar();
        System.out.println("lcrest a ouvir em http://127.0.0.1:" + s.getPorta() + "/");
    }

    //==============================================================================================
    // HTTP

    private static class Erro extends RuntimeException {
        final int estado;

        Erro(int estado, String mensagem) {
            super(mensagem);
            this.estado = estado;
        }
    }

    private static byte[] ler(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int lidos;
        while ((lidos = in.read(buffer)) != -1) {
            out.write(buffer, 0, lidos);
        }
        return out.toByteArray();
    }

    private void atender(HttpExchange ex) throws IOException {
        int estado = 200;
        Object resposta;
        byte[] corpo = null;
        String tipo = "application/json; charset=utf-8";
        try {
            String caminho = ex.getRequestURI().getPath().replaceFirst("^/", "");
            if (caminho.equals("data/2.5/forecast/daily")) {
                resposta = previsao(parametros(ex.getRequestURI().getRawQuery()));
            } else if (caminho.startsWith("sites/default/files/")) {
                corpo = imagens.containsKey(caminho) ? imagens.get(caminho) : IMAGEM_ESPACO;
                tipo = "image/png";
                resposta = null;
            } else {
                int i = caminho.indexOf("lcrest/");
                if (i < 0) {
                    throw new Erro(404, "Not found");
                }
                String lingua = i == 0 ? "pt" : caminho.substring(0, i - 1);
                String texto = new String(ler(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                @SuppressWarnings("unchecked")
                Map<String, Object> pedido = texto.isEmpty() || texto.equals("null") ? new HashMap<String, Object>() : (Map<String, Object>) Json.ler(texto);
                synchronized (this) {
                    resposta = responder(ex, ex.getRequestMethod(), caminho.substring(i + "lcrest/".length()), lingua, pedido);
                }
            }
        } catch (Erro e) {
            estado = e.estado;
            resposta = Collections.singletonList(e.getMessage());
        } catch (RuntimeException e) {
            estado = 406;
            resposta = Collections.singletonList(String.valueOf(e.getMessage()));
        }
        if (corpo == null) {
            corpo = Json.escrever(resposta).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }

    private Object responder(HttpExchange ex, String metodo, String caminho, String lingua, Map<String, Object> p) {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String uid = sessoes.get(cookieSessao(ex));

        if (metodo.equals("GET") && caminho.equals("views/aqui_perto_app_todos.json")) {
            return aquiPerto(base, parametros(ex.getRequestURI().getRawQuery()));
        }
        if (metodo.equals("POST")) {
            switch (caminho) {
                case "custom/plan-teste":
                    return plano(base, numero(p.get("arrivalDate")), numero(p.get("departureDate")), (int) numero(p.get("category")));
                case "user/logintoboggan":
                    return login(base, contaPorNome(texto(p, "name")), texto(p, "pass"), false);
                case "fboauth/connect":
                    return loginFacebook(base, texto(p, "access_token"));
                case "user/register":
                    return registar(base, p, lingua);
                case "custom/country-list":
                    return paises(lingua);
                case "custom/add-email-beta":
                    return mapa("ja_existia", emailsBeta.add(texto(p, "email").toLowerCase()) ? 0 : 1);
                case "custom/space-info":
                    return espacoJson(base, espaco(texto(p, "nid")), false);
                case "custom/isloggedin":
                    return mapa("logged_in", uid != null ? 1 : 0);
                case "node.json":
                    return criarNo(base, p);
            }
        }
        if (metodo.equals("PUT") && caminho.matches("node/\\d+\\.json")) {
            return actualizarNo(caminho.replaceAll("\\D", ""), p);
        }
        // o resto precisa de sessao
        if (uid == null) {
            throw new Erro(403, "Access denied for user anonymous");
        }
        if (metodo.equals("POST")) {
            switch (caminho) {
                case "custom/messages-getall":
                    return mensagensUtilizador(mesmoUtilizador(uid, texto(p, "uid")));
                case "custom/messages-getall-space":
                    return mensagensEspaco(base, espacoDoDono(uid, texto(p, "nid")));
                case "custom/messages-create":
                    return novaMensagem(mesmoUtilizador(uid, texto(p, "uid")), espaco(texto(p, "nid")), texto(p, "message"), conversa(texto(p, "uid"), texto(p, "nid")));
                case "custom/messages-create-dono":
                    return respostaDono(uid, p);
                case "custom/update-space-contacts":
                    return contactos(espacoDoDono(uid, texto(p, "space_nid")), p);
                case "custom/getownedspaces":
                    return espacosDoDono(base, mesmoUtilizador(uid, texto(p, "uid")));
                case "file.json":
                    return guardarFicheiro(base, p);
                case "push_notifications":
                    chavesPush.put(texto(p, "token"), uid);
                    return mapa("success", 1);
            }
        }
        if (metodo.equals("PUT") && caminho.matches("user/\\d+/?")) {
            return editarUtilizador(base, mesmoUtilizador(uid, caminho.replaceAll("\\D", "")), p);
        }
        if (metodo.equals("DELETE") && caminho.startsWith("push_notifications/")) {
            chavesPush.remove(caminho.substring("push_notifications/".length()));
            sessoes.remove(cookieSessao(ex));
            return mapa("success", 1);
        }
        throw new Erro(404, "Could not find the controller.");
    }

    private static String cookieSessao(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String parte : cookie.split(";")) {
                String[] kv = parte.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_NAME)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> parametros = new HashMap<>();
        for (String par : query == null ? new String[0] : query.split("&")) {
            String[] kv = par.split("=", 2);
            // o valor fica por descodificar: o "+" separa categorias
            parametros.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? kv[1] : "");
        }
        return parametros;
    }

    private static Map<String, Object> mapa(Object... chavesValores) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) {
            m.put((String) chavesValores[i], chavesValores[i + 1]);
        }
        return m;
    }

    private static String texto(Map<String, Object> p, String chave) {
        Object valor = p.get(chave);
        if (valor == null) {
            throw new Erro(406, chave + " field is required.");
        }
        return String.valueOf(valor);
    }

    private static double numero(Object valor) {
        if (valor == null) {
            throw new Erro(406, "missing number");
        }
        return valor instanceof Number ? ((Number) valor).doubleValue() : Double.parseDouble(String.valueOf(valor));
    }

    private static boolean verdade(Object valor) {
        return Boolean.TRUE.equals(valor) || "1".equals(String.valueOf(valor));
    }

    // campo Drupal {und:[{chave: valor}]} ou {und:{chave: valor}}
    @SuppressWarnings("unchecked")
    private static String campo(Object campo, String chave) {
        if (!(campo instanceof Map)) {
            return null;
        }
        Object und = ((Map<String, Object>) campo).get("und");
        if (und instanceof List) {
            und = ((List<Object>) und).isEmpty() ? null : ((List<Object>) und).get(0);
        }
        Object valor = und instanceof Map ? ((Map<String, Object>) und).get(chave) : und;
        return valor == null ? null : String.valueOf(valor);
    }

    private static String novoId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private synchronized String proximoId() {
        return String.valueOf(++proximoId);
    }

    //==============================================================================================
    // Previsao do tempo (stand-in do servico de previsao diaria, no formato OpenWeatherMap)

    // chuva provavel (%) em cada mes, do clima de Lisboa
    private static final int[] CHUVA_MES = {45, 40, 35, 30, 20, 8, 3, 3, 12, 30, 40, 45};

    private Map<String, Object> previsao(Map<String, String> q) {
        // Only cnt is read from the query. OpenWeatherMap forecasts for the place asked; this stub
        // gives every answer for Lisbon, whatever location or key is sent.
        int dias = Integer.parseInt(q.getOrDefault("cnt", "7"));
        List<Object> lista = new ArrayList<>();
        LocalDate hoje = LocalDate.now(LISBOA);
        for (int i = 0; i < dias; i++) {
            LocalDate dia = hoje.plusDays(i);
            // The weather is not forecast but taken from a fixed hash of the date, so a given day
            // always gets the same icon. The icon is rain when the hash is under that month's
            // CHUVA_MES chance, clouds in the next 25 points, and clear sky otherwise. For
            // example, a hash of 50 in July, whose chance is 3, is neither under 3 nor under 28,
            // so it gives 01d.
            int sorte = (int) Math.floorMod(dia.toEpochDay() * 2654435761L, 100L);
            int chuva = CHUVA_MES[dia.getMonthValue() - 1];
            String icone = sorte < chuva ? "10d" : sorte < chuva + 25 ? "03d" : "01d";
            // Each entry carries only dt, at noon Lisbon time, and a one-icon weather list.
            // OpenWeatherMap's daily entries also carry temperatures and other fields, which this
            // stub never sends.
            lista.add(mapa("dt", dia.atTime(12, 0).atZone(LISBOA).toEpochSecond(),
                    "weather", Collections.singletonList(mapa("icon", icone))));
        }
        return mapa("city", mapa("name", "Lisbon"), "list", lista);
    }

    //==============================================================================================
    // Espacos

    private Map<String, Object> espaco(String nid) {
        for (Map<String, Object> e : espacos) {
            if (e.get("nid").equals(nid)) {
                return e;
            }
        }
        throw new Erro(404, "Node " + nid + " not found");
    }

    private static String disponivel(Map<String, Object> e, String chave) {
        return verdade(e.get(chave)) ? "1" : "0";
    }

    private static String ouNull(Object valor) {
        return valor == null || String.valueOf(valor).isEmpty() ? "null" : String.valueOf(valor);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> moradas(Map<String, Object> e) {
        return (List<Map<String, Object>>) e.get("moradas");
    }

    private static String urlImagem(String base, String nome) {
        return base + "sites/default/files/espacos/" + nome;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> espacoJson(String base, Map<String, Object> e, boolean comUsada) {
        List<Object> galeria = new ArrayList<>();
        for (Object nome : (List<Object>) e.get("galeria")) {
            galeria.add(urlImagem(base, (String) nome));
        }
        List<Object> enderecos = new ArrayList<>();
        for (Map<String, Object> m : moradas(e)) {
            Map<String, Object> endereco = mapa("thoroughfare", m.get("rua"), "postal_code", m.get("cp"),
                    "field_telefone", ouNull(m.get("telefone")), "lat", m.get("lat"), "lon", m.get("lon"));
            if (comUsada) {
                endereco.put("usada", enderecos.isEmpty());
            }
            enderecos.add(endereco);
        }
        return mapa("nid", e.get("nid"), "title", e.get("title"), "body", e.get("body"),
                "field_imagem", urlImagem(base, (String) e.get("imagem")), "field_galeria", galeria,
                "tipo_cozinha", ouNull(e.get("cozinha")), "field_email", ouNull(e.get("email")),
                "chat_disponivel", disponivel(e, "chat"), "email_disponivel", disponivel(e, "email_disponivel"),
                "telefone_disponivel", disponivel(e, "telefone_disponivel"), "url_partilha", e.get("partilha"),
                "field_endereco", enderecos);
    }

    private static double distanciaKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // aberto agora segundo o horario ("HH:mm-HH:mm", fechando depois da meia-noite quando o fim nao passa do inicio)
    @SuppressWarnings("unchecked")
    static boolean aberto(Map<String, Object> e, LocalTime agora) {
        for (Object intervalo : (List<Object>) e.get("horario")) {
            String[] horas = ((String) intervalo).split("-");
            LocalTime abre = LocalTime.parse(horas[0]);
            LocalTime fecha = LocalTime.parse(horas[1]);
            boolean dentro = fecha.isAfter(abre) ? !agora.isBefore(abre) && agora.isBefore(fecha)
                    : !agora.isBefore(abre) || agora.isBefore(fecha);
            if (dentro) {
                return true;
            }
        }
        return false;
    }

    private List<Object> aquiPerto(String base, Map<String, String> q) {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        List<String> categorias = new ArrayList<>();
        for (String tid : q.getOrDefault("args[0]", "all").split("\\+")) {
            categorias.add(URLDecoder.decode(tid, StandardCharsets.UTF_8));
        }
        String posicao = URLDecoder.decode(q.getOrDefault("args[1]", "all"), StandardCharsets.UTF_8);
        Double lat = null, lon = null, raioKm = null;
        if (!posicao.equals("all")) {
            String[] coordRaio = posicao.split("_");
            String[] coord = coordRaio[0].split(",");
            lat = Double.parseDouble(coord[0]);
            lon = Double.parseDouble(coord[1]);
            raioKm = coordRaio.length > 1 ? Double.parseDouble(coordRaio[1]) : Double.MAX_VALUE;
        }

        // cada espaco com a morada mais proxima
        List<Object[]> encontrados = new ArrayList<>();
        for (Map<String, Object> e : espacos) {
            if (!categorias.contains("all") && !categorias.contains(String.valueOf(e.get("categoria")))) {
                continue;
            }
            double melhor = Double.MAX_VALUE;
            int usada = 0;
            for (int i = 0; lat != null && i < moradas(e).size(); i++) {
                Map<String, Object> m = moradas(e).get(i);
                double d = distanciaKm(lat, lon, numero(m.get("lat")), numero(m.get("lon")));
                if (d < melhor) {
                    melhor = d;
                    usada = i;
                }
            }
            if (lat == null || melhor <= raioKm) {
                encontrados.add(new Object[]{e, lat == null ? null : melhor, usada});
            }
        }
        encontrados.sort((a, b) -> a[1] == null ? 0 : Double.compare((Double) a[1], (Double) b[1]));

        LocalTime agora = ZonedDateTime.now(LISBOA).toLocalTime();
        List<Object> resultado = new ArrayList<>();
        for (int i = offset; i < Math.min(encontrados.size(), offset + limit); i++) {
            Map<String, Object> e = (Map<String, Object>) encontrados.get(i)[0];
            Double km = (Double) encontrados.get(i)[1];
            List<String> textoMoradas = new ArrayList<>();
            for (int k = 0; k < moradas(e).size(); k++) {
                Map<String, Object> m = moradas(e).get(k);
                textoMoradas.add("(" + String.join("SEP_CAMPOS", String.valueOf(m.get("rua")), String.valueOf(m.get("cp")),
                        String.valueOf(m.get("telefone")), String.valueOf(m.get("lat")), String.valueOf(m.get("lon")),
                        k == (int) encontrados.get(i)[2] ? "1" : "0") + ")");
            }
            List<String> galeria = new ArrayList<>();
            for (Object nome : (List<Object>) e.get("galeria")) {
                galeria.add(urlImagem(base, (String) nome));
            }
            resultado.add(mapa("nid", e.get("nid"), "node_title", e.get("title"), "descricao", e.get("body"),
                    "imagem_principal", urlImagem(base, (String) e.get("imagem")), "galeria", String.join(", ", galeria),
                    "tipo_de_cozinha", ouNull(e.get("cozinha")), "chat_app", disponivel(e, "chat"),
                    "email_app", disponivel(e, "email_disponivel"), "telefone_app", disponivel(e, "telefone_disponivel"),
                    "email", ouNull(e.get("email")), "url_partilha", e.get("partilha"),
                    "tempo_a_pe", km == null ? "" : String.valueOf(Math.round(km / VELOCIDADE_A_PE_KM_H * 60)),
                    "categoria_tid", String.valueOf(e.get("categoria")),
                    "distance", km == null ? "" : String.format(Locale.ROOT, "%.2f", km),
                    "aberto_agora", aberto(e, agora) ? "1" : "0", "moradas", String.join("SEP_MORADA", textoMoradas)));
        }
        return resultado;
    }

    //==============================================================================================
    // Roteiros

    @SuppressWarnings("unchecked")
    private Map<String, Object> plano(String base, double chegada, double partida, int categoria) {
        String[][] horas = HORAS_ROTEIRO.get(categoria);
        if (horas == null) {
            throw new Erro(406, "Unknown category " + categoria);
        }
        LocalDate primeiro = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond((long) chegada), LISBOA).toLocalDate();
        LocalDate ultimo = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond((long) partida), LISBOA).toLocalDate();
        long numeroDias = ultimo.toEpochDay() - primeiro.toEpochDay() + 1;
        if (numeroDias < 1 || numeroDias > MAX_DIAS) {
            return mapa("OK", false, "numberOfdays", MAX_DIAS);
        }

        // cada tipo de accao vai rodando pelos seus espacos, para os dias nao se repetirem
        Map<String, Integer> proximo = new HashMap<>();
        List<Object> dias = new ArrayList<>();
        for (LocalDate dia = primeiro; !dia.isAfter(ultimo); dia = dia.plusDays(1)) {
            List<Object> horasDia = new ArrayList<>();
            for (String[] hora : horas) {
                List<String> tipos = Arrays.asList(hora).subList(1, hora.length);
                List<Map<String, Object>> servem = new ArrayList<>();
                for (Map<String, Object> e : espacos) {
                    if (tipos.contains(((Map<String, Object>) e.get("accao")).get("tipo"))) {
                        servem.add(e);
                    }
                }
                long quando = dia.atTime(LocalTime.parse(hora[0])).atZone(LISBOA).toEpochSecond();
                int inicio = proximo.getOrDefault(hora[1], 0);
                int total = Math.min(servem.size(), servem.size() >= 3 ? 3 : 2);
                List<Object> opcoes = new ArrayList<>();
                for (int k = 0; k < total; k++) {
                    opcoes.add(mapa("date", quando, "space", espacoPlano(base, servem.get((inicio + k) % servem.size()))));
                }
                proximo.put(hora[1], inicio + 1);
                horasDia.add(opcoes);
            }
            dias.add(horasDia);
        }
        return mapa("OK", true, "days", dias);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> espacoPlano(String base, Map<String, Object> e) {
        Map<String, Object> accao = (Map<String, Object>) e.get("accao");
        Map<String, Object> espaco = espacoJson(base, e, true);
        espaco.put("tipo_acao", mapa(
                "field_preco_medio_acao", mapa("und", Collections.singletonList(mapa("value", String.valueOf(accao.get("preco"))))),
                "field_tipos_de_accao", mapa("und", Collections.singletonList(mapa("value", accao.get("tipo")))),
                "field_tempo_medio_acao", mapa("und", Collections.singletonList(mapa("value", String.valueOf(accao.get("tempo"))))),
                "field_tipo_de_reserva", mapa("und", Collections.singletonList(mapa("value", accao.get("reserva"))))));
        espaco.put("imagem_accao", urlImagem(base, (String) e.get("imagem")));
        return espaco;
    }

    private Map<String, Object> criarNo(String base, Map<String, Object> p) {
        if (!"roteiro_app".equals(p.get("type"))) {
            throw new Erro(406, "Unknown content type");
        }
        String nid = proximoId();
        nos.put(nid, new LinkedHashMap<>(p));
        return mapa("nid", nid, "uri", base + "lcrest/node/" + nid);
    }

    private Map<String, Object> actualizarNo(String nid, Map<String, Object> p) {
        Map<String, Object> no = nos.get(nid);
        if (no == null) {
            throw new Erro(404, "Node " + nid + " not found");
        }
        no.putAll(p);
        return mapa("nid", nid, "apagado", "1".equals(campo(no.get("field_apagado"), "value")) ? 1 : 0,
                "activo", campo(no.get("field_roteiro_activo"), "value"));
    }

    //==============================================================================================
    // Utilizadores

    private Map<String, Object> contaPorNome(String nome) {
        for (Map<String, Object> c : contas.values()) {
            if (nome.equalsIgnoreCase(String.valueOf(c.get("name"))) || nome.equalsIgnoreCase(String.valueOf(c.get("mail")))) {
                return c;
            }
        }
        return null;
    }

    private String mesmoUtilizador(String uidSessao, String uid) {
        if (!uidSessao.equals(uid)) {
            throw new Erro(403, "Access denied for user " + uidSessao);
        }
        return uid;
    }

    private static String nomePais(String codigo, String lingua) {
        return new Locale("", codigo).getDisplayCountry(Locale.forLanguageTag(lingua));
    }

    private Map<String, Object> utilizadorJson(String base, Map<String, Object> c) {
        Map<String, Object> u = mapa("uid", c.get("uid"), "name", c.get("name"), "mail", c.get("mail"),
                "picture", c.get("picture") == null ? 0 : mapa("filename", c.get("picture"),
                        "url", base + "sites/default/files/pictures/" + c.get("picture")),
                "field_nome_pr_prio", mapa("und", Collections.singletonList(mapa("value", c.get("nome")))));
        if (c.get("pais") != null) {
            u.put("field_pais_origem", mapa("und", Collections.singletonList(
                    mapa("country", c.get("pais"), "country_name", nomePais((String) c.get("pais"), "pt")))));
        }
        return u;
    }

    private Map<String, Object> login(String base, Map<String, Object> conta, String pass, boolean facebook) {
        if (conta == null || (!facebook && !pass.equals(conta.get("pass")))) {
            throw new Erro(401, "Wrong username or password.");
        }
        String sessid = novoId();
        sessoes.put(sessid, (String) conta.get("uid"));
        return mapa("sessid", sessid, "session_name", SESSION_NAME, "user", utilizadorJson(base, conta));
    }

    // o token de acesso do Facebook serve de prova: um utilizador por token
    private Map<String, Object> loginFacebook(String base, String token) {
        // No request reaches Facebook here. The token is only matched against earlier logins, and
        // a token not seen before creates a new account, so any string logs in. Facebook itself
        // accepts only tokens it issued.
        Map<String, Object> conta = null;
        for (Map<String, Object> c : contas.values()) {
            if (token.equals(c.get("facebook"))) {
                conta = c;
            }
        }
        if (conta == null) {
            String uid = proximoId();
            conta = mapa("uid", uid, "name", "facebook_" + uid, "mail", "facebook_" + uid + "@facebook.invalid",
                    "nome", "Facebook " + uid, "facebook", token);
            contas.put(uid, conta);
        }
        return login(base, conta, null, true);
    }

    private Map<String, Object> registar(String base, Map<String, Object> p, String lingua) {
        String mail = texto(p, "mail");
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Erro(406, "The e-mail address " + mail + " is not valid.");
        }
        if (texto(p, "pass").isEmpty()) {
            throw new Erro(406, "Password field is required.");
        }
        if (contaPorNome(mail) != null || contaPorNome(texto(p, "name")) != null) {
            throw new Erro(406, "The e-mail address " + mail + " is already taken.");
        }
        String uid = proximoId();
        contas.put(uid, mapa("uid", uid, "name", texto(p, "name"), "mail", mail, "pass", texto(p, "pass"),
                "nome", campo(p.get("field_nome_pr_prio"), "value"), "pais", campo(p.get("field_pais_origem"), "country"),
                "lingua", lingua));
        return mapa("uid", uid, "uri", base + "lcrest/user/" + uid);
    }

    private Map<String, Object> editarUtilizador(String base, String uid, Map<String, Object> p) {
        Map<String, Object> c = contas.get(uid);
        boolean mudaMail = p.get("mail") != null && !p.get("mail").equals(c.get("mail"));
        if ((mudaMail || p.get("pass") != null) && c.get("pass") != null && !c.get("pass").equals(p.get("current_pass"))) {
            throw new Erro(406, "Your current password is missing or incorrect.");
        }
        if (mudaMail) {
            if (contaPorNome((String) p.get("mail")) != null) {
                throw new Erro(406, "The e-mail address " + p.get("mail") + " is already taken.");
            }
            c.put("mail", p.get("mail"));
            c.put("name", p.get("mail"));
        }
        if (p.get("pass") != null) {
            c.put("pass", p.get("pass"));
        }
        String[] campos = {"field_nome_pr_prio", "value", "nome", "field_pais_origem", "country", "pais",
                "field_user_language", "value", "lingua", "field_mobile_os", null, "os"};
        for (int i = 0; i < campos.length; i += 3) {
            String valor = campo(p.get(campos[i]), campos[i + 1]);
            if (valor != null) {
                c.put(campos[i + 2], valor);
            }
        }
        Object picture = p.get("picture");
        if (picture instanceof Map) {
            String[] ficheiro = ficheiros.get(String.valueOf(((Map<?, ?>) picture).get("fid")));
            if (ficheiro == null) {
                throw new Erro(406, "The file could not be found.");
            }
            c.put("picture", ficheiro[0]);
        }
        return utilizadorJson(base, c);
    }

    private Map<String, Object> guardarFicheiro(String base, Map<String, Object> p) {
        String nome = texto(p, "filename");
        String caminho = "sites/default/files/pictures/" + nome;
        imagens.put(caminho, Base64.getMimeDecoder().decode(texto(p, "file")));
        String fid = proximoId();
        ficheiros.put(fid, new String[]{nome, caminho});
        return mapa("fid", fid, "uri", base + "lcrest/file/" + fid);
    }

    private Map<String, Object> paises(String lingua) {
        List<String> codigos = new ArrayList<>(Arrays.asList(Locale.getISOCountries()));
        Collator collator = Collator.getInstance(Locale.forLanguageTag(lingua));
        codigos.sort((a, b) -> collator.compare(nomePais(a, lingua), nomePais(b, lingua)));
        Map<String, Object> paises = new LinkedHashMap<>();
        for (String codigo : codigos) {
            paises.put(codigo, nomePais(codigo, lingua));
        }
        return paises;
    }

    //==============================================================================================
    // Mensagens

    private Map<String, Object> espacoDoDono(String uid, String nid) {
        Map<String, Object> e = espaco(nid);
        if (!uid.equals(e.get("dono"))) {
            throw new Erro(403, "Access denied for user " + uid);
        }
        return e;
    }

    private Map<String, Object> espacosDoDono(String base, String uid) {
        List<Object> resultado = new ArrayList<>();
        for (Map<String, Object> e : espacos) {
            if (uid.equals(e.get("dono"))) {
                resultado.add(espacoJson(base, e, false));
            }
        }
        return mapa("result", resultado);
    }

    private List<Object> contactos(Map<String, Object> e, Map<String, Object> p) {
        e.put("chat", verdade(p.get("chat_available")));
        e.put("email_disponivel", verdade(p.get("email_available")));
        e.put("telefone_disponivel", verdade(p.get("phone_available")));
        return Collections.singletonList(true);
    }

    // a conversa (message_nid) de um utilizador com um espaco
    private String conversa(String uid, String nid) {
        for (Map<String, Object> m : mensagens) {
            if (m.get("utilizador").equals(uid) && m.get("space").equals(nid)) {
                return (String) m.get("message_nid");
            }
        }
        return proximoId();
    }

    private Map<String, Object> novaMensagem(String remetente, Map<String, Object> e, String texto, String conversa) {
        if (texto.trim().isEmpty()) {
            throw new Erro(406, "message field is required.");
        }
        String cid = proximoId();
        String utilizador = remetente;
        for (Map<String, Object> m : mensagens) {
            if (m.get("message_nid").equals(conversa)) {
                utilizador = (String) m.get("utilizador");
            }
        }
        mensagens.add(mapa("cid", cid, "created", System.currentTimeMillis() / 1000, "message", texto, "sender", remetente,
                "space", e.get("nid"), "message_nid", conversa, "utilizador", utilizador));
        return mapa("result", mapa("cid", cid));
    }

    private Map<String, Object> respostaDono(String uid, Map<String, Object> p) {
        Map<String, Object> e = espacoDoDono(mesmoUtilizador(uid, texto(p, "uid_dono")), texto(p, "nid"));
        String conversa = texto(p, "message_nid");
        boolean existe = false;
        for (Map<String, Object> m : mensagens) {
            existe |= m.get("message_nid").equals(conversa) && m.get("space").equals(e.get("nid"));
        }
        if (!existe) {
            throw new Erro(404, "Conversation " + conversa + " not found");
        }
        return novaMensagem(uid, e, texto(p, "message"), conversa);
    }

    private List<Object> mensagensUtilizador(String uid) {
        List<Object> resultado = new ArrayList<>();
        for (Map<String, Object> m : mensagens) {
            if (uid.equals(m.get("utilizador"))) {
                resultado.add(mapa("cid", m.get("cid"), "created", m.get("created"), "message", m.get("message"),
                        "sender", m.get("sender"), "space", m.get("space")));
            }
        }
        return resultado;
    }

    private List<Object> mensagensEspaco(String base, Map<String, Object> e) {
        List<Object> resultado = new ArrayList<>();
        for (Map<String, Object> m : mensagens) {
            if (m.get("space").equals(e.get("nid"))) {
                Map<String, Object> remetente = contas.get(m.get("sender"));
                resultado.add(mapa("cid", m.get("cid"), "created", m.get("created"), "message", m.get("message"),
                        "sender", m.get("sender"), "message_nid", m.get("message_nid"), "user_name", remetente.get("nome"),
                        "user_pic", remetente.get("picture") == null ? "" : base + "sites/default/files/pictures/" + remetente.get("picture"),
                        "space", m.get("space")));
            }
        }
        return resultado;
    }

    // PNG de 480x300 azul-claro liso: a imagem de todos os espacos
    private static final byte[] IMAGEM_ESPACO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAeAAAAEsCAIAAACUnPcNAAADPUlEQVR42u3UMQ0AAAgEsfc/oQtHbNggoUkV3HCpHgAOigQABg2A" +
            "QQMYNAAGDWDQABg0AAYNYNAAGDSAQQNg0AAYNIBBA2DQAAYNgEEDGDQABg2AQQMYNAAGDWDQABg0AAYNYNAAGDSAQQNg0AAGDYBB" +
            "A2DQAAYNgEEDGDQABg2AQQMYNAAGDWDQABg0gEGrAGDQABg0gEEDYNAABg2AQQNg0AAGDYBBAxg0AAYNgEEDGDQABg1g0AAYNIBB" +
            "A2DQABg0gEEDYNAABg2AQQNg0AAGDYBBAxg0AAYNYNAAGDQABg1g0AAYNIBBA2DQABg0gEEDYNAABg2AQQMYtAoABg2AQQMYNAAG" +
            "DWDQABg0AAYNYNAAGDSAQQNg0AAYNIBBA2DQAAYNgEEDGDQABg2AQQMYNAAGDWDQABg0AAYNYNAAGDSAQQNg0AAGDYBBA2DQAAYN" +
            "gEEDGDQABg2AQQMYNAAGDWDQABg0gEEDYNAAGDSAQQNg0AAGDYBBA2DQAAYNgEEDGDQABg2AQQMYNAAGDWDQABg0gEEDYNAAGDSA" +
            "QQNg0AAGDYBBA2DQAAYNgEEDGDQABg1g0AAYNAAGDWDQABg0gEEDYNAAGDSAQQNg0AAGDYBBAxg0AAYNgEEDGDQABg1g0AAYNAAG" +
            "DWDQABg0gEEDYNAAGDSAQQNg0AAGDYBBAxg0AAYNgEEDGDQABg1g0AAYNAAGDWDQABg0gEEDYNAABg2AQQNg0AAGDYBBAxg0AAYN" +
            "gEEDGDQABg1g0AAYNIBBA2DQABg0gEEDYNAABg2AQQNg0AAGDYBBAxg0AAYNgEEDGDQABg1g0AAYNIBBA2DQABg0gEEDYNAABg2A" +
            "QQNg0AAGDYBBAxg0AAYNYNAAGDQABg1g0AAYNIBBA2DQABg0gEEDYNAABg2AQQMYNAAGDYBBAxg0AAYNYNAAGDQABg1g0AAYNIBB" +
            "A2DQAAYtAYBBA2DQAAYNgEEDGDQABg2AQQMYNAAGDWDQABg0AAYNYNAAGDSAQQNg0AAGDYBBA2DQAAYNgEEDGDQABg2AQQMYNAAG" +
            "DWDQABg0gEEDYNAAGDSAQQNg0AAGDYBBA2DQAAYNgEEDGDQABg3w3QIjaqwWopLmtwAAAABJRU5ErkJggg==");
}
