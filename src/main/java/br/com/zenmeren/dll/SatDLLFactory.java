package br.com.zenmeren.dll;

import br.com.zenmeren.dll.lib.SatDLL;

import java.io.File;
import java.util.List;

/**
 * Factory para instanciacao de objetos
 */
public final class SatDLLFactory implements DLLLoader {

    /**Fabrica Singleton*/
    private static final SatDLLFactory FACTORY = new SatDLLFactory();

    /**Objeto que encapsula a chamada das funcoes da DLL*/
    private SatDLL sat;

    private SatDLLFactory() {
    }

    /**
     * Retorna a instancia da classe.
     *
     * @return {@link SatDLLFactory} Fabrica de instalacodos objetos
     */
    public static SatDLLFactory getInstance() {
        return FACTORY;
    }

    /**
     * Prepara todo o ambiente e retornar a DLL do SAT
     *
     * @param dll {@link DLL} Enum com a instancia da DLL
     * @return {@link SatDLL} Dll do SAT
     */
    @Override
    public SatDLL reload(DLL dll) {
        // The previous library is released before a new one is built, so the factory holds at most
        // one.
        unload();

        // This only reads copies already in the temp folder. Nothing is copied here, so the list
        // may be empty.
        List<File> files = DLLUtil.getDLLTempFiles(dll);
        sat = new SatDLL(dll, files);
        return sat;
    }

    /**
     * Descarrega a DLL
     */
    private void unload() {
        if (sat != null) {
            sat.unload();
            sat = null;
        }
    }
}
