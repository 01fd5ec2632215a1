/*
 * Stores the ImagensSalvas record of an atendimento under the codAtendimento read from it and
 * returns it by that code. buscaPorAtendimento, buscarPorAtendimento and buscaImagensSalvas
 * forward to buscar; salva and gravaImagensSalvas forward to salvar.
 */
package br.net.rallazo.dao.fechamento;

import br.net.rallazo.Class.Fechamento.Imagem.ImagensSalvas;

import io.objectbox.Box;

/** The photos and signature kept for each atendimento, by codAtendimento. */
public class ImagensSalvasDao {

    private static Box<ImagensSalvas> box() {
        // A new Box is asked for on every call, keyed through getCodAtendimento, so reads and
        // writes share that key.
        return Box.of(ImagensSalvas.class, ImagensSalvas::getCodAtendimento);
    }

    public static ImagensSalvas buscar(Long codAtendimento) {
        return box().get(codAtendimento);
    }

    public static void salvar(ImagensSalvas objeto) {
        box().put(objeto);
    }

    public static ImagensSalvas buscaPorAtendimento(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static ImagensSalvas buscarPorAtendimento(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static void salva(ImagensSalvas objeto) {
        salvar(objeto);
    }

    public static ImagensSalvas buscaImagensSalvas(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static void gravaImagensSalvas(ImagensSalvas objeto) {
        salvar(objeto);
    }
}
