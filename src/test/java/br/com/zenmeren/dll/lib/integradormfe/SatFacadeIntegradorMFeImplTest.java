/*
 * Runs SatFacadeIntegradorMFeImpl end to end against the IntegradorMFe program, started as a
 * separate JVM. That program polls the entrada folder for command XML files and writes each answer
 * under the same name into saida. The facade and the process share only those two folders, so each
 * expected string is what the program computes from the command, passed back by the facade. One
 * process and one facade serve every test, so the program's session map and id counters grow
 * across tests in whatever order they run.
 */
package br.com.zenmeren.dll.lib.integradormfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.lang3.NotImplementedException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trabalhos da MF-e pelo Integrador, contra o substituto stubs/integrador/IntegradorMFe.java
 * rodando como programa proprio sobre duas pastas do teste.
 */
public class SatFacadeIntegradorMFeImplTest {

    /**
     * Must match the code the program accepts, 12345678 unless SAT_CODIGO_ATIVACAO is set in the
     * environment the child inherits; otherwise the success cases become invalid-activation
     * replies.
     */
    private static final String ATIVACAO = "12345678";

    @ClassRule
    public static TemporaryFolder pasta = new TemporaryFolder();

    private static Process integrador;

    private static SatFacadeIntegradorMFeImpl mfe;

    @BeforeClass
    public static void iniciaIntegrador() throws Exception {
        File entrada = pasta.newFolder("entrada");
        File saida = pasta.newFolder("saida");
        // The source path is relative, so the tests must run with the project root as working
        // directory.
        integrador = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/integrador/IntegradorMFe.java",
                entrada.getPath(), saida.getPath()).inheritIO().start();
        // Commands written before the child finishes starting are not lost, since the program
        // lists the whole entrada folder on each pass.
        mfe = new SatFacadeIntegradorMFeImpl(entrada, saida, 20);
    }

    @AfterClass
    public static void encerraIntegrador() throws Exception {
        integrador.destroy();
        // Waiting for exit stops the program from writing into saida while the class rule deletes
        // the temporary folder after this method.
        integrador.waitFor();
    }

    private static byte[] b(String texto) {
        return texto.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Extra arguments are name/value pairs; an odd count makes params[i + 1] run past the array
     * and throw. The constructor key is required by the program's EnviarPagamento.
     */
    private static File comando(String metodo, int sessao, String... params) throws Exception {
        IntegradorMFeComandoBuilder builder = new IntegradorMFeComandoBuilder("VFP-e", metodo, sessao)
                .putConstrutorParam("chaveAcessoValidador", "chave-validador");
        for (int i = 0; i < params.length; i += 2) {
            builder.putParam(params[i], params[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void vendaCancelamentoEConsultasDevolvemORetornoDoIntegrador() {
        // "<CFe/>" is 6 UTF-8 bytes, and " <CFeCanc/> " gives 10 rather than 12 because the
        // program trims each parameter value.
        assertEquals("1001|06000|0000|Emitido com sucesso|6 bytes", mfe.enviarDadosVenda(1001, ATIVACAO, b("<CFe/>")));
        assertEquals("1002|07000|0000|Cupom cancelado com sucesso|CFe35|10 bytes",
                mfe.cancelarUltimaVenda(1002, ATIVACAO, "CFe35", b(" <CFeCanc/> ")));
        assertEquals("1003|08000|SAT em operacao", mfe.consultarSAT(1003));
        assertEquals("1004|09000|0000|Emitido com sucesso em modo de teste|7 bytes", mfe.testeFimAFim(1004, ATIVACAO, b("<CFe />")));
        // Asking for session 1001 returns the reply stored for that earlier session, headed 1001,
        // not 1005; 1999 was never used, so 11003 comes back under the asking session.
        assertEquals("1001|06000|0000|Emitido com sucesso|6 bytes", mfe.consultarNumeroSessao(1005, ATIVACAO, 1001));
        assertEquals("1006|11003|Sessao 1999 nao existe", mfe.consultarNumeroSessao(1006, ATIVACAO, 1999));
        // Only the prefix is checked, because the trailing count of sessions served depends on
        // which tests already ran.
        assertTrue(mfe.consultarStatusOperacional(1007, ATIVACAO).startsWith("1007|10000|Resposta com sucesso|"));
    }

    @Test
    public void respostaComErroViraLinhaDeErroDoComando() {
        // An empty code is a missing parameter, answered with Erro; the facade builds session, a
        // per-method code (6099 here, 7099 for cancel), the Erro code and its text. A wrong
        // non-empty code passes that check and gets the program's own 06001 reply instead.
        assertEquals("1101|6099|1|Parametro obrigatorio ausente: codigoDeAtivacao", mfe.enviarDadosVenda(1101, "", b("<CFe/>")));
        assertEquals("1102|7099|1|Parametro obrigatorio ausente: dadosCancelamento",
                mfe.cancelarUltimaVenda(1102, ATIVACAO, "CFe35", new byte[0]));
        assertEquals("1103|06001|0000|Codigo de ativacao invalido", mfe.enviarDadosVenda(1103, "errado", b("<CFe/>")));
    }

    @Test
    public void formasStringEDesligarNaoSaoImplementadas() {
        Runnable[] chamadas = {
            () -> mfe.enviarDadosVenda(1, ATIVACAO, "<CFe/>"),
            () -> mfe.cancelarUltimaVenda(1, ATIVACAO, "CFe35", "<CFe/>"),
            () -> mfe.desligarSAT(),
        };
        for (Runnable chamada : chamadas) {
            try {
                chamada.run();
                // fail throws AssertionError, which the catch below does not take, so a call that
                // returns normally fails the test.
                fail("Deveria lancar NotImplementedException");
            } catch (NotImplementedException esperado) {
                // nao implementado para a MF-e
            }
        }
    }

    @Test
    public void pagamentoStatusValidadorERespostaFiscal() throws Exception {
        ResponseData pagamento = mfe.enviarPagamento(comando("EnviarPagamento", 1201, "ValorTotalVenda", "25.90"), 1201);
        String idFila = pagamento.getValue("IdPagamento");
        assertTrue(idFila.matches("\\d+"));
        assertEquals("Pagamento de 25.90 aguardando o POS", pagamento.getValue("StatusPagamento"));

        ResponseData status = mfe.enviarStatusPagamento(comando("EnviarStatusPagamento", 1202, "IdFila", idFila,
                "CodigoAutorizacao", "AUT1", "CodigoPagamento", "PAG1"), 1202);
        assertEquals("Status recebido para a fila " + idFila, status.getValue("retorno"));

        ResponseData validador = mfe.verificarStatusValidador(comando("VerificarStatusValidador", 1203, "IdFila", idFila), 1203);
        assertEquals("PAG1", validador.getValue("CodigoPagamento"));
        assertEquals("AUT1", validador.getValue("CodigoAutorizacao"));

        // Fila 0 never received a status, so the program answers with a text in CodigoAutorizacao;
        // the facade is expected to report that as error -3.
        ResponseData semStatus = mfe.verificarStatusValidador(comando("VerificarStatusValidador", 1204, "IdFila", "0"), 1204);
        assertEquals("-3", semStatus.getError().getCode());
        assertEquals("Sem status para a fila 0", semStatus.getError().getMsg());

        ResponseData fiscal = mfe.respostaFiscal(comando("RespostaFiscal", 1205, "ChaveAcesso", "CFe35"), 1205);
        assertTrue(fiscal.getIdRespostaFiscal().matches("\\d+"));
        assertEquals("1", mfe.respostaFiscal(comando("RespostaFiscal", 1206), 1206).getError().getCode());
    }

    @Test
    public void semIntegradorCadaChamadaTerminaNoTimeout() throws Exception {
        // Fresh empty folders with nothing polling them, so no reply ever arrives; with the last
        // argument 1 the call must last at least 1000 ms.
        SatFacadeIntegradorMFeImpl semResposta = new SatFacadeIntegradorMFeImpl(pasta.newFolder(), pasta.newFolder(), 1);
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            // Waking the lock for session 1301 after 300 ms checks that the wait goes on until the
            // deadline instead of returning early.
            Object lock = ResponseWatcher.getLock("1301");
            synchronized (lock) {
                lock.notifyAll(); // acorda a espera antes da resposta, como um despertar espurio
            }
        }).start();
        long inicio = System.currentTimeMillis();
        assertEquals("1301|8|Timeout de comunicação", semResposta.consultarSAT(1301));
        assertTrue(System.currentTimeMillis() - inicio >= 1000);
        ResponseData pagamento = semResposta.enviarPagamento(comando("EnviarPagamento", 1302), 1302);
        // Payment calls report the timeout as error 9999, unlike the 8 in the SAT-style line.
        assertEquals("9999", pagamento.getError().getCode());
        assertEquals("Timeout de comunicação", pagamento.getError().getMsg());
    }

    @Test
    public void respostaQueChegaAntesDaEsperaVoltaSemAguardarOTimeout() throws Exception {
        File saida = pasta.newFolder();
        SatFacadeIntegradorMFeImpl rapido = new SatFacadeIntegradorMFeImpl(pasta.newFolder(), saida, 10);
        Object lock = ResponseWatcher.getLock("1401");
        synchronized (lock) {
            Files.write(new File(saida, "1401.xml").toPath(), b("<Integrador><Identificador><Valor>1401</Valor></Identificador>"
                    + "<Resposta><retorno>1401|08000|SAT em operacao</retorno></Resposta></Integrador>"));
            // Holding the lock while writing guarantees the watcher's notification comes after
            // this wait begins; the call below must then find the published reply rather than wait
            // for a notification already sent.
            lock.wait(5000); // o vigia publica a resposta antes de a chamada comecar a esperar
        }
        long inicio = System.currentTimeMillis();
        assertEquals("1401|08000|SAT em operacao", rapido.consultarSAT(1401));
        // Under 5 s shows the 10-second timeout was not reached.
        assertTrue(System.currentTimeMillis() - inicio < 5000);
    }
}
