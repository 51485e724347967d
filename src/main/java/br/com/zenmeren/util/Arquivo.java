package br.com.zenmeren.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utilitario para leitura de arquivos
 */
public final class Arquivo {

    private Arquivo() {
    }

    /**
     * Abre um arquivo empacotado no jar (recurso do class-path).
     *
     * @param caminho {@link String} Caminho do recurso, sem barra inicial
     * @return {@link InputStream} Conteudo do arquivo
     * @throws FileNotFoundException Recurso nao encontrado no class-path
     */
    public static InputStream getInputStreamArquivoEmJar(String caminho) throws FileNotFoundException {
        InputStream is = Arquivo.class.getClassLoader().getResourceAsStream(caminho);
        if (is == null) {
            throw new FileNotFoundException("Arquivo nao encontrado no jar: " + caminho);
        }
        return is;
    }

    /**
     * Le o texto de um arquivo em UTF-8, a codificacao em que o
     * {@link br.com.zenmeren.dll.lib.integradormfe.IntegradorMFeComandoBuilder} grava os comandos.
     *
     * @param arquivo {@link File} Arquivo a ser lido
     * @return {@link String} Conteudo do arquivo
     * @throws IOException Falha na leitura
     */
    public static String getConteudos(File arquivo) throws IOException {
        return FileUtils.readFileToString(arquivo, StandardCharsets.UTF_8);
    }

    /**
     * Le todo o texto de um {@link Reader}, sem fecha-lo.
     *
     * @param reader {@link Reader} Origem do texto
     * @return {@link String} Texto lido
     * @throws IOException Falha na leitura
     */
    public static String getConteudos(Reader reader) throws IOException {
        return IOUtils.toString(reader);
    }
}
