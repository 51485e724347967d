/*
 * Substituto (stand-in) simples do programa Integrador da MF-e, usado apenas pelos testes e pelo
 * exemplo. Nao fala com MF-e nem com validador de pagamentos nenhum: faz a parte do Integrador
 * sobre duas pastas, calculando cada resposta a partir do comando.
 *
 * Uso (JDK 11 ou mais novo, so o JDK): java IntegradorMFe.java <pasta de entrada> <pasta de saida>
 *
 * Le cada comando XML que chega na pasta de entrada, apaga-o e grava a resposta, com o mesmo nome,
 * direto na pasta de saida. Os metodos da MF-e respondem Resposta/retorno no formato do SAT
 * (sessao|codigo|...|mensagem), com o codigo de ativacao valido de SAT_CODIGO_ATIVACAO (padrao
 * 12345678); um parametro obrigatorio vazio da Erro/Codigo e Erro/Valor. Os metodos do componente
 * VFP-e guardam em memoria os pagamentos e seus status. Roda ate ser encerrado.
 */
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Polls the input folder from main every 50 ms, and leaves a command that fails to parse in place
 * so the next pass reads it again. processa reads Identificador, the method's Parametros and any
 * Construtor parameters, which override method ones of the same name, then sends VFP-e to
 * pagamento and any other Componente to mfe. An IllegalArgumentException, from exige or an unknown
 * method, becomes Erro with Codigo 1. State lasts for the whole process: mfe keeps each reply it
 * builds by session number, and pagamento numbers payments and fiscal replies from 1.
 */
public class IntegradorMFe {

    private static final String ATIVACAO = System.getenv().getOrDefault("SAT_CODIGO_ATIVACAO", "12345678");

    /** Resposta de cada sessao da MF-e, para ConsultarNumeroSessao. */
    private final Map<String, String> sessoes = new HashMap<>();

    /** Campos do status de pagamento recebido, por IdFila. */
    private final Map<String, Map<String, String>> statusPorFila = new HashMap<>();

    private int ultimoIdPagamento;

    private int ultimoIdRespostaFiscal;

    public static void main(String[] args) throws Exception {
        File entrada = new File(args[0]);
        File saida = new File(args[1]);
        IntegradorMFe integrador = new IntegradorMFe();
        while (true) {
            File[] comandos = entrada.listFiles((dir, nome) -> nome.endsWith(".xml"));
            for (File comando : comandos != null ? comandos : new File[0]) {
                Document resposta;
                try {
                    resposta = integrador.processa(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(comando));
                } catch (SAXException e) {
                    continue; // ainda sendo gravado: le de novo na proxima volta
                }
                Files.delete(comando.toPath());
                StringWriter xml = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(resposta), new StreamResult(xml));
                Files.write(new File(saida, comando.getName()).toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
            }
            Thread.sleep(50);
        }
    }

    /** Parametros (Nome, Valor) de um elemento Parametros, na ordem do comando. */
    private static Map<String, String> parametros(Element pai) {
        Map<String, String> params = new LinkedHashMap<>();
        NodeList lista = pai.getElementsByTagName("Parametro");
        for (int i = 0; i < lista.getLength(); i++) {
            Element p = (Element) lista.item(i);
            params.put(texto(p, "Nome"), texto(p, "Valor"));
        }
        return params;
    }

    private static String texto(Element pai, String nome) {
        NodeList lista = pai.getElementsByTagName(nome);
        return lista.getLength() > 0 ? lista.item(0).getTextContent().trim() : "";
    }

    private static void exige(Map<String, String> params, String... nomes) {
        for (String nome : nomes) {
            if (params.getOrDefault(nome, "").isEmpty()) {
                throw new IllegalArgumentException("Parametro obrigatorio ausente: " + nome);
            }
        }
    }

    Document processa(Document comando) throws Exception {
        Element raiz = comando.getDocumentElement();
        String id = texto((Element) raiz.getElementsByTagName("Identificador").item(0), "Valor");
        Element componente = (Element) raiz.getElementsByTagName("Componente").item(0);
        Element metodo = (Element) componente.getElementsByTagName("Metodo").item(0);
        Map<String, String> params = parametros(metodo);
        NodeList construtor = raiz.getElementsByTagName("Construtor");
        if (construtor.getLength() > 0) {
            params.putAll(parametros((Element) construtor.item(0)));
        }

        Document resposta = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element integrador = (Element) resposta.appendChild(resposta.createElement("Integrador"));
        adiciona(integrador, "Identificador", null).appendChild(resposta.createElement("Valor")).setTextContent(id);
        try {
            Map<String, String> campos = "VFP-e".equals(componente.getAttribute("Nome"))
                    ? pagamento(metodo.getAttribute("Nome"), params)
                    : mfe(metodo.getAttribute("Nome"), params);
            Element conteudo = adiciona(integrador, "Resposta", null);
            campos.forEach((nome, valor) -> adiciona(conteudo, nome, valor));
        } catch (IllegalArgumentException e) {
            Element erro = adiciona(integrador, "Erro", null);
            adiciona(erro, "Codigo", "1");
            adiciona(erro, "Valor", e.getMessage());
        }
        return resposta;
    }

    private static Element adiciona(Element pai, String nome, String texto) {
        Element filho = (Element) pai.appendChild(pai.getOwnerDocument().createElement(nome));
        if (texto != null) {
            filho.setTextContent(texto);
        }
        return filho;
    }

    private Map<String, String> mfe(String metodo, Map<String, String> p) {
        exige(p, "numeroSessao");
        String sessao = p.get("numeroSessao");
        boolean ativacaoValida = ATIVACAO.equals(p.get("codigoDeAtivacao"));
        String retorno;
        switch (metodo) {
            case "ConsultarSAT":
                retorno = sessao + "|08000|SAT em operacao";
                break;
            case "EnviarDadosVenda":
                exige(p, "codigoDeAtivacao", "dadosVenda");
                retorno = ativacaoValida ? sessao + "|06000|0000|Emitido com sucesso|" + bytes(p.get("dadosVenda")) + " bytes"
                        : invalida(sessao, "06001|0000");
                break;
            case "CancelarUltimaVenda":
                exige(p, "codigoDeAtivacao", "chave", "dadosCancelamento");
                retorno = ativacaoValida ? sessao + "|07000|0000|Cupom cancelado com sucesso|" + p.get("chave") + "|"
                        + bytes(p.get("dadosCancelamento")) + " bytes" : invalida(sessao, "07001|0000");
                break;
            case "TesteFimAFim":
                exige(p, "codigoDeAtivacao", "dadosVenda");
                retorno = ativacaoValida ? sessao + "|09000|0000|Emitido com sucesso em modo de teste|"
                        + bytes(p.get("dadosVenda")) + " bytes" : invalida(sessao, "09001|0000");
                break;
            case "ConsultarNumeroSessao":
                exige(p, "codigoDeAtivacao", "cNumeroDeSessao");
                String consultada = p.get("cNumeroDeSessao");
                retorno = ativacaoValida ? sessoes.getOrDefault(consultada, sessao + "|11003|Sessao " + consultada + " nao existe")
                        : invalida(sessao, "11001");
                break;
            case "ConsultarStatusOperacionalMFE":
                exige(p, "codigoDeAtivacao");
                retorno = ativacaoValida ? sessao + "|10000|Resposta com sucesso|" + sessoes.size() + " sessoes atendidas"
                        : invalida(sessao, "10001");
                break;
            default:
                throw new IllegalArgumentException("Metodo desconhecido: " + metodo);
        }
        sessoes.put(sessao, retorno);
        Map<String, String> campos = new LinkedHashMap<>();
        campos.put("retorno", retorno);
        return campos;
    }

    private static String invalida(String sessao, String codigo) {
        return sessao + "|" + codigo + "|Codigo de ativacao invalido";
    }

    private static int bytes(String dados) {
        return dados.getBytes(StandardCharsets.UTF_8).length;
    }

    private Map<String, String> pagamento(String metodo, Map<String, String> p) {
        Map<String, String> campos = new LinkedHashMap<>();
        switch (metodo) {
            case "EnviarPagamento":
                exige(p, "chaveAcessoValidador", "ValorTotalVenda");
                campos.put("IdPagamento", String.valueOf(++ultimoIdPagamento));
                campos.put("StatusPagamento", "Pagamento de " + p.get("ValorTotalVenda") + " aguardando o POS");
                break;
            case "EnviarStatusPagamento":
                exige(p, "IdFila");
                statusPorFila.put(p.get("IdFila"), new LinkedHashMap<>(p));
                campos.put("retorno", "Status recebido para a fila " + p.get("IdFila"));
                break;
            case "VerificarStatusValidador":
                exige(p, "IdFila");
                Map<String, String> status = statusPorFila.get(p.get("IdFila"));
                if (status == null) {
                    campos.put("CodigoAutorizacao", "Sem status para a fila " + p.get("IdFila"));
                } else {
                    campos.putAll(status);
                    campos.putIfAbsent("CodigoPagamento", p.get("IdFila"));
                }
                break;
            case "RespostaFiscal":
                exige(p, "ChaveAcesso");
                campos.put("idRespostaFiscal", String.valueOf(++ultimoIdRespostaFiscal));
                break;
            default:
                throw new IllegalArgumentException("Metodo desconhecido: " + metodo);
        }
        return campos;
    }
}
