/*
 * Builds the XML command file that the integrator reads. It gathers named constructor and method
 * parameters, then build writes one document to a new temp file and returns that file. The
 * document holds Integrador/Identificador/Valor, then Componente with a Nome attribute, which
 * contains Metodo and its Parametros. A Construtor/Parametros block follows only when constructor
 * parameters exist. Each parameter becomes a Parametro element with Nome and Valor children.
 */
package br.com.zenmeren.dll.lib.integradormfe;

import br.com.zenmeren.util.xml.Dom4JUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Builder para construcao do xml formatado a ser processado pelo Integrador MFe
 */
@Deprecated
public class IntegradorMFeComandoBuilder {

	private final static Logger LOG = Logger.getLogger(IntegradorMFeComandoBuilder.class);
	
	private final String componente;
	
	private final String metodo;
	
	private final String identificacao;
	
	/**
	 * LinkedHashMap keeps insertion order, so parameters appear in the XML in the order they were
	 * put. Putting a name twice replaces the value but keeps its first position.
	 */
	private final Map<String, Object> paramsConstrutor = new LinkedHashMap<String, Object>();
	
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public IntegradorMFeComandoBuilder(String metodo, Integer identificador) {
		this("MF-e", metodo, identificador);
	}
	
	public IntegradorMFeComandoBuilder(String componente, String metodo, Integer identificador) {
		this.componente = componente;
		this.metodo = metodo;
		// String.valueOf turns a null identifier into the text "null".
		this.identificacao = String.valueOf(identificador);
	}
	
	public IntegradorMFeComandoBuilder putConstrutorParam(String nome, String value) {
		paramsConstrutor.put(nome, value);
		return this;
	}

	public IntegradorMFeComandoBuilder putParam(String nome, String value) {
		params.put(nome, value);
		return this;
	}

	/**
	 * Kept as a Double and written with toString, so 12.0 becomes "12.0" and 1.0E7 stays in
	 * exponent form.
	 */
	public IntegradorMFeComandoBuilder putParam(String nome, Double value) {
		params.put(nome, value);
		return this;
	}

	public IntegradorMFeComandoBuilder putParam(String nome, byte[] content) {
		params.put(nome, content);
		return this;
	}

	public IntegradorMFeComandoBuilder putParam(String nome, int value) {
		params.put(nome, String.valueOf(value));
		return this;
	}

	public File build() throws IOException {
		LOG.debug("Montando comando " + metodo);
		// Each call creates a new temp file, which is not deleted here, so the caller owns it.
		File temp = File.createTempFile("integradorMFe", ".xml");
		try {
			Document document = Dom4JUtil.createDocument("Integrador");
			Element root = document.getRootElement();
			root.addElement("Identificador").addElement("Valor").setText(identificacao);
			Element metodoElement = root.addElement("Componente").addAttribute("Nome", componente)
				.addElement("Metodo").addAttribute("Nome", metodo);
			if (!paramsConstrutor.isEmpty()) {
				Element cParamsElement = root.addElement("Construtor").addElement("Parametros");
				addParamsElements(cParamsElement, paramsConstrutor);
			}
			addParamsElements(metodoElement.addElement("Parametros"), params);
			// Written in UTF-8, the encoding that the XML declaration names.
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
				writer.write(document.asXML());
			}
		} catch (DocumentException e) {
			// Dom4J failures are wrapped so callers only handle IOException.
			throw new IOException(e);
		}
		return temp;
	}
	
	/**
	 * Parametros em bytes sao gravados como CDATA; os demais como texto.
	 */
	private void addParamsElements(Element paramsElement, Map<String, Object> mapParamValues) {
		for (Map.Entry<String, Object> entry : mapParamValues.entrySet()) {
			Element parametro = paramsElement.addElement("Parametro");
			parametro.addElement("Nome").setText(entry.getKey());
			if (entry.getValue() instanceof byte[]) {
				String cdata = new String((byte[]) entry.getValue(), StandardCharsets.UTF_8);
				// Bytes are decoded as UTF-8 and trimmed, so leading or trailing whitespace and
				// line breaks in the content are dropped.
				parametro.addElement("Valor").addCDATA(cdata.trim());
			} else if (entry.getValue() != null) {
				parametro.addElement("Valor").setText(entry.getValue().toString());
			} else {
				// A null value, possible through putParam(String, String), still yields an empty
				// Valor element.
				parametro.addElement("Valor").setText("");
			}
		}
	}
}
