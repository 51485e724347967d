/*
 * Checked exception with a message only, so throwing methods must declare it.
 */
package br.com.zenmeren.dll.lib.integradormfe.exeptions;

public class RespostaFiscalExeption extends Exception {
    public RespostaFiscalExeption(String mensagem) {
        super(mensagem);
    }
}
