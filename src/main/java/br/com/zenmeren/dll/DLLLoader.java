package br.com.zenmeren.dll;

import br.com.zenmeren.dll.lib.Library;

/**
 * Objeto responsavel por instanciar DLLs no ambiente de execucao
 */
public interface DLLLoader {

    /**
     * Responsavel por toda operacao de instanciacao da DLL no ambiente de
     * execucao
     *
     * @param dll {@link DLL} DLL a ser carregada
     * @return {@link Library} Objeto que encapsula a dll
     */
    Library reload(DLL dll);
}
