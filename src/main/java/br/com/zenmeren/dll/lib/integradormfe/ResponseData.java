/*
 * Holds the integrator's parsed reply: an identifier, an optional error code and message, and a
 * flat map of reply values keyed by element name. The Document constructor reads these by XPath
 * and keeps a JSON snapshot of the object for toString. fromJson rebuilds an instance from that
 * same JSON shape. The other constructors build replies directly from given values, with no XML.
 */
package br.com.zenmeren.dll.lib.integradormfe;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;

public class ResponseData {

	private static final Logger LOG = Logger.getLogger(ResponseData.class);

	private static final String XPATH_MENSAGEM_ERRO = "Integrador/Erro/Valor";
	
	private static final String XPATH_CODIGO_ERRO = "Integrador/Erro/Codigo";
	
	private static final String XPATH_VALOR_IDENTIFICACAO = "Integrador/Identificador/Valor";
	
	private static final String XPATH_RESPOSTA = "Integrador/Resposta/*";
	
	private static final String XPATH_INTEGRADOR_RESPOSTA = "Integrador/IntegradorResposta/*";
	
	public final String identificacao;
	
	public final ErrorInfo erro;
	
	/**
	 * Flat name-to-text map. getText gives only an element's own text, not the text of nested
	 * elements.
	 */
	private final Map<String, String> content = new HashMap<>();

    private final String xmlRetorno;
	private String asJson;
	
	public ResponseData(Document document) {
		this.identificacao = getText(document, XPATH_VALOR_IDENTIFICACAO);
		this.erro = parseErrorInfo(document);
		// Resposta children are read before IntegradorResposta children, so a name present in both
		// ends up with the IntegradorResposta value.
		parseResponseData(document, XPATH_RESPOSTA);
		parseResponseData(document, XPATH_INTEGRADOR_RESPOSTA);
		// The JSON is made before xmlRetorno is set, so it never carries the raw XML. asJson
		// itself is still null at that point, and Gson leaves null fields out.
		this.asJson = new Gson().toJson(this);
        this.xmlRetorno = document.asXML();
	}
	
	public ResponseData(String identificacao) {
		// erro and asJson stay null here; fromJson fills content afterwards.
		this.identificacao = identificacao;
		this.erro = null;
        this.xmlRetorno = null;
	}
	
	public ResponseData(String identificacao, String errorCode, String errorMsg) {
		this.identificacao = identificacao;
		this.erro = new ErrorInfo(errorCode, errorMsg);
		this.asJson = new Gson().toJson(this);
        this.xmlRetorno = null;
	}
	
	public ResponseData(Number identificacao, Number errorCode, String errorMsg) {
		this.identificacao = String.valueOf(identificacao);
		this.erro = new ErrorInfo(String.valueOf(errorCode), errorMsg);
		this.asJson = new Gson().toJson(this);
        this.xmlRetorno = null;
	}
	
	public final boolean isFail() {
		if (erro != null) {
			return true;
		}else {
			return false;
		}
	}
	
	public final boolean isTimeOut() {
		// getValue returns "" for a missing key, so a reply with no retorno is never a timeout.
		// "Timeout" in any case counts, e.g. "Erro: TIMEOUT".
		return StringUtils.containsIgnoreCase(getValue("retorno"), "Timeout");
	}
	
	private ErrorInfo parseErrorInfo(Document document) {
		String errorCode = getText(document, XPATH_CODIGO_ERRO);
		String errorMesg = getText(document, XPATH_MENSAGEM_ERRO);
		// An error exists only when the code is non-blank; a message without a code is ignored.
		if (StringUtils.isNotBlank(errorCode)) {
			return new ErrorInfo(errorCode, errorMesg);
		}else {
			return null;
		}
	}
	
	private void parseResponseData(Document document, String xpath) {
		XPath xPath = document.createXPath(xpath);
		@SuppressWarnings("unchecked")
		List<Node> selectNodes = xPath.selectNodes(document);
		// Any non-element nodes the XPath returns are skipped; only elements are stored.
		for (Object object : selectNodes) {
			if (object instanceof Element) {
				Element element = (Element) object;
				content.put(element.getName(), element.getText());
			}
		}
	}
	
	private String getText(Document document, String xpathQuery) {
		XPath xPath = document.createXPath(xpathQuery);
		Node node = xPath.selectSingleNode(document);
		if (node == null) {
			LOG.warn("Nao encontrado elemento " + xpathQuery + " no arquivo de retorno.");
			// A missing element gives null, so identificacao can be null.
			return null;
		}else {
			return node.getText();
		}
	}
	
	public Set<String> getContentKeys() {
		// Returns the map's live key set, so removing through it changes content.
		return this.content.keySet();
	}
	
	public boolean containsKey(String key) {
		return content.containsKey(key);
	}
	
	public String getValue(String key) {
		if (content.containsKey(key)) {
			return content.get(key);
		}else {
			return "";
		}
	}
	
	public Double getValueAsDouble(String key) {
		String value = content.get(key);
		// Absent or non-numeric values give null, e.g. "12.50" gives 12.5 and "09" gives 9.0.
		if (NumberUtils.isParsable(value)) {
			return NumberUtils.createDouble(value);
		}else {
			return null;
		}
	}
	
	public Integer getValueAsInteger(String key) {
		String value = content.get(key);
		// Only unsigned digit strings pass, so "-5" and "1.0" give null. They are read as decimal,
		// so "010" gives 10. Values beyond the int range throw NumberFormatException.
		if (NumberUtils.isDigits(value)) {
			return Integer.valueOf(value);
		}else {
			return null;
		}
	}
	
	@Override
	public String toString() {
		return asJson;
	}
	
	public class ErrorInfo {		
		public final String code;
		
		public final String msg;
		
		ErrorInfo(String code, String msg) {
			this.code = code;
			this.msg = msg;
		}
		
		public String getCode() {
			return code;
		}
		public String getMsg() {
			return msg;
		}
	}
	
	/**
	 * Reads the shape that toJson writes: identificacao, an optional erro with code and msg, and
	 * content when erro is absent. When erro is present, any content is ignored. Only
	 * JsonSyntaxException is caught and turned into null; a missing member or non-object input
	 * fails with other exceptions.
	 */
	public static ResponseData fromJson(String jsonStr) {
		try {
			JsonObject json = new JsonParser().parse(jsonStr).getAsJsonObject() ;
			String identificacao = json.get("identificacao").getAsString();
			JsonObject erro = json.getAsJsonObject("erro");
			ResponseData response;
			if (erro == null) {
				response = new ResponseData(identificacao);
				JsonObject jsonContent = json.getAsJsonObject("content");
				for (Map.Entry<String, JsonElement> entry : jsonContent.entrySet()) {
					response.content.put(entry.getKey(), entry.getValue().getAsString());
				}
			}else {
				String errorCode = erro.get("code").getAsString();
				String errorMsg = erro.get("msg").getAsString();
				response = new ResponseData(identificacao, errorCode, errorMsg);
			}
			return response;
		} catch (JsonSyntaxException ex) {
			LOG.error("falha na convers\u00e3o do json em ResponseData", ex);
			return null;
		}
	}

    public String getXmlRetorno() {
        return xmlRetorno;
    }

    public String getIdRespostaFiscal() {
        final String idRespostaFiscal = getValue("idRespostaFiscal");
        // Falls back to retorno when idRespostaFiscal is missing or blank, e.g. content with only
        // retorno "123" gives "123".
        if (StringUtils.isNotBlank(idRespostaFiscal))
            return idRespostaFiscal;
        
        return getValue("retorno");
    }

    public ErrorInfo getError() {
        return erro;
    }
}
