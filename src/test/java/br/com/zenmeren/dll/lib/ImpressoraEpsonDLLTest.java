/*
 * Drives the Epson printer binding end to end. The library for DLL.EPSON_64 is loaded once, and
 * each test opens the USB port before it runs and closes it afterwards. Results are checked both
 * from the int return codes and from the lines the library appends to the EPSON_PAPEL file. That
 * file keeps growing across tests and runs, so linhasAntes records its length at the start of each
 * test and papel returns only the lines added since. Output parameters are 64-byte arrays that the
 * native side fills with zero-terminated text, which texto reads back.
 */
package br.com.zenmeren.dll.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import br.com.zenmeren.dll.DLL;
import br.com.zenmeren.dll.DLLUtil;
import br.com.zenmeren.dll.ImpressoraEpsonDLLFactory;

/**
 * Trabalhos da impressora Epson, contra o substituto de stubs/epson/epson.c, que escreve no
 * arquivo de EPSON_PAPEL uma linha por chamada.
 */
public class ImpressoraEpsonDLLTest {

    /**
     * System.getenv returns null when EPSON_PAPEL is unset, and new File(null) throws
     * NullPointerException, so the class cannot initialise without that variable.
     */
    private static final File PAPEL = new File(System.getenv("EPSON_PAPEL"));

    /**
     * Static so that one loaded library is shared by the tests. The factory's reload hands back
     * this same instance, as carregaAsCopiasQueJaExistemECopiaQuandoFaltam asserts.
     */
    private static ImpressoraEpsonDLL epson;

    private int linhasAntes;

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @BeforeClass
    public static void carrega() throws Exception {
        // copias deixadas na pasta temporaria por uma execucao anterior
        DLLUtil.createDLLTempFiles(DLL.EPSON_64);
        // createDLLTempFiles runs before reload so that the library is loaded from the copies in
        // the DLL's temp folder, which the first test confirms through /proc/self/maps.
        epson = ImpressoraEpsonDLLFactory.getInstance().reload(DLL.EPSON_64);
    }

    @Before
    public void abrePorta() throws Exception {
        // The file is counted before the port opens. On a first run the file does not exist yet,
        // so there are no earlier lines to skip.
        linhasAntes = PAPEL.exists() ? Files.readAllLines(PAPEL.toPath()).size() : 0;
        assertEquals(1, epson.iniciaPorta(b("USB")));
    }

    @After
    public void fechaPorta() {
        assertEquals(1, epson.fechaPorta());
    }

    /**
     * Appends the zero byte that marks the end of a C string, so the native side can find where
     * each text argument stops.
     */
    private static byte[] b(String texto) {
        return (texto + '\0').getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Scans to the first zero byte and decodes only that prefix. A buffer with no zero would make
     * the loop index past the end and throw ArrayIndexOutOfBoundsException.
     */
    private static String texto(byte[] buffer) {
        int fim = 0;
        while (buffer[fim] != 0) {
            fim++;
        }
        return new String(buffer, 0, fim, StandardCharsets.UTF_8);
    }

    /**
     * Copies the sublist so the result does not depend on the list read from the file. For
     * example, 10 lines before the test and 16 now gives the lines at indexes 10 to 15.
     */
    private List<String> papel() throws Exception {
        List<String> linhas = Files.readAllLines(PAPEL.toPath());
        return new ArrayList<>(linhas.subList(linhasAntes, linhas.size()));
    }

    /**
     * Builds an array with one 1 for each return code and compares the whole arrays, so a failure
     * shows which call returned which value.
     */
    private static void todosComSucesso(int... retornos) {
        int[] sucessos = new int[retornos.length];
        Arrays.fill(sucessos, 1);
        assertArrayEquals(sucessos, retornos);
    }

    @Test
    public void carregaAsCopiasQueJaExistemECopiaQuandoFaltam() throws Exception {
        File copia = new File(DLLUtil.getTempDir(DLL.EPSON_64), "InterfaceEpsonNF.dll");
        // /proc/self/maps lists the files mapped into this Linux process, so the copy's canonical
        // path appearing there shows that the library was loaded from the temp folder.
        String carregadas = new String(Files.readAllBytes(Paths.get("/proc/self/maps")), StandardCharsets.UTF_8);
        assertTrue(carregadas.contains(copia.getCanonicalPath()));

        // With the copies deleted, reload must still return the cached instance and must recreate
        // exactly the one library file.
        DLLUtil.deleteDLLTempFilesFromPreviousLoads(DLL.EPSON_64);
        assertSame(epson, ImpressoraEpsonDLLFactory.getInstance().reload(DLL.EPSON_64));
        assertEquals(Arrays.asList(copia), DLLUtil.getDLLTempFiles(DLL.EPSON_64));
    }

    @Test
    public void configuraImprimeAcionaEFalhaComAPortaFechada() throws Exception {
        todosComSucesso(epson.configuraTaxaSerial(9600), epson.habilitaLog(1, b("epson.log")),
                epson.imprimeTexto(b("Ola")), epson.imprimeTextoTag(b("<b>Ola</b>")), epson.formataTX(b("Tx"), 1, 2, 3, 4, 5),
                epson.comandoTX(b("1B40"), 4), epson.acionaGuilhotina(1), epson.acionaGaveta());
        assertEquals(Arrays.asList("ImprimeTexto|Ola", "ImprimeTextoTag|<b>Ola</b>", "FormataTX|Tx|1|2|3|4|5",
                "ComandoTX|1B40|4", "AcionaGuilhotina|1", "AcionaGaveta"), papel());

        // Once the port is closed, printing and status calls return 0 and add no line to the
        // paper, so the count stays at 6. The error query then reports code 1.
        epson.fechaPorta();
        assertEquals(0, epson.imprimeTexto(b("perdido")));
        assertEquals(0, epson.leStatus());
        assertEquals(6, papel().size());
        byte[] codigo = new byte[64];
        byte[] mensagem = new byte[64];
        epson.epsonNFCeObterErro(codigo, mensagem);
        assertEquals("1", texto(codigo));
        assertEquals("Porta fechada", texto(mensagem));
        // Reopens the port so that the @After hook, which expects fechaPorta to return 1, still
        // passes.
        epson.iniciaPorta(b("USB"));
    }

    @Test
    public void leOsEstadosDaImpressora() {
        byte[] modelo = new byte[64];
        byte[] slip = new byte[64];
        epson.acionaGaveta();
        todosComSucesso(epson.leStatus(), epson.leModelo(modelo), epson.leStatusSlip(slip));
        assertEquals(2, epson.leStatusGaveta());
        assertEquals("TM-T20 substituto em USB", texto(modelo));
        assertEquals("SLIP PRONTO", texto(slip));
    }

    @Test
    public void imprimeCodigosDeBarrasQrCodeEBitmapNaOrdemDosArgumentos() throws Exception {
        File qr = pasta.newFile("qr.txt");
        // Every barcode call gets the same digits, so the paper lines differ only in the symbology
        // sent. gerarQRCodeArquivo writes its text into the given file instead of onto the paper,
        // which is why 14 calls give 13 lines.
        byte[] c = b("789");
        todosComSucesso(epson.configuraCodigoBarras(1, 2, 3, 4, 5),
                epson.imprimeCodigoBarrasCODABAR(c), epson.imprimeCodigoBarrasCODE128(c), epson.imprimeCodigoBarrasCODE39(c),
                epson.imprimeCodigoBarrasCODE93(c), epson.imprimeCodigoBarrasEAN13(c), epson.imprimeCodigoBarrasEAN8(c),
                epson.imprimeCodigoBarrasITF(c), epson.imprimeCodigoBarrasUPCA(c), epson.imprimeCodigoBarrasUPCE(c),
                epson.imprimeCodigoBarrasPDF417(1, 2, 3, 4, b("pdf")), epson.imprimeCodigoQrCode(1, 2, 3, 4, 5, b("qr")),
                epson.gerarQRCodeArquivo(b(qr.getPath()), b("chave")), epson.imprimeBmpEspecial(b("logo.bmp"), 1, 2, 3));
        assertEquals(Arrays.asList("ConfiguraCodigoBarras|1|2|3|4|5", "CODABAR|789", "CODE128|789", "CODE39|789",
                "CODE93|789", "EAN13|789", "EAN8|789", "ITF|789", "UPCA|789", "UPCE|789", "PDF417|1|2|3|4|pdf",
                "QRCODE|1|2|3|4|5|qr", "ImprimeBmpEspecial|logo.bmp|1|2|3"), papel());
        assertEquals("chave", new String(Files.readAllBytes(qr.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void imprimeChequeAutenticacaoELeOMicrDoCheque() throws Exception {
        byte[] micr = new byte[64];
        todosComSucesso(epson.imprimeCheque(b("001"), b("150,00"), b("Fulano"), b("Fortaleza"), b("17/12/2026"), b("msg")),
                epson.imprimeAutenticacao(b("a"), b("b"), b("c")), epson.leMICR(micr));
        // leMICR gives back the number and amount from the imprimeCheque call before it, joined by
        // a pipe.
        assertEquals("001|150,00", texto(micr));
        assertEquals(Arrays.asList("ImprimeCheque|001|150,00|Fulano|Fortaleza|17/12/2026|msg", "ImprimeAutenticacao|a|b|c"), papel());
    }

    @Test
    public void imprimeOsExtratosDoSat() throws Exception {
        todosComSucesso(epson.epsonSATImprimir(b("<CFe/>"), b("1")), epson.epsonSATImprimirCancelamento(b("<CFe/>"), b("<Canc/>"), b("1")));
        assertEquals(Arrays.asList("EPSON_SAT_Imprimir|<CFe/>|1", "EPSON_SAT_Imprimir_Cancelamento|<CFe/>|<Canc/>|1"), papel());
    }

    @Test
    public void emiteUmaNFCeDoInicioAoFim() throws Exception {
        byte[] x = b("x");
        byte[] estado = new byte[64];
        byte[] info = new byte[64];
        byte[] servidor = new byte[64];
        // The calls follow the course of a sale: open, sell and adjust items, pay, consumer and
        // tax data, close, print, then cancel and void numbers. There are 22 calls but only 19
        // paper lines, because obterInformacao, obterEstado and verificaServidor fill buffers and
        // print nothing. That is also why Cancelar_Item sits at index 5 and Imprimir_Mensagem at
        // index 15.
        todosComSucesso(epson.epsonNFCeAbrir(b("1"), b("2"), b("3"), b("4"), b("5"), b("6"), b("7"), b("8"), b("9")),
                epson.epsonNFCeVenderItem(x, x, x, x, x, x, x, x),
                epson.epsonNFCeVenderItemEX(x, x, x, x, x, x, x, x, x, x, x, x, x),
                epson.epsonNFCeDescontoAcrescimoItem(x, x, x, x, x), epson.epsonNFCeCancelarDescontoAcrescimoItem(x, x),
                epson.epsonNFCeCancelarItem(b("2")), epson.epsonNFCeCancelarItemParcial(x, x, x),
                epson.epsonNFCePagamento(x, x, x), epson.epsonNFCeEstornoPagamento(x, x, x, x),
                epson.epsonNFCeDadosConsumidor(x, x, x, x, x, x, x, x, x, x), epson.epsonNFCeDadosLeiImposto(x, x, x, x, x, x, x, x),
                epson.epsonNFCeDadosLeiImpostoEX(x), epson.epsonNFCeObterInformacao(b("qtd"), info), epson.epsonNFCeFechar(x),
                epson.epsonNFCeObterEstado(estado), epson.epsonNFCeImprimir(x, x), epson.epsonNFCeReimprimir(),
                epson.epsonNFCeImprimirMensagem(b("Obrigado")), epson.epsonNFCeAbrirEX(x, x, x, x, x, x, x, x, x, x, x),
                epson.epsonNFCeCancelar(x, x, x, x, x), epson.epsonNFCeInutilizarNumeros(x, x, x, x),
                epson.epsonNFCeVerificaServidor(servidor));
        assertEquals("qtd|1 itens", texto(info));
        assertEquals("NFCE FECHADA|1 itens", texto(estado));
        assertEquals("SERVIDOR ONLINE EM USB", texto(servidor));

        List<String> papel = papel();
        assertEquals("EPSON_NFCe_Abrir|1|2|3|4|5|6|7|8|9", papel.get(0));
        assertEquals("EPSON_NFCe_Cancelar_Item|2", papel.get(5));
        assertEquals("EPSON_NFCe_Imprimir_Mensagem|Obrigado", papel.get(15));
        assertEquals(19, papel.size());
        byte[] codigo = new byte[64];
        epson.epsonNFCeObterErro(codigo, new byte[64]);
        // Code 0 after the whole sequence shows that no call left an error behind, unlike the
        // closed-port case, which reports 1.
        assertEquals("0", texto(codigo));
    }
}
