package br.com.zenmeren.dll.lib.integradormfe.exeptions;

public class EnviarStatusPagamentoExeption extends Exception {
    /**
     * Passes just the message to Exception, so no underlying cause is chained.
     */
    public EnviarStatusPagamentoExeption(String mensagem) {
        super(mensagem);
    }
}
