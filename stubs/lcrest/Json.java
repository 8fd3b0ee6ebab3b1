/*
 * Part of the stand-in for the Lisboa Cool backend (see ServidorLcrest): a small JSON reader and writer,
 * so that the stand-in needs nothing beyond the JDK. Objects are LinkedHashMaps (their order is kept),
 * arrays ArrayLists, numbers Long or Double.
 */
package lcrest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {

    private final String texto;
    private int pos;

    private Json(String texto) {
        this.texto = texto;
    }

    public static Object ler(String texto) {
        Json json = new Json(texto);
        Object valor = json.valor();
        json.espacos();
        if (json.pos != texto.length()) {
            throw json.erro();
        }
        return valor;
    }

    private IllegalArgumentException erro() {
        return new IllegalArgumentException("JSON inválido na posição " + pos);
    }

    private void espacos() {
        while (pos < texto.length() && Character.isWhitespace(texto.charAt(pos))) {
            pos++;
        }
    }

    private boolean le(char c) {
        espacos();
        if (pos < texto.length() && texto.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void espera(char c) {
        if (!le(c)) {
            throw erro();
        }
    }

    private Object valor() {
        espacos();
        if (pos >= texto.length()) {
            throw erro();
        }
        char c = texto.charAt(pos);
        if (c == '{') {
            pos++;
            Map<String, Object> objecto = new LinkedHashMap<>();
            if (!le('}')) {
                do {
                    espacos();
                    String chave = string();
                    espera(':');
                    objecto.put(chave, valor());
                } while (le(','));
                espera('}');
            }
            return objecto;
        }
        if (c == '[') {
            pos++;
            List<Object> lista = new ArrayList<>();
            if (!le(']')) {
                do {
                    lista.add(valor());
                } while (le(','));
                espera(']');
            }
            return lista;
        }
        if (c == '"') {
            return string();
        }
        for (String palavra : new String[]{"true", "false", "null"}) {
            if (texto.startsWith(palavra, pos)) {
                pos += palavra.length();
                return palavra.equals("null") ? null : Boolean.valueOf(palavra);
            }
        }
        int inicio = pos;
        // The scan takes any run of sign, digit, dot and exponent characters, so a leading plus or
        // leading zeros, as in +7 or 007, are read as numbers here (7.0 and 7), where standard
        // JSON rejects both.
        while (pos < texto.length() && "+-0123456789.eE".indexOf(texto.charAt(pos)) >= 0) {
            pos++;
        }
        String numero = texto.substring(inicio, pos);
        try {
            return numero.matches("-?\\d+") ? (Object) Long.valueOf(numero) : (Object) Double.valueOf(numero);
        } catch (NumberFormatException e) {
            throw erro();
        }
    }

    private String string() {
        if (pos >= texto.length() || texto.charAt(pos) != '"') {
            throw erro();
        }
        pos++;
        StringBuilder sb = new StringBuilder();
        while (pos < texto.length()) {
            char c = texto.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\') {
                char e = texto.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(texto.substring(pos, pos + 4), 16)); pos += 4; break;
                    // An escape that standard JSON does not define, such as a backslash before q,
                    // gives the character itself in this stub instead of being rejected.
                    default: sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
        throw erro();
    }

    public static String escrever(Object valor) {
        StringBuilder sb = new StringBuilder();
        escrever(valor, sb);
        return sb.toString();
    }

    private static void escrever(Object valor, StringBuilder sb) {
        if (valor instanceof Map) {
            sb.append('{');
            boolean primeiro = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) {
                if (!primeiro) {
                    sb.append(',');
                }
                primeiro = false;
                escrever(String.valueOf(e.getKey()), sb);
                sb.append(':');
                escrever(e.getValue(), sb);
            }
            sb.append('}');
        } else if (valor instanceof List) {
            sb.append('[');
            boolean primeiro = true;
            for (Object o : (List<?>) valor) {
                if (!primeiro) {
                    sb.append(',');
                }
                primeiro = false;
                escrever(o, sb);
            }
            sb.append(']');
        } else if (valor instanceof String) {
            sb.append('"');
            for (char c : ((String) valor).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(valor);
        }
    }
}
