package br.com.zenmeren.dll.lib.integradormfe;

import br.com.zenmeren.dll.facade.SatFacade;
import br.com.zenmeren.util.Arquivo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.log4j.Logger;

@Deprecated
public class SatFacadeIntegradorMFeImpl implements SatFacade {
    private static final Logger LOG = Logger.getLogger(SatFacadeIntegradorMFeImpl.class);
    private static final int DEFAULT_TIMEOUT_IN_SEC = 30;
    /**
     * Code returned in ResponseData for I/O failures, timeouts and interruption in the payment
     * operations.
     */
    private static final int COD_ERRO_GENERICO = 9999;

    private final File requestDir;
    private final File responseDir;
    private final int timeoutSeconds;

    private final ResponseWatcher responseWatcher;

    public SatFacadeIntegradorMFeImpl(File requestDir, File responseDir) throws IOException {
        this(requestDir, responseDir, DEFAULT_TIMEOUT_IN_SEC/*30 sec*/);
    }

    public SatFacadeIntegradorMFeImpl(File requestDir, File responseDir, int timeoutSeconds) throws IOException {
        this.requestDir = requestDir;
        this.responseDir = responseDir;
        this.timeoutSeconds = timeoutSeconds;

        // Each instance starts its own watcher thread, which runs until it is interrupted.
        this.responseWatcher = new ResponseWatcher(this.responseDir);
        new Thread(responseWatcher, "IntegradorMFeResponseWatcher").start();
    }

    @Override
    public String enviarDadosVenda(int numeroSessao, String codigoAtivacao, byte[] bytesxml) {
        try {
            File temp = new IntegradorMFeComandoBuilder("EnviarDadosVenda", numeroSessao)
                    .putParam("numeroSessao", numeroSessao)
                    .putParam("codigoDeAtivacao", codigoAtivacao)
                    .putParam("dadosVenda", bytesxml)
                    .build();
            // The command file is read for logging before executeComand moves it away.
            LOG.info(String.format("Executando operação 'EnviarDadosVenda' com os dados: %s", Arquivo.getConteudos(temp)));
            // The last argument is the command prefix used in error returns; 6 becomes "6099" in
            // retornoFormatoCFE.
            return retornoFormatoCFE(executeComand(numeroSessao, temp), 6);
        } catch (IOException e) {
            LOG.warn("Erro desconhecido ao executar operacao 'EnviarDadosVenda'." , e);
            return formatRespostaErro(numeroSessao, 6, "Erro desconhecido na emissao.");
        } catch (TimeoutException e) {
            LOG.error(e.getMessage(), e);
            return formatRespostaErro(numeroSessao, 6, e.getMessage());
        }
    }

    @Override
    public String enviarDadosVenda(int numeroSessao, String codigoAtivacao, String xml) {
        // Only the byte[] variant is supported; this overload always throws.
        throw new NotImplementedException("Método não implementado para MFe");
    }

    @Override
    public String cancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveAcesso, byte[] bytesxml) {
        try {
            File temp = new IntegradorMFeComandoBuilder("CancelarUltimaVenda", numeroSessao)
                    .putParam("numeroSessao", numeroSessao)
                    .putParam("codigoDeAtivacao", codigoAtivacao)
                    .putParam("chave", chaveAcesso)
                    .putParam("dadosCancelamento", bytesxml)
                    .build();
            return retornoFormatoCFE(executeComand(numeroSessao, temp), 7);
        } catch (IOException e) {
            LOG.warn("Erro desconhecido ao executar operacao 'CancelarUltimaVenda'." , e);
            return formatRespostaErro(numeroSessao, 7, "Erro desconhecido no cancelamento");
        } catch (TimeoutException e) {
            LOG.error(e.getMessage(), e);
            return formatRespostaErro(numeroSessao, 7, e.getMessage());
        }
    }

    @Override
    public String cancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveAcesso, String xml) {
        throw new NotImplementedException("Método não implementado para MFe");
    }

    @Override
    public String consultarSAT(int numeroSessao) {
        try {
            File temp = new IntegradorMFeComandoBuilder("ConsultarSAT", numeroSessao)
                    .putParam("numeroSessao", numeroSessao)
                    .build();
            return retornoFormatoCFE(executeComand(numeroSessao, temp), 8);
        } catch (IOException e) {
            LOG.warn("Erro desconhecido ao executar operacao 'ConsultarSAT'." , e);
            return formatRespostaErro(numeroSessao, 8, "Erro desconhecido.");
        } catch (TimeoutException e) {
            LOG.error(e.getMessage(), e);
            return formatRespostaErro(numeroSessao, 8, e.getMessage());
        }
    }

    @Override
    public String testeFimAFim(int numeroSessao, String codigoAtivacao, byte[] bytesxml) {
        try {
            File temp = new IntegradorMFeComandoBuilder("TesteFimAFim", numeroSessao)
                    .putParam("numeroSessao", numeroSessao)
                    .putParam("codigoDeAtivacao", codigoAtivacao)
                    .putParam("dadosVenda", bytesxml)
                    .build();
            return retornoFormatoCFE(executeComand(numeroSessao, temp), 9);
        } catch (IOException e) {
            LOG.warn("Erro desconhecido ao executar operacao 'TesteFimAFim'." , e);
            return formatRespostaErro(numeroSessao, 9, "Erro desconhecido.");
        } catch (TimeoutException e) {
            LOG.error(e.getMessage(), e);
            return formatRespostaErro(numeroSessao, 9, e.getMessage());
        }
    }

    @Override
    public String consultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroSessaoConsultar) {
        try {
            File temp = new IntegradorMFeComandoBuilder("ConsultarNumeroSessao", numeroSessao)
                    .putParam("numeroSessao", numeroSessao)
                    .putParam("codigoDeAtivacao", codigoAtivacao)
                    .putParam("cNumeroDeSessao", numeroSessaoConsultar)
                    .build();
            return retornoFormatoCFE(executeComand(numeroSessao, temp), 11);
        } catch (IOException e) {
            LOG.warn("Erro desconhecido ao executar operacao 'ConsultarNumeroSessao'." , e);
            return formatRespostaErro(numeroSessao, 11, "Erro desconhecido.");
        } catch (TimeoutException e) {
            LOG.error(e.getMessage(), e);
            return formatRespostaErro(numeroSessao, 11, e.getMessage());
        }
    }

    @Override
    public String desligarSAT() {
        throw new NotImplementedException("Funcao 'desligarSAT' nao implementada para o IntegradorMFE.");
    }

    @Override
    public String consultarStatusOperacional(int numeroSessao, String codigoAtivacao) {
        try {
            File temp = new IntegradorMFeComandoBuilder("ConsultarStatusOperacionalMFE", numeroSessao)
                    .putParam("numeroSessao", numeroSessao)
                    .putParam("codigoDeAtivacao", codigoAtivacao)
                    .build();
            return retornoFormatoCFE(executeComand(numeroSessao, temp), 10);
        } catch (IOException e) {
            LOG.warn("Erro desconhecido ao executar operacao 'ConsultarStatusOperacionalMFE'." , e);
            return formatRespostaErro(numeroSessao, 10, "Erro desconhecido.");
        } catch (TimeoutException e) {
            LOG.error(e.getMessage(), e);
            return formatRespostaErro(numeroSessao, 10, e.getMessage());
        }
    }

    /**
     * Operacoes específicas da integracao IMFE
     *
     * Envia o pagamento.
     */
    public ResponseData enviarPagamento(File xml, int numeroSessao) {
        try {
            LOG.info(String.format("Executando operação 'EnviarPagamento' com os dados: %s", Arquivo.getConteudos(xml)));
            // Unlike the CFe operations, this returns the ResponseData itself, with
            // COD_ERRO_GENERICO on failure.
            return executeComand(numeroSessao, xml);
        } catch (IOException e) {
            LOG.error("Erro desconhecido ao executar operacao 'EnviarPagamento'.", e);
            return new ResponseData(numeroSessao, COD_ERRO_GENERICO, "Erro desconhecido.");
        } catch (TimeoutException e) {
            LOG.error(e.getMessage(), e);
            return new ResponseData(numeroSessao, COD_ERRO_GENERICO, e.getMessage());
        }
    }

    /**
     * Verifica status do pagamento.
     */
    public ResponseData enviarStatusPagamento(File xml, int numeroSessao) {
        try {
            LOG.info(String.format("Executando operação 'EnviarStatusPagamento' com os dados: %s", Arquivo.getConteudos(xml)));
            return executeComand(numeroSessao, xml);
        } catch (IOException e) {
            LOG.error("Erro desconhecido ao executar operacao 'VerificarStatusValidador'.", e);
            return new ResponseData(numeroSessao, COD_ERRO_GENERICO, "Erro desconhecido.");
        } catch (TimeoutException e) {
            LOG.error(e.getMessage(), e);
            return new ResponseData(numeroSessao, COD_ERRO_GENERICO, e.getMessage());
        }
    }

    /**
     * Verifica se a resposta do validador contem o codigo do pagamento.
     */
    public ResponseData verificarStatusValidador(File xml, int numeroSessao) {
        try {
            LOG.info(String.format("Executando operação 'VerificarStatusValidador' com os dados: %s", Arquivo.getConteudos(xml)));
            ResponseData responseData = executeComand(numeroSessao, xml);
            // A response without CodigoPagamento becomes code -3, carrying the CodigoAutorizacao
            // value, possibly null, as its message.
            if (responseData != null) {
                if (responseData.containsKey("CodigoPagamento"))
                    return responseData;
                else
                    return new ResponseData(numeroSessao,-3, responseData.getValue("CodigoAutorizacao"));
            } else {
                // A null response also maps to -3, with no message.
                return new ResponseData(numeroSessao, -3, null);
            }
        } catch (IOException e) {
            LOG.error("Erro desconhecido ao executar operacao 'VerificarStatusValidador'.", e);
            return new ResponseData(numeroSessao, COD_ERRO_GENERICO, "Erro desconhecido.");
        } catch (TimeoutException e) {
            LOG.error(e.getMessage(), e);
            return new ResponseData(numeroSessao, COD_ERRO_GENERICO, e.getMessage());
        }
    }

    /**
     * Envia resposta fiscal para DLL de pagamento.
     */
    public ResponseData respostaFiscal(File xml, Integer numeroSessao) {
        try {
            LOG.info(String.format("Executando operação 'RespostaFiscal' com os dados: %s", Arquivo.getConteudos(xml)));
            return executeComand(numeroSessao, xml);
        } catch (IOException e) {
            LOG.error("Erro desconhecido ao executar operacao 'VerificarStatusValidador'.", e);
            return new ResponseData(numeroSessao, COD_ERRO_GENERICO, "Erro desconhecido.");
        } catch (TimeoutException e) {
            LOG.error(e.getMessage(), e);
            return new ResponseData(numeroSessao, COD_ERRO_GENERICO, e.getMessage());
        }
    }

    /**
     * Move o arquivo para a pasta de request do integrador fiscal e inicia a espera pelo arquivo de resposta.
     *
     * @param numeroSessao identificador unico de envio/resposta.
     * @param temp arquivo XML com o comando a ser executado.
     * @return dados da resposta oferecida pelo integrador.
     * @throws IOException Caso falhe a movimentacao para a pasta.
     * @throws TimeoutException Se nao houver resposta no tempo estipulado.
     */
    private ResponseData executeComand(int numeroSessao, File temp) throws IOException, TimeoutException {
        // movendo o arquivo criado para a pasta request do IntegradorFiscal
        FileUtils.moveFileToDirectory(temp, requestDir, false);
        // aguarda, de forma sincronizada, por ate o tempo estipulado pelo arquivo response.
        return awaitResponse(numeroSessao);
    }

    /**
     * Aguarda pelo arquivo response.
     *
     * @param numeroSessao identificador unico de envio/resposta.
     * @return dados da resposta oferecida pelo integrador.
     * @throws TimeoutException Se nao houver resposta no tempo estipulado.
     */
    private ResponseData awaitResponse(int numeroSessao) throws TimeoutException {
        try {
            // The session number as text is the key that must match the identificacao parsed from
            // the response file.
            String key = String.valueOf(numeroSessao);
            Object lock = ResponseWatcher.getLock(key);
            // timedWait releases this lock while waiting, so the watcher can enter its
            // synchronized block and publish the response.
            synchronized (lock) {
                long timestamp = System.currentTimeMillis();
                // Each pass waits up to timeoutSeconds; a wakeup that finds no entry for this key,
                // such as a spurious one, falls through to the loop condition.
                do {
                    // a resposta pode ter chegado antes desta espera comecar.
                    if (this.responseWatcher.containsKey(key))
                        return this.responseWatcher.getAndRemoveValue(key);
                    LOG.debug(String.format("Aguardando notificacao de resposta da seção %s por ate %d segundos.", key, this.timeoutSeconds));

                    // a Thread ira esperar por ate o tempo definido no construtor ou
                    // o mais rapido possivel caso aconteca um notifyAll() oriundo do ResponseWatcher, que
                    // monitora o diretorio dos arquivos de resposta.
                    TimeUnit.SECONDS.timedWait(lock, this.timeoutSeconds);

                    // se o mapa contiver a resposta, devolve ela para quem chamou.
                    if (this.responseWatcher.containsKey(key))
                        return this.responseWatcher.getAndRemoveValue(key);
                }
                // caso o mapa nao possua a resposta, a Thread pode retornar ao wait.
                while (System.currentTimeMillis() - timestamp < TimeUnit.SECONDS.toMillis(timeoutSeconds));

                // se ao sair daqui, significa que nao houve resposta no tempo determinado.
                throw new TimeoutException("Timeout de comunicação");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the caller gets an error ResponseData instead of an
            // exception.
            Thread.currentThread().interrupt();
            String msg = "Nao foi possivel concluir a espera pela resposta porque foi solicitada uma interrupcao dessa thread.";
            LOG.warn(msg, e);
            return new ResponseData(numeroSessao, COD_ERRO_GENERICO, msg);
        }
    }

    /**
     * Converte a resposta do integrador para o formato de retorno do CFe. Em caso de falha ou
     * timeout, monta o retorno com a identificacao, o codigo do comando e a mensagem de erro.
     *
     * @return retorno no formato do CFe, ou vazio se nao houver resposta
     */
    private String retornoFormatoCFE(ResponseData response, int prefixoComando){

        // Example: a failed response with identificacao "123", prefix 6, code "1" and message "x"
        // gives "123|6099|1|x".
        if(response != null) {
            String retorno = response.getValue("retorno");
            if(response.isFail())
                return String.format("%s|%d099|%s|%s", response.identificacao, prefixoComando, response.erro.code, response.erro.msg);

            // Timeouts use COD_ERRO_GENERICO and the "retorno" value as message, e.g.
            // "123|6099|9999|<retorno>".
            if(response.isTimeOut())
                return String.format("%s|%d099|%s|%s", response.identificacao, prefixoComando, COD_ERRO_GENERICO, retorno);
            else
                return retorno;
        }

        // A null response yields an empty string, not an error line.
        return "";
    }

    private String formatRespostaErro(int numeroSessao, int errorCode, String msg) {
        // Example: session 123, code 6, "Erro desconhecido." gives "123|6|Erro desconhecido."; no
        // "099" suffix is added here, unlike retornoFormatoCFE.
        return String.format("%d|%d|%s", numeroSessao, errorCode, msg);
    }
}
