/*
 * Binds one Hora to a row of the itinerary-editing list, with a ViewPager of its possible places,
 * an icon for the category on screen and a time label. newInstance finds the child views, and
 * setHora fills them, starting on the page index held in the NovaPosicaoAux it receives. When a
 * page is swiped, the holder writes the chosen place and its index into that same object and
 * passes it to the PageSelectedListener, so the caller sees the choice in its own object. The
 * indicator click needs the adapter that setHora sets.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.listeners.PageSelectedListener;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.NovaPosicaoAux;
import welmevan.com.lisboacool.utils.TipoEspaco;
import welmevan.com.lisboacool.utils.ZoomOutPageTransformer;

import java.text.DateFormat;

/**
 * Esta classe é responsável por criar o item view para a View de editar roteiro
 */
public class RecyclerItemEditarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  //formatadores de datas e horas
  private DateFormat horaFormato = AppController.getmInstance().hourFormat;

  //objetos
  private Hora h;
  private Context context;
  /**
   * Holds the very object passed to setHora, and the page listener changes that object, not a
   * copy.
   */
  private NovaPosicaoAux nP;

  //view
  private final View item_roteiro_linearLayout;
  private final ImageView item_roteiro_tipo_espaco_imageView;
  private final TextView local_hora_textView;
  private final ViewPager locais_viewPager;
  private final View espaco_final_criar;
  private final View linha_fim_espaco;
  private final View first_space_indication_linear_layout;

  public RecyclerItemEditarViewHolder(
          Context context, View view, View item_roteiro_linearLayout, ImageView item_roteiro_tipo_espaco_imageView, TextView local_hora_textView, ViewPager locais_viewPager, View espaco_final_criar, View linha_fim_espaco, View first_space_indication_linear_layout) {
    super(view);
    this.item_roteiro_linearLayout = item_roteiro_linearLayout;
    this.item_roteiro_tipo_espaco_imageView = item_roteiro_tipo_espaco_imageView;
    this.local_hora_textView = local_hora_textView;
    this.locais_viewPager = locais_viewPager;
    this.espaco_final_criar = espaco_final_criar;
    this.linha_fim_espaco = linha_fim_espaco;
    this.first_space_indication_linear_layout = first_space_indication_linear_layout;
    this.context = context;

    view.setOnClickListener(this);
  }

  public static RecyclerItemEditarViewHolder newInstance(Context context, View parent) {
    View item_roteiro_linearLayout = parent.findViewById(R.id.item_roteiro_linearLayout);
    ImageView item_roteiro_tipo_espaco_imageView = (ImageView) parent.findViewById(R.id.item_roteiro_tipo_espaco_imageView);
    TextView local_hora_textView = (TextView) parent.findViewById(R.id.local_hora_textView);
    ViewPager locais_viewPager = (ViewPager) parent.findViewById(R.id.locais_viewPager);
    View espaco_final_criar = parent.findViewById(R.id.espaco_final_criar);
    View linha_fim_espaco = parent.findViewById(R.id.linha_fim_espaco);
    View first_space_indication_linear_layout = parent.findViewById(R.id.first_space_indication_linear_layout);
    return new RecyclerItemEditarViewHolder(context, parent, item_roteiro_linearLayout, item_roteiro_tipo_espaco_imageView, local_hora_textView, locais_viewPager, espaco_final_criar, linha_fim_espaco, first_space_indication_linear_layout);
  }

  /**
   * nP.getNovaPosicaoInt() must be a valid index into getLocaisPossiveis(), and the list must not
   * be empty, since the label reads element 0.
   */
  public void setHora(Hora h, NovaPosicaoAux nP, int posicaoPai, final PageSelectedListener pageSelectedListener) {
    this.h = h;
    this.nP = nP;

    locais_viewPager.setAdapter(new LocaisAdapter(context, h));
    item_roteiro_linearLayout.setTag(posicaoPai);

    locais_viewPager.setPageTransformer(false, new ZoomOutPageTransformer());
    // Clearing first removes the listener left by an earlier bind of this recycled holder, so the
    // setCurrentItem call below cannot reach it. The new listener is added only after positioning,
    // so the starting page is not reported, and the icon is set by hand below.
    locais_viewPager.clearOnPageChangeListeners();
    locais_viewPager.setCurrentItem(nP.getNovaPosicaoInt());

    //atualizar icon do tipo de espaço
    item_roteiro_tipo_espaco_imageView.setImageResource(TipoEspaco.getImagemEspaco(h.getLocaisPossiveis().get(nP.getNovaPosicaoInt()).getCategoriaEspaco()));

    locais_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int posicao, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        item_roteiro_tipo_espaco_imageView.setImageResource(TipoEspaco.getImagemEspaco(RecyclerItemEditarViewHolder.this.h.getLocaisPossiveis().get(position).getCategoriaEspaco()));
        // The place and its index are both written before the callback, so the listener reads a
        // matching pair; swiping to page 1 stores get(1) and 1.
        RecyclerItemEditarViewHolder.this.nP.setNovaPosicao(RecyclerItemEditarViewHolder.this.h.getLocaisPossiveis().get(position));
        RecyclerItemEditarViewHolder.this.nP.setNovaPosicaoInt(position);
        pageSelectedListener.pageSelected(RecyclerItemEditarViewHolder.this.nP);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    // getDimension returns pixels as a float, and the cast truncates before halving, so 21.5
    // becomes 21 and the margin becomes 10.
    int margem = (int) context.getResources().getDimension(R.dimen.espaco_paginas);
    locais_viewPager.setPageMargin(margem / 2);

    // The label always uses element 0, not the selected page, and onPageSelected does not change
    // it. An id of -1 leaves only the formatted time; any other id appends " - " and that string.
    int idNomeAcao = TipoEspaco.getNomeAccaoId(h.getLocaisPossiveis().get(0).getCategoriaEspaco());
    local_hora_textView.setText(horaFormato.format(h.getLocaisPossiveis().get(0).getHora().getTime()) + (idNomeAcao != -1? " - " + context.getString(idNomeAcao) : ""));
  }

  public void setUltimoEspacoExtra(boolean mostrar) {
    espaco_final_criar.setVisibility(mostrar ? View.VISIBLE : View.GONE);
  }

  public void setLinhaFimEspaco(boolean mostrar) {
    // INVISIBLE, unlike the GONE used in setUltimoEspacoExtra, hides the line but keeps its space
    // in the layout.
    linha_fim_espaco.setVisibility(mostrar ? View.VISIBLE : View.INVISIBLE);
  }

  public void setPrimeiroEspacoIndicator(boolean mostrar) {
    if (mostrar) {
      first_space_indication_linear_layout.setVisibility(View.VISIBLE);
      first_space_indication_linear_layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Advances one page and wraps: with 3 pages, page 2 becomes 3, which is not below
          // getCount, so it goes back to 0.
          int posicao = locais_viewPager.getCurrentItem();
          posicao += 1;
          if (posicao >= locais_viewPager.getAdapter().getCount())
            posicao = 0;
          locais_viewPager.setCurrentItem(posicao);
        }
      });
    }
    else {
      first_space_indication_linear_layout.setVisibility(View.GONE);
      // Removing the listener stops a hidden indicator on a recycled holder from stepping the
      // pager.
      first_space_indication_linear_layout.setOnClickListener(null);
    }
  }

  @Override
  public void onClick(View v) {

  }
}
