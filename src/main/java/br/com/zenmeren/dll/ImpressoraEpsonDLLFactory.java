package br.com.zenmeren.dll;

import br.com.zenmeren.dll.lib.ImpressoraEpsonDLL;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Instancia a DLL de comunicacao com a impressora epson para imprimir
 * o extrato do cupom e os eventos de forma personalizada
 * <p>
 * Ja a impressao donocupom ele e realizado pelo driver da impressora.
 */
public final class ImpressoraEpsonDLLFactory implements DLLLoader {

    /**Logging*/
    private static final Logger LOG = Logger.getLogger(ImpressoraEpsonDLLFactory.class);
    /**Fabrica Singleton*/
    private static final ImpressoraEpsonDLLFactory FACTORY = new ImpressoraEpsonDLLFactory();
    /**Biblioteca Epson carregada*/
    private static ImpressoraEpsonDLL epson;

    private ImpressoraEpsonDLLFactory() {
    }

    /**
     * @return {@linkplain ImpressoraEpsonDLLFactory}
     */
    public static ImpressoraEpsonDLLFactory getInstance() {
        return FACTORY;
    }

    @Override
    public ImpressoraEpsonDLL reload(DLL dll) {
        //Lista os arquivos da DLL ja copiados
        List<File> files = DLLUtil.getDLLTempFiles(dll);

        // Copying happens only when the temp folder holds no .dll or .inf file for this entry.
        if (files.isEmpty()) {
            try {
                //Copia se ja não copiou ainda
                files = DLLUtil.createDLLTempFiles(dll);
            } catch (IOException e) {
                LOG.error("Impressora personalizada nao inicializada. Erro ao copiar DLL para pasta temporaria", e);
                // This returns null when the copy fails, so callers must check for it.
                return null;
            }
        }

        // epson is static and built once. Later calls return that first instance whatever dll is
        // passed.
        if (epson == null) {
            LOG.debug("Reinstanciando biblioteca Epson");
            epson = new ImpressoraEpsonDLL(dll, files);
        }

        return epson;
    }
}
