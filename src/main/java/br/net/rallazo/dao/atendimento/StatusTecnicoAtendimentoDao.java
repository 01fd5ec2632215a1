package br.net.rallazo.dao.atendimento;

/** StatusTecnicoDao under the name the fibre screen uses. */
public class StatusTecnicoAtendimentoDao extends StatusTecnicoDao {
}
