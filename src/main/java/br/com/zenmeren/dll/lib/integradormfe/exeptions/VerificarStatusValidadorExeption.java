package br.com.zenmeren.dll.lib.integradormfe.exeptions;

public class VerificarStatusValidadorExeption extends Exception {
    /**
     * The message becomes getMessage(); the stack trace is captured at construction.
     */
    public VerificarStatusValidadorExeption(String mensagem) {
        super(mensagem);
    }
}
