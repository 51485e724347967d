package br.com.zenmeren.dll.facade;

/**
 * Every call answers with a String, and desligarSAT is the only one that takes no session number.
 */
public interface SatFacade {

	/**
	 * Envia os dados de venda (CFe) ao SAT.
	 * @param numeroSessao Número de Sessão
	 * @param codigoAtivacao Código de Ativação
	 * @param dados Dados da venda
	 */
	String enviarDadosVenda(int numeroSessao, String codigoAtivacao, byte[] dados);
	/**
	 * This overload takes the sale data as a String. The interface does not say which encoding, if
	 * any, relates it to the byte[] form.
	 */
	String enviarDadosVenda(int numeroSessao, String codigoAtivacao, String dados);
	
	/**
	 * Pede o cancelamento do ultimo CFe da venda realizada.
	 * @param numeroSessao Número de Sessão
	 * @param codigoAtivacao Código de Ativação
	 * @param chaveUltimoCFeVenda Chave do último CFe de venda
	 * @param dados Dados do cancelamento
	 */
	String cancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveUltimoCFeVenda, byte[] dados);
	/**
	 * This follows the same String overload pattern as enviarDadosVenda, with the same unstated
	 * encoding.
	 */
	String cancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveUltimoCFeVenda, String dados);
	
	/**
	 * Consulta o SAT.
	 * @param numeroSessao Número de Sessão
	 */	
	String consultarSAT(int numeroSessao);
	
	/**
	 * Envia ao SAT um CFe de teste fim a fim.
	 * @param numeroSessao Número de Sessão
	 * @param codigoAtivacao Código de Ativação
	 * @param cFEVenda CFe de venda
	 */
	String testeFimAFim(int numeroSessao, String codigoAtivacao, byte[] cFEVenda);
	
	/**
	 * Consulta o SAT pelo número de sessão.
	 * @param numeroSessao Número de Sessão
	 * @param codigoAtivacao Código de Ativação
	 * @param numeroSessaoConsultar Número de Sessão a consultar
	 */
	String consultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroSessaoConsultar);
	
	/**
	 * Desliga o SAT.
	 */
	String desligarSAT();
	
	/**
	 * Status do Sat
	 * @param numeroSessao Número de Sessão
	 * @param codigoAtivacao Código de Ativação
	 */
	String consultarStatusOperacional(int numeroSessao, String codigoAtivacao);
	
	
}
