package br.com.zenmeren.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

/**
 * {@link Reader} que descarta a marca de ordem de bytes (BOM) do inicio do texto e le na
 * codificacao que ela indica; sem BOM, le na codificacao padrao informada.
 */
public class UnicodeReader extends Reader {

    /**Leitor na codificacao detectada*/
    private final Reader reader;

    /**
     * @param in {@link InputStream} Origem dos bytes, fechada junto com este leitor
     * @param defaultEncoding {@link String} Codificacao usada quando nao ha BOM
     * @throws IOException Falha ao ler o inicio do texto
     */
    public UnicodeReader(InputStream in, String defaultEncoding) throws IOException {
        BOMInputStream bomIn = new BOMInputStream(in, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16LE,
                ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_32LE, ByteOrderMark.UTF_32BE);
        String encoding = bomIn.hasBOM() ? bomIn.getBOMCharsetName() : defaultEncoding;
        this.reader = new InputStreamReader(bomIn, encoding);
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return reader.read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
