/*
 * Makes, copies and looks up the photo files of a closing, and checks that the required photo
 * types were added. Camera photos get new files among the app's external pictures, and gallery
 * picks are copied into the cache. Lookups return null when the path is not a regular file. Most
 * public methods are aliases that pass their arguments straight to obterArquivo,
 * possuiTiposObrigatorios, criarArquivoImagem, copiarImagemGaleria or copiarArquivo.
 */
package br.net.rallazo.Util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** The closing's photo files: made, copied and checked. */
public class ArquivoUtil {

    /** The file at that path, or null when there is none. */
    public static File obterArquivo(String caminho) {
        // A null path makes the File constructor throw.
        File arquivo = new File(caminho);
        // isFile is false both for a missing path and for a directory, so either case gives null.
        return arquivo.isFile() ? arquivo : null;
    }

    public static File buscarArquivo(String caminho) {
        return obterArquivo(caminho);
    }

    /** Whether every required photo type is among the types added. */
    public static boolean possuiTiposObrigatorios(List<String> obrigatorios, List<String> adicionados) {
        // A null required list passes. So does an empty one, and extra or repeated added types do
        // not matter: required [FACHADA, LOCAL] against added [LOCAL, EQUIPAMENTO, FACHADA] is
        // true. A null added list with a non-null required list throws.
        return obrigatorios == null || adicionados.containsAll(obrigatorios);
    }

    /** A new photo file, named by its type first (TIPO_contrato_...jpg), among the app's pictures. */
    public static File criarArquivoImagem(Context context, String tipo, Long codContrato) throws IOException {
        // createTempFile puts random digits between prefix and suffix, e.g. type FACHADA and
        // contract 123 give FACHADA_123_<digits>.jpg. When getExternalFilesDir returns null, the
        // system temp directory is used instead.
        return File.createTempFile(tipo + "_" + codContrato + "_", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /** A copy of the picture picked in the gallery, in the app's cache, or null when it can't be read. */
    public static File copiarImagemGaleria(Context context, Uri uri, String tipo, Long codContrato) {
        // try-with-resources closes the input stream even when the copy fails.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The gallery copy's name starts with galeria_ and the contract code, unlike camera
            // files, which start with the type.
            File copia = File.createTempFile("galeria_" + codContrato + "_", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(copia)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KiB chunks until read reports the end of the stream with -1.
                for (int lidos; (lidos = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, lidos);
                }
            }
            return copia;
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure, for example a null stream from the resolver, ends here,
            // so callers only need to check for null.
            return null;
        }
    }

    public static boolean contemTodosTipos(List<String> obrigatorios, List<String> adicionados) {
        return possuiTiposObrigatorios(obrigatorios, adicionados);
    }

    public static boolean possuiTodosTipos(List<String> obrigatorios, List<String> adicionados) {
        return possuiTiposObrigatorios(obrigatorios, adicionados);
    }

    /**
     * Like the other Uri-taking aliases in this class, it passes all four arguments to
     * copiarImagemGaleria unchanged.
     */
    public static File arquivoDaUri(Context context, Uri uri, String tipo, Long codContrato) {
        return copiarImagemGaleria(context, uri, tipo, codContrato);
    }

    public static File copiarDeUri(Context context, Uri uri, String tipo, Long codContrato) {
        return copiarImagemGaleria(context, uri, tipo, codContrato);
    }

    public static File copiarDaGaleria(Context context, Uri uri, String tipo, Long codContrato) {
        return copiarImagemGaleria(context, uri, tipo, codContrato);
    }

    public static File copiarDaUri(Context context, Uri uri, String tipo, Long codContrato) {
        return copiarImagemGaleria(context, uri, tipo, codContrato);
    }

    public static File obterArquivoDaUri(Context context, Uri uri, String tipo, Long codContrato) {
        return copiarImagemGaleria(context, uri, tipo, codContrato);
    }

    public static void copiar(File origem, File destino) throws IOException {
        copiarArquivo(origem, destino);
    }

    public static void copiarArquivo(File origem, File destino) throws IOException {
        // REPLACE_EXISTING overwrites an existing destination instead of failing.
        Files.copy(origem.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static File abrirArquivo(String caminho) {
        return obterArquivo(caminho);
    }

    public static File getArquivo(String caminho) {
        return obterArquivo(caminho);
    }

    public static boolean contemTiposObrigatorios(List<String> obrigatorios, List<String> adicionados) {
        return possuiTiposObrigatorios(obrigatorios, adicionados);
    }

    public static File buscaArquivo(String caminho) {
        return buscarArquivo(caminho);
    }

    public static void copiaArquivo(File origem, File destino) throws IOException {
        copiar(origem, destino);
    }

    public static File copiarUriParaArquivo(Context context, Uri uri, String tipo, Long codContrato) {
        return copiarImagemGaleria(context, uri, tipo, codContrato);
    }

    public static File criaArquivoGaleria(Context context, Uri uri, String tipo, Long codContrato) {
        return copiarImagemGaleria(context, uri, tipo, codContrato);
    }

    public static File criarArquivoDaUri(Context context, Uri uri, String tipo, Long codContrato) {
        return copiarImagemGaleria(context, uri, tipo, codContrato);
    }

    public static File criaArquivoImagem(Context context, String tipo, Long codContrato) throws IOException {
        return criarArquivoImagem(context, tipo, codContrato);
    }
}
