package br.com.zenmeren.util.xml;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/**
 * Utilitario para criacao e leitura de documentos XML com o dom4j
 */
public final class Dom4JUtil {

    private Dom4JUtil() {
    }

    /**
     * Cria um documento novo com o elemento raiz informado.
     *
     * @param rootName {@link String} Nome do elemento raiz
     * @return {@link Document} Documento criado
     * @throws DocumentException Falha ao criar o documento
     */
    public static Document createDocument(String rootName) throws DocumentException {
        Document document = DocumentHelper.createDocument();
        document.addElement(rootName);
        return document;
    }

    /**
     * Le o texto de um XML.
     *
     * @param xml {@link String} Texto do XML
     * @return {@link Document} Documento lido
     * @throws DocumentException XML invalido
     */
    public static Document parse(String xml) throws DocumentException {
        return DocumentHelper.parseText(xml);
    }
}
