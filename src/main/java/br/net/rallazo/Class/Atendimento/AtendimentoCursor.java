package br.net.rallazo.Class.Atendimento;

import io.objectbox.Cursor;

/** Turns an Atendimento into its stored row and back, by the properties of AtendimentoEntityInfo. */
public final class AtendimentoCursor extends Cursor<Atendimento> {

    private AtendimentoCursor() {
        super(AtendimentoEntityInfo.entityInstance);
    }

    static final class Factory implements io.objectbox.internal.CursorFactory<Atendimento> {
        @Override
        public Cursor<Atendimento> createCursor() {
            return new AtendimentoCursor();
        }
    }
}
