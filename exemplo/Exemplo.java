import br.com.zenmeren.dll.DLL;
import br.com.zenmeren.dll.DLLUtil;
import br.com.zenmeren.dll.ImpressoraEpsonDLLFactory;
import br.com.zenmeren.dll.SatDLLFactory;
import br.com.zenmeren.dll.lib.ImpressoraEpsonDLL;
import br.com.zenmeren.dll.lib.SatDLL;
import br.com.zenmeren.dll.lib.integradormfe.SatFacadeIntegradorMFeImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Exemplo de uso da biblioteca contra os substitutos de stubs/: SAT pela biblioteca do fabricante,
 * impressora Epson e MF-e pelo Integrador. Roda a partir da raiz do projeto (veja o README).
 */
public class Exemplo {

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.ERROR);

        // SAT: copia os arquivos da DLL do jar para a pasta temporaria e carrega
        DLLUtil.createDLLTempFiles(DLL.SAT);
        SatDLL sat = SatDLLFactory.getInstance().reload(DLL.SAT);
        System.out.println("ConsultarSAT: " + sat.consultarSAT(1));
        byte[] venda = "<CFe><infCFe/></CFe>\0".getBytes(StandardCharsets.UTF_8);
        System.out.println("EnviarDadosVenda: " + sat.enviarDadosVenda(2, "12345678", venda));

        // Impressora Epson: a primeira carga copia os arquivos da DLL
        ImpressoraEpsonDLL epson = ImpressoraEpsonDLLFactory.getInstance().reload(DLL.EPSON_64);
        System.out.println("IniciaPorta: " + epson.iniciaPorta("USB\0".getBytes(StandardCharsets.UTF_8)));
        System.out.println("ImprimeTexto: " + epson.imprimeTexto("Obrigado pela preferencia\0".getBytes(StandardCharsets.UTF_8)));
        System.out.println("AcionaGuilhotina: " + epson.acionaGuilhotina(1));
        System.out.println("FechaPorta: " + epson.fechaPorta());

        // MF-e: o Integrador troca arquivos XML nas pastas de entrada e de saida
        File entrada = Files.createTempDirectory("integrador-entrada").toFile();
        File saida = Files.createTempDirectory("integrador-saida").toFile();
        Process integrador = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/integrador/IntegradorMFe.java", entrada.getPath(), saida.getPath()).inheritIO().start();
        try {
            SatFacadeIntegradorMFeImpl mfe = new SatFacadeIntegradorMFeImpl(entrada, saida, 20);
            System.out.println("MF-e ConsultarSAT: " + mfe.consultarSAT(3));
        } finally {
            integrador.destroy();
        }
        // a Thread que vigia a pasta de saida nunca termina sozinha
        System.exit(0);
    }
}
