/*
 * Checked exception that callers must catch or declare; it carries only a message string.
 */
package br.com.zenmeren.dll.lib.integradormfe.exeptions;

public class EnviarPagamentoExeption extends Exception {
    public EnviarPagamentoExeption(String mensagem) {
        super(mensagem);
    }
}
