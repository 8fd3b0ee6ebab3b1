/*
 * Maps the category strings of a place to drawable icons, string resource ids and boolean
 * groupings. The switch lookups compare exact text, while the predicates ignore case. Every method
 * dereferences its argument, so a null category throws NullPointerException.
 */
package welmevan.com.lisboacool.utils;

import welmevan.com.lisboacool.R;

public class TipoEspaco {

	/**
	 * Lookups compare against these exact strings, accents included, so editing one changes its
	 * matches in every method below.
	 */
	private static final String ESPACO_PEQUENO_ALMOCO = "Pequeno-almoço";
	private static final String ESPACO_BRUNCH = "Brunch";
	private static final String ESPACO_ALMOCO = "Almoço";
	private static final String ESPACO_JANTAR = "Jantar";
	private static final String ESPACO_LANCHAR = "Lanchar";	
	private static final String ESPACO_TOMAR_CAFE = "Tomar Café";
	private static final String ESPACO_BEBER_UM_COPO = "Beber um copo";
	private static final String ESPACO_COMPRAS = "Compras";
	private static final String ESPACO_VISITAR = "Visitar";
	private static final String ESPACO_SAIR = "Sair";
	private static final String ESPACO_DANCAR = "Dançar";
	private static final String ESPACO_VER_MIRADOURO = "Ver Miradouro";
	private static final String ESPACO_VISITAR_JARDIM = "Visitar Jardim";
	private static final String ESPACO_VISITAR_GALERIA = "Visitar Galeria";
	private static final String ESPACO_VISITAR_BAIRRO = "Visitar Bairro";
	private static final String ESPACO_VER_CONCERTO = "Ver Concerto";
	private static final String ESPACO_VER_JOGO = "Ver Jogo";

	public static int getImagemEspaco(String tipo) {
		// This starting value is always replaced: an unknown category reaches the default branch
		// and gets icon_hora_livre, the same icon as Ver Jogo.
		int imgId = R.drawable.icon_concerto;

		switch(tipo) {
			case ESPACO_ALMOCO :
				imgId =  R.drawable.icon_comer;
				break;

			case ESPACO_PEQUENO_ALMOCO :
				imgId =  R.drawable.icon_chavena;
				break;

			case ESPACO_BRUNCH:
				imgId =  R.drawable.icon_comer;
				break;

			case ESPACO_JANTAR:
				imgId =  R.drawable.icon_comer;
				break;

			case ESPACO_VISITAR:
				imgId =  R.drawable.icon_visitar;
				break;  

			case ESPACO_VISITAR_BAIRRO :
				imgId = R.drawable.icon_visitar;
				break;

			case ESPACO_VISITAR_GALERIA:
				imgId =  R.drawable.icon_visitar;
				break;

			case ESPACO_VISITAR_JARDIM :
				imgId = R.drawable.icon_jardim;
				break;

			case ESPACO_BEBER_UM_COPO:
				imgId =  R.drawable.icon_sair;
				break;

			case ESPACO_SAIR:
				imgId =  R.drawable.icon_sair;
				break;

			case ESPACO_TOMAR_CAFE :
				imgId = R.drawable.icon_chavena;
				break;

			case ESPACO_LANCHAR:
				imgId =  R.drawable.icon_chavena;
				break;

			case ESPACO_DANCAR:
				imgId = R.drawable.icon_concerto;
				break;

			case ESPACO_VER_CONCERTO:
				imgId = R.drawable.icon_concerto;
				break;

			case ESPACO_VER_JOGO :
				imgId =  R.drawable.icon_hora_livre;
				break;

			case ESPACO_VER_MIRADOURO :
				imgId =  R.drawable.icon_miradouro;
				break;

			case ESPACO_COMPRAS:
				imgId = R.drawable.icon_comprar;
				break;


			default: 
				imgId = R.drawable.icon_hora_livre;

		}

		return imgId;
	}


	public static int getNomeAccaoId(String tipo) {
		// There is no default branch, so an unmatched category returns -1, which is not a resource
		// id. That includes different casing such as "almoço", so callers must check the result
		// before using it.
		int idTipoAccao = -1;

		switch(tipo) {

			case ESPACO_ALMOCO:		
				idTipoAccao = R.string.almoco;
				break;

			case ESPACO_PEQUENO_ALMOCO:		
				idTipoAccao = R.string.pequeno_almoco;
				break;

			case ESPACO_BRUNCH:		
				idTipoAccao =  R.string.brunch;
				break;

			case ESPACO_JANTAR:		
				idTipoAccao =  R.string.jantar;
				break;

			case ESPACO_VISITAR:		
				idTipoAccao =  R.string.visitar;
				break;

			case ESPACO_BEBER_UM_COPO:		
				idTipoAccao = R.string.beber_um_copo;
				break;

			case ESPACO_SAIR:		
				idTipoAccao = R.string.sair_accao;
				break;

			case ESPACO_DANCAR:		
				idTipoAccao =  R.string.dancar;
				break;

			case ESPACO_VER_MIRADOURO:		
				idTipoAccao = R.string.ver_miradouro;
				break;

			case ESPACO_VISITAR_JARDIM:		
				idTipoAccao =  R.string.visitar_jardim;
				break;

			case ESPACO_VISITAR_GALERIA:		
				idTipoAccao = R.string.visitar_galeria;
				break;

			case ESPACO_COMPRAS:		
				idTipoAccao = R.string.compras;
				break;

			case ESPACO_VISITAR_BAIRRO:		
				idTipoAccao = R.string.visitar_bairro;
				break;

			case ESPACO_TOMAR_CAFE:		
				idTipoAccao = R.string.tomar_cafe;
				break;

			case ESPACO_LANCHAR:		
				idTipoAccao = R.string.lanchar;
				break;

			case ESPACO_VER_CONCERTO:		
				idTipoAccao = R.string.ver_concerto;
				break;

			case ESPACO_VER_JOGO:		
				idTipoAccao = R.string.ver_jogo;
				break;
		}

		return idTipoAccao;
	}

	/**
	 * The predicates match case-insensitively, so "jantar" counts as a restaurant even though the
	 * switch lookups would not match it. Each of the seventeen constants belongs to exactly one of
	 * the ten groupings from isMiradouro to isVerJogo.
	 */
	public static boolean isMiradouro(String tipo) {
		return tipo.equalsIgnoreCase(ESPACO_VER_MIRADOURO);
	}

	public static boolean isRestaurante(String tipo) {
		return tipo.equalsIgnoreCase(ESPACO_ALMOCO) || tipo.equalsIgnoreCase(ESPACO_JANTAR);
	}


	public static boolean isMuseu(String tipo) {
		return  tipo.equalsIgnoreCase(ESPACO_VISITAR)  || tipo.equalsIgnoreCase(ESPACO_VISITAR_GALERIA);
	}

	public static boolean isBar(String tipo) {
		return tipo.equalsIgnoreCase(ESPACO_BEBER_UM_COPO) || tipo.equalsIgnoreCase(ESPACO_SAIR) || tipo.equalsIgnoreCase(ESPACO_DANCAR);
	}

	public static boolean isJardim(String tipo) {
		return tipo.equalsIgnoreCase(ESPACO_VISITAR_JARDIM);
	}

	public static boolean isLoja(String tipo) {
		return tipo.equalsIgnoreCase(ESPACO_COMPRAS);
	}

	public static boolean isCafe(String tipo) {
		return tipo.equalsIgnoreCase(ESPACO_PEQUENO_ALMOCO) || tipo.equalsIgnoreCase(ESPACO_BRUNCH) || tipo.equalsIgnoreCase(ESPACO_LANCHAR) || tipo.equalsIgnoreCase(ESPACO_TOMAR_CAFE);
	}

	public static boolean isBairro(String tipo) {
		return tipo.equalsIgnoreCase(ESPACO_VISITAR_BAIRRO);
	}

	public static boolean isVerConcerto(String tipo) {
		return tipo.equalsIgnoreCase(ESPACO_VER_CONCERTO);
	}

	public static boolean isVerJogo(String tipo) {
		return tipo.equalsIgnoreCase(ESPACO_VER_JOGO);
	}
	
	
	/**
	 * Only ten categories have their own phrase. Brunch, Tomar Café, Dançar, Ver Miradouro,
	 * Visitar Jardim, Visitar Galeria and Visitar Bairro keep the not_visitar default. tarde
	 * matters only for Visitar: ("Visitar", true) gives not_visitar_tarde, while ("Visitar
	 * Jardim", true) still gives not_visitar.
	 */
	public static int getStringIdNotificacao(String tipo, boolean tarde) {
		int idTipoAccao = R.string.not_visitar;
		
		switch(tipo) {
		case ESPACO_ALMOCO:		
			idTipoAccao = R.string.not_almoco;
			break;
			
		case ESPACO_PEQUENO_ALMOCO:		
			idTipoAccao = R.string.not_pequeno_almoco;
			break;
		
		case ESPACO_JANTAR:		
			idTipoAccao =  R.string.not_jantar;
			break;
		
		case ESPACO_VISITAR:		
			idTipoAccao =  tarde ? R.string.not_visitar_tarde : R.string.not_visitar;
			break;
		
		case ESPACO_BEBER_UM_COPO:		
			idTipoAccao = R.string.not_beber_um_copo;
			break;
		
		case ESPACO_SAIR:		
			idTipoAccao = R.string.not_sair_accao;
			break;
		
		case ESPACO_LANCHAR:		
			idTipoAccao =  R.string.not_lanchar;
			break;
		
		case ESPACO_COMPRAS:		
			idTipoAccao = R.string.not_compras;
			break;
		
		case ESPACO_VER_CONCERTO:		
			idTipoAccao = R.string.not_ver_concerto;
			break;
		
		case ESPACO_VER_JOGO:		
			idTipoAccao = R.string.not_ver_jogo;
			break;
		}
		
		return idTipoAccao;
	}




	/**
	 * Accepts exactly the two categories that isRestaurante accepts, checked separately, so
	 * changing one set does not change the other.
	 */
	public static boolean isTipoAcaoReserva(String tipoAccao) {
		return tipoAccao.equalsIgnoreCase(ESPACO_ALMOCO) || tipoAccao.equalsIgnoreCase(ESPACO_JANTAR);
	}


	/**
	 * These two single-category checks split the isTipoAcaoReserva set in two, ignoring case as
	 * well.
	 */
	public static boolean isTipoAcaoAlmoco(String tipoAcao) {
		return tipoAcao.equalsIgnoreCase(ESPACO_ALMOCO);
	}

	public static boolean isTipoAcaoJantar(String tipoAcao) {
		return tipoAcao.equalsIgnoreCase(ESPACO_JANTAR);
	}


}
