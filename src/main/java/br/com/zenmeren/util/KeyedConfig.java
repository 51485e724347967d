package br.com.zenmeren.util;

/**
 * Configuracoes identificadas por chave
 */
public interface KeyedConfig {

    /**
     * Chave de configuracao editavel, com seu valor padrao
     */
    interface ConfigEditavelKey {

        /**
         * @return {@link String} Valor usado quando a configuracao nao foi definida
         */
        String getValorDefault();

        /**
         * @return {@link Boolean} A chave e mapeada?
         */
        Boolean getIsMapeado();
    }
}
