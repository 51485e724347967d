/*
 * Runs the SatDLL binding for DLL.SAT, loaded once into a static field, and compares each
 * pipe-separated reply with the expected text for its session number and payload. Each reply
 * starts with the session number, so each test uses its own numbers to keep replies apart. Other
 * tests cover argument checks done in Java before any native call, unloading when the library is
 * reloaded, and the Dimep variant, which places its ini file in a given folder.
 */
package br.com.zenmeren.dll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import br.com.zenmeren.dll.DLL;
import br.com.zenmeren.dll.DLLUtil;
import br.com.zenmeren.dll.SatDLLFactory;

/**
 * Trabalhos do SAT pela biblioteca do fabricante, contra o substituto de stubs/sat/sat.c.
 */
public class SatDLLTest {

    /**
     * The activation code the library accepts. A different value such as "errado" comes back as
     * the device's invalid-code reply for each operation.
     */
    private static final String ATIVACAO = "12345678";

    /**
     * Not final because recarregarDescarregaABibliotecaAnterior replaces it with the newly loaded
     * instance, and later tests use that instance.
     */
    private static SatDLL sat;

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @BeforeClass
    public static void carrega() throws Exception {
        DLLUtil.createDLLTempFiles(DLL.SAT);
        sat = SatDLLFactory.getInstance().reload(DLL.SAT);
    }

    /** Bytes sem o zero final: SatDLL o acrescenta para a biblioteca nativa ler uma string C. */
    private static byte[] bytes(String texto) {
        return texto.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void enviaVendaECancelaNasDuasFormas() {
        // The byte[] overload reports the bytes up to the terminator that SatDLL adds: 24 for this
        // 24-character XML. In the next call the payload already ends in a zero, which simply ends
        // the C string, so the count is 12 and not 13.
        assertEquals("101|06000|0000|Emitido com sucesso|24 bytes", sat.enviarDadosVenda(101, ATIVACAO, bytes("<CFe>1234567890123</CFe>")));
        assertEquals("105|06000|0000|Emitido com sucesso|12 bytes", sat.enviarDadosVenda(105, ATIVACAO, bytes("<CFe>1</CFe>\0")));
        // The String overload gives the same kind of reply: 13 bytes for the 13-character XML.
        assertEquals("102|06000|0000|Emitido com sucesso|13 bytes", sat.enviarDadosVenda(102, ATIVACAO, "<CFe>22</CFe>"));
        assertEquals("103|07000|0000|Cupom cancelado com sucesso|CFe351|24 bytes",
                sat.cancelarUltimaVenda(103, ATIVACAO, "CFe351", bytes("<CFeCanc>12345</CFeCanc>")));
        assertEquals("104|07000|0000|Cupom cancelado com sucesso|CFe352|10 bytes",
                sat.cancelarUltimaVenda(104, ATIVACAO, "CFe352", "<CFeCanc/>"));
    }

    @Test
    public void consultasTesteStatusEDesligamento() {
        assertEquals("201|08000|SAT em operacao", sat.consultarSAT(201));
        assertEquals("202|09000|0000|Emitido com sucesso em modo de teste|24 bytes", sat.testeFimAFim(202, ATIVACAO, bytes("<CFe>1234567890123</CFe>")));
        // Querying session 202 returns the stored reply of that earlier call, with 202 and not 203
        // at the front. An unknown session gives code 11003.
        assertEquals("202|09000|0000|Emitido com sucesso em modo de teste|24 bytes", sat.consultarNumeroSessao(203, ATIVACAO, 202));
        assertEquals("204|11003|Sessao 299 nao existe", sat.consultarNumeroSessao(204, ATIVACAO, 299));
        assertTrue(sat.consultarStatusOperacional(205, ATIVACAO).startsWith("205|10000|Resposta com sucesso|"));
        // desligarSAT takes no session number, so its reply starts with 0. Only the prefix is
        // checked.
        assertTrue(sat.desligarSAT().startsWith("0|SAT desligado|"));
    }

    @Test
    public void codigoDeAtivacaoErradoVoltaComoErroDoAparelho() {
        assertEquals("301|06001|0000|Codigo de ativacao invalido", sat.enviarDadosVenda(301, "errado", bytes("<CFe/>")));
        assertEquals("302|07001|0000|Codigo de ativacao invalido", sat.cancelarUltimaVenda(302, "errado", "CFe1", "<x/>"));
        assertEquals("303|11001|Codigo de ativacao invalido", sat.consultarNumeroSessao(303, "errado", 301));
        assertEquals("304|10001|Codigo de ativacao invalido", sat.consultarStatusOperacional(304, "errado"));
    }

    @Test
    public void argumentosVaziosSaoRecusadosAntesDaChamadaNativa() {
        // Each lambda passes one blank, empty or null argument. The binding must throw
        // IllegalArgumentException, so any call that returns normally fails the test. Both "" and
        // " " are rejected, so whitespace alone counts as empty.
        Runnable[] chamadas = {
            () -> sat.enviarDadosVenda(1, " ", bytes("<CFe/>")),
            () -> sat.enviarDadosVenda(1, ATIVACAO, new byte[0]),
            () -> sat.enviarDadosVenda(1, ATIVACAO, " "),
            () -> sat.cancelarUltimaVenda(1, ATIVACAO, "", bytes("<x/>")),
            () -> sat.cancelarUltimaVenda(1, ATIVACAO, "CFe1", (String) null),
            () -> sat.testeFimAFim(1, ATIVACAO, null),
            () -> sat.consultarNumeroSessao(1, null, 2),
            () -> sat.consultarStatusOperacional(1, ""),
        };
        for (Runnable chamada : chamadas) {
            try {
                chamada.run();
                fail("Deveria recusar os argumentos");
            } catch (IllegalArgumentException esperado) {
                // recusado antes de chegar a biblioteca nativa
            }
        }
    }

    @Test
    public void recarregarDescarregaABibliotecaAnterior() {
        // Reloading unloads the library the earlier instance holds. Calling that instance then
        // throws NullPointerException, while the new instance still answers.
        SatDLL anterior = SatDLLFactory.getInstance().reload(DLL.SAT);
        sat = SatDLLFactory.getInstance().reload(DLL.SAT);
        try {
            anterior.consultarSAT(401);
            fail("A biblioteca anterior deveria estar descarregada");
        } catch (NullPointerException esperado) {
            // lib foi liberada no unload
        }
        assertEquals("402|08000|SAT em operacao", sat.consultarSAT(402));
    }

    @Test
    public void satDimepCarregaEPoeOIniNaPastaSemSobrescrever() throws Exception {
        // The TemporaryFolder keeps satdimep.ini out of the DLL's shared temp folder and is
        // deleted after the test.
        File dir = pasta.getRoot();
        SatDLLDimep dimep = new SatDLLDimep(DLL.DIMEP, DLLUtil.createDLLTempFiles(DLL.DIMEP), dir);
        File ini = new File(dir, "satdimep.ini");
        assertEquals(FileUtils.readFileToString(new File(getClass().getResource("/native/DIMEP/satdimep.ini").toURI()), "UTF-8"),
                FileUtils.readFileToString(ini, "UTF-8"));
        assertEquals("501|08000|SAT em operacao", dimep.consultarSAT(501));

        // The ini is changed and a second SatDLLDimep is built on the same folder, which shows
        // that an existing satdimep.ini is kept rather than replaced with the packaged copy.
        FileUtils.writeStringToFile(ini, "porta=COM3", "UTF-8");
        new SatDLLDimep(DLL.DIMEP, DLLUtil.getDLLTempFiles(DLL.DIMEP), dir).unload();
        assertEquals("porta=COM3", FileUtils.readFileToString(ini, "UTF-8"));
        // Both directly built instances are unloaded before the test ends, so neither keeps the
        // native library loaded.
        dimep.unload();
    }
}
