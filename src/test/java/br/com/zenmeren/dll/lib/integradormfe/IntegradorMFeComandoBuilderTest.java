/*
 * Builds Integrador command files with IntegradorMFeComandoBuilder, reads each file back with
 * SAXReader and checks the XML through XPath. ler deletes the file in a finally block, so the
 * command file is removed even when parsing fails.
 */
package br.com.zenmeren.dll.lib.integradormfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.junit.Test;

public class IntegradorMFeComandoBuilderTest {

    private static Document ler(File arquivo) throws Exception {
        try {
            return new SAXReader().read(arquivo);
        } finally {
            arquivo.delete();
        }
    }

    @Test
    public void montaOComandoComParametrosNaOrdemEBytesEmCDATA() throws Exception {
        // The byte[] value has spaces around it and contains & and <. The assertions show that
        // bytes are written as CDATA and read back without the surrounding spaces, that a null
        // String becomes an empty Valor, and that accented text survives the UTF-8 round trip.
        File arquivo = new IntegradorMFeComandoBuilder("VFP-e", "EnviarPagamento", 42)
                .putConstrutorParam("chaveAcessoValidador", "abc")
                .putParam("valor", 10.5)
                .putParam("dados", " <CFe>&</CFe> ".getBytes(StandardCharsets.UTF_8))
                .putParam("numeroSessao", 42)
                .putParam("nulo", (String) null)
                .putParam("descricao", "Pão de açúcar")
                .build();
        Document doc = ler(arquivo);

        assertEquals("42", doc.valueOf("/Integrador/Identificador/Valor"));
        assertEquals("VFP-e", doc.valueOf("/Integrador/Componente/@Nome"));
        assertEquals("EnviarPagamento", doc.valueOf("/Integrador/Componente/Metodo/@Nome"));
        assertEquals("abc", doc.valueOf("/Integrador/Construtor/Parametros/Parametro[Nome='chaveAcessoValidador']/Valor"));
        @SuppressWarnings("unchecked")
        List<Element> parametros = doc.selectNodes("/Integrador/Componente/Metodo/Parametros/Parametro");
        // The pairs are expected in insertion order. The double 10.5 is written as 10.5 and the
        // int 42 as 42.
        String[][] esperado = {{"valor", "10.5"}, {"dados", "<CFe>&</CFe>"}, {"numeroSessao", "42"}, {"nulo", ""}, {"descricao", "Pão de açúcar"}};
        assertEquals(esperado.length, parametros.size());
        for (int i = 0; i < esperado.length; i++) {
            assertEquals(esperado[i][0], parametros.get(i).elementText("Nome"));
            assertEquals(esperado[i][1], parametros.get(i).elementText("Valor"));
        }
        // node(0) is the first child of Valor, and it must be a CDATA section rather than escaped
        // text.
        Node valorBytes = parametros.get(1).element("Valor").node(0);
        assertEquals(Node.CDATA_SECTION_NODE, valorBytes.getNodeType());
    }

    @Test
    public void semParametrosDeConstrutorOmiteConstrutorEUsaComponenteMFe() throws Exception {
        // The two-argument constructor uses MF-e as the component name. With no putConstrutorParam
        // call no Construtor element is written at all, while Parametros is still written, only
        // empty.
        Document doc = ler(new IntegradorMFeComandoBuilder("ConsultarSAT", 7).build());

        assertEquals("MF-e", doc.valueOf("/Integrador/Componente/@Nome"));
        assertNull(doc.selectSingleNode("//Construtor"));
        Element parametros = (Element) doc.selectSingleNode("/Integrador/Componente/Metodo/Parametros");
        assertTrue(parametros.elements().isEmpty());
    }
}
