/*
 * Opens a dialog holding a finger-drawn signature pad. On save it renders the pad into a bitmap,
 * writes it as a PNG named after the attendance code into the app's files directory, and passes
 * both file and bitmap to the calling closing screen. Through ativar, the screen is told the pad
 * is active just before the dialog shows and inactive on any dismissal. entregar and ativar
 * dispatch on the concrete activity class; an activity matching no branch still gets the dialog
 * and the file, but no screen state changes. Quadro keeps the strokes in one Path, which the save
 * check, the clear button and the bitmap export all read.
 */
package br.net.rallazo.Util.dialogs.assinatura;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.tecnico.alpha.R;
import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.FechMigraTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.FechSupTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Interligacao.FechSupInterligActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Locacao.FechSupLocaActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.PontoUltra.FechSupPontoUltraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Outros.FechSupOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone.FechTransfEndTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros.FechTransfEndOutrosActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.FechTransfEndRadioActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The customer's signature: a pad to draw on, saved as a PNG image and handed to the screen, which
 * shows and sends it.
 */
public class AssinaturaUtil {

    /**
     * Builds the signature dialog for the given attendance code and shows it over the activity.
     * The code only names the saved file, so two saves with the same code write to the same PNG,
     * and the later one replaces the earlier.
     */
    public static void solicitarAssinatura(Activity activity, Long codAtendimento) {
        Dialog dialogo = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_assinatura, null);
        // The pad is created in code and added to the layout's FrameLayout, so its size is
        // whatever that frame gives it.
        Quadro quadro = new Quadro(activity);
        ((FrameLayout) view.findViewById(R.id.quadroAssinatura)).addView(quadro);
        // Clearing resets the path in place; the dialog stays open and the save check then sees an
        // empty pad again.
        view.findViewById(R.id.limparAssinatura).setOnClickListener(v -> quadro.limpar());
        view.findViewById(R.id.cancelarAssinatura).setOnClickListener(v -> dialogo.dismiss());
        view.findViewById(R.id.salvarAssinatura).setOnClickListener(v -> {
            // An empty path means nothing was drawn, or the pad was cleared. A short toast asks
            // for the signature and the dialog stays open.
            if (quadro.traco.isEmpty()) {
                Toast.makeText(activity, R.string.cliente_deve_assinar, Toast.LENGTH_SHORT).show();
                return;
            }
            // Rendering happens only after the check, so an empty pad never produces a file.
            Bitmap assinatura = quadro.imagem();
            // The file goes in the app's private files directory, named after the code. For code
            // 48213 it is ASSINATURA_48213.png, and a null code gives ASSINATURA_null.png.
            File arquivo = new File(activity.getFilesDir(), "ASSINATURA_" + codAtendimento + ".png");
            // try-with-resources closes the stream on both paths. PNG is lossless, so the quality
            // value 100 does not change the output.
            try (FileOutputStream out = new FileOutputStream(arquivo)) {
                assinatura.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // On a write failure the exception message is shown and the method returns before
                // entregar. The screen is not told of a signature, and the dialog stays open for
                // another try.
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            // The screen gets the bitmap already in memory for its preview, not one read back from
            // the file.
            entregar(activity, arquivo, assinatura);
            // Dismissing after entregar means the screen already holds the file when the dismiss
            // listener reports the pad as inactive.
            dialogo.dismiss();
        });
        dialogo.setContentView(view);
        // The listener runs however the dialog closes, whether by save, the cancel button or the
        // back key, so the screen's active flag is reset in each case.
        dialogo.setOnDismissListener(d -> ativar(activity, false));
        // Widens the window to the full screen width, with height fitting the content; the null
        // check skips this when the dialog has no window.
        if (dialogo.getWindow() != null) {
            dialogo.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The flag is set before show, so the screen already knows the pad is open when the dialog
        // appears.
        ativar(activity, true);
        dialogo.show();
    }

    /**
     * Same dialog under another name; abreDialogAssinatura below reaches it through here too.
     */
    public static void abrirAssinatura(Activity activity, Long codAtendimento) {
        solicitarAssinatura(activity, codAtendimento);
    }

    private static void ativar(Activity activity, boolean ativa) {
        // Each listed closing screen is told whether the signature dialog is open; any other
        // activity is left untouched.
        if (activity instanceof FechRetiradaActivity) {
            ((FechRetiradaActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechInstFibraActivity) {
            ((FechInstFibraActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechInstRadioActivity) {
            ((FechInstRadioActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechInstTelefoneActivity) {
            ((FechInstTelefoneActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechMigraRadioActivity) {
            ((FechMigraRadioActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechMigraTelefoneActivity) {
            ((FechMigraTelefoneActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechMigraOutrosActivity) {
            ((FechMigraOutrosActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechSupInterligActivity) {
            ((FechSupInterligActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechSupLocaActivity) {
            ((FechSupLocaActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechSupOutrosActivity) {
            ((FechSupOutrosActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechSupPontoUltraActivity) {
            ((FechSupPontoUltraActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            ((FechTransfEndOutrosActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechTransfEndRadioActivity) {
            ((FechTransfEndRadioActivity) activity).setAssinaturaAtiva(ativa);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).setAssinaturaAtiva(ativa);
        }
    }

    private static void entregar(Activity activity, File arquivo, Bitmap assinatura) {
        // Each branch stores the file, marks the screen as signed, shows the bitmap in its preview
        // and then calls that screen's own follow-up method. The setter and button names differ by
        // screen, so each class needs its own branch.
        if (activity instanceof FechRetiradaActivity) {
            FechRetiradaActivity tela = (FechRetiradaActivity) activity;
            tela.setAssinaturaImagem(arquivo);
            tela.setAssinado(true);
            // This screen gets no finish-button change here, unlike most branches below.
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.salvarCaminhoAssinatura();
        } else if (activity instanceof FechInstFibraActivity) {
            FechInstFibraActivity tela = (FechInstFibraActivity) activity;
            tela.setAssinaturaImagem(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarAssinatura();
        } else if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            tela.setArquivoAssinatura(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarAssinatura();
        } else if (activity instanceof FechInstTelefoneActivity) {
            FechInstTelefoneActivity tela = (FechInstTelefoneActivity) activity;
            tela.setArquivoAssinatura(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarCaminhoAssinatura();
        } else if (activity instanceof FechMigraFibraActivity) {
            FechMigraFibraActivity tela = (FechMigraFibraActivity) activity;
            tela.setArquivoAssinatura(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarAssinatura();
        } else if (activity instanceof FechMigraRadioActivity) {
            FechMigraRadioActivity tela = (FechMigraRadioActivity) activity;
            tela.setAssinaturaArquivo(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.removerAssinatura();
        } else if (activity instanceof FechMigraTelefoneActivity) {
            FechMigraTelefoneActivity tela = (FechMigraTelefoneActivity) activity;
            tela.setArquivoAssinatura(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarAssinatura();
        } else if (activity instanceof FechMigraOutrosActivity) {
            FechMigraOutrosActivity tela = (FechMigraOutrosActivity) activity;
            tela.setArquivoAssinatura(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            // As for FechRetiradaActivity, no finish button is made visible in this branch; only
            // the preview and the follow-up call come after the flags.
            tela.salvarCaminhoAssinatura();
        } else if (activity instanceof FechSupTelefoneActivity) {
            FechSupTelefoneActivity tela = (FechSupTelefoneActivity) activity;
            tela.setAssinatura(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getBotaoFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarAssinaturaArquivo();
        } else if (activity instanceof FechSupInterligActivity) {
            FechSupInterligActivity tela = (FechSupInterligActivity) activity;
            tela.setArquivoAssinatura(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getBotaoFinalizar().setVisibility(View.VISIBLE);
            tela.salvarAssinatura();
        } else if (activity instanceof FechSupLocaActivity) {
            FechSupLocaActivity tela = (FechSupLocaActivity) activity;
            tela.setArquivoAssinatura(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarCaminhoAssinatura();
        } else if (activity instanceof FechSupOutrosActivity) {
            FechSupOutrosActivity tela = (FechSupOutrosActivity) activity;
            tela.setAssinaturaImagem(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarAssinatura();
        } else if (activity instanceof FechSupPontoUltraActivity) {
            FechSupPontoUltraActivity tela = (FechSupPontoUltraActivity) activity;
            tela.setAssinaturaImagem(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getBotaoFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarAssinatura();
        } else if (activity instanceof FechSupRadioActivity) {
            FechSupRadioActivity tela = (FechSupRadioActivity) activity;
            tela.setAssinatura(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarCaminhoAssinatura();
        } else if (activity instanceof FechSupFibraActivity) {
            FechSupFibraActivity tela = (FechSupFibraActivity) activity;
            tela.setAssinaturaImagem(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarAssinatura();
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            FechTransfEndTelefoneActivity tela = (FechTransfEndTelefoneActivity) activity;
            tela.setAssinaturaImagem(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarCaminhoAssinatura();
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            FechTransfEndOutrosActivity tela = (FechTransfEndOutrosActivity) activity;
            tela.setAssinaturaImagem(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvaAssinatura();
        } else if (activity instanceof FechTransfEndRadioActivity) {
            FechTransfEndRadioActivity tela = (FechTransfEndRadioActivity) activity;
            tela.setAssinaturaFile(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarButton().setVisibility(View.VISIBLE);
            tela.salvarArquivoAssinatura();
        } else if (activity instanceof FechTransfEndFibraActivity) {
            FechTransfEndFibraActivity tela = (FechTransfEndFibraActivity) activity;
            tela.setAssinaturaImagem(arquivo);
            tela.setAssinado(true);
            tela.getPreviewAssinatura().setImageBitmap(assinatura);
            tela.getFinalizarAtendimento().setVisibility(View.VISIBLE);
            tela.salvarAssinatura();
        }
    }

    /** The pad: the strokes of the finger in black on white. */
    private static class Quadro extends View {

        /**
         * The single path that every stroke is added to. The save check, limpar and the export all
         * read this one object, and only limpar resets it.
         */
        private final Path traco = new Path();
        /**
         * Anti-aliased stroke paint, set up in the constructor; it only outlines the path and
         * never fills it.
         */
        private final Paint tinta = new Paint(Paint.ANTI_ALIAS_FLAG);

        Quadro(Context context) {
            super(context);
            // The white background is part of what draw paints, so the exported PNG has white
            // behind the strokes rather than transparency.
            setBackgroundColor(Color.WHITE);
            tinta.setColor(Color.BLACK);
            tinta.setStyle(Paint.Style.STROKE);
            // The width is in pixels, not density-independent units, so the line looks thinner on
            // denser screens.
            tinta.setStrokeWidth(6);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A finger going down starts a new sub-path at the touch point, so lifting and
            // touching again leaves a gap instead of joining the strokes.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                traco.moveTo(event.getX(), event.getY());
            } else {
                // Any other action, move or lift included, extends the current line to the
                // reported point.
                traco.lineTo(event.getX(), event.getY());
            }
            // invalidate schedules onDraw so the stroke appears while it is being drawn.
            invalidate();
            // Returning true on the down event is what makes the view receive the move and up
            // events that follow in the gesture.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The background is painted before onDraw, so only the path is drawn here, in full, on
            // every pass.
            canvas.drawPath(traco, tinta);
        }

        void limpar() {
            // After reset the path is empty again, which the save check treats as unsigned.
            traco.reset();
            invalidate();
        }

        Bitmap imagem() {
            // The bitmap has the view's current pixel size, so the saved image matches what the
            // pad shows on this screen; ARGB_8888 uses four bytes per pixel.
            Bitmap imagem = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // draw, unlike onDraw, also paints the white background into the bitmap before the
            // path.
            draw(new Canvas(imagem));
            return imagem;
        }
    }

    /**
     * A third name for the same dialog; it chains through abrirAssinatura into
     * solicitarAssinatura.
     */
    public static void abreDialogAssinatura(Activity activity, Long codAtendimento) {
        abrirAssinatura(activity, codAtendimento);
    }
}
