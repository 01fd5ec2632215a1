package br.net.rallazo.dao.tecnico;

/** LoginDao under the name the fibre screen uses: the technician signed in. */
public class AutenticacaoDao extends LoginDao {
}
