/*
 * Substituto (stand-in) simples da biblioteca SAT de um fabricante e do aparelho SAT por tras dela,
 * usado apenas pelos testes e pelo exemplo. Nao fala com aparelho nenhum: calcula cada resposta a
 * partir da entrada, no formato do SAT separado por "|": sessao|codigo|...|mensagem, com o codigo
 * da familia de cada funcao (06xxx venda, 07xxx cancelamento, 08xxx consulta, 09xxx teste fim a
 * fim, 10xxx status operacional, 11xxx consulta de sessao).
 *
 * O codigo de ativacao valido vem da variavel de ambiente SAT_CODIGO_ATIVACAO (padrao 12345678).
 * Cada resposta fica guardada pelo numero de sessao, para ConsultarNumeroSessao.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SESSOES 256
#define TAMANHO_RESPOSTA 512

static struct {
    int sessao;
    char resposta[TAMANHO_RESPOSTA];
} sessoes[MAX_SESSOES];
static int atendidas;

static int ativacao_valida(const char *codigo) {
    const char *valido = getenv("SAT_CODIGO_ATIVACAO");
    return codigo != NULL && strcmp(codigo, valido != NULL ? valido : "12345678") == 0;
}

static size_t tamanho(const char *dados) {
    return dados != NULL ? strlen(dados) : 0;
}

/* Monta a resposta e a guarda pelo numero de sessao; a mais antiga sai quando a tabela enche. */
static const char *responde(int sessao, const char *formato, ...) {
    char *resposta = sessoes[atendidas % MAX_SESSOES].resposta;
    va_list args;
    sessoes[atendidas % MAX_SESSOES].sessao = sessao;
    va_start(args, formato);
    vsnprintf(resposta, TAMANHO_RESPOSTA, formato, args);
    va_end(args);
    atendidas++;
    return resposta;
}

static const char *procura(int sessao) {
    int i = atendidas - 1;
    for (; i >= 0 && i >= atendidas - MAX_SESSOES; i--) {
        if (sessoes[i % MAX_SESSOES].sessao == sessao) {
            return sessoes[i % MAX_SESSOES].resposta;
        }
    }
    return NULL;
}

const char *EnviarDadosVenda(int sessao, const char *codigoAtivacao, const char *dadosVenda) {
    if (!ativacao_valida(codigoAtivacao)) {
        return responde(sessao, "%d|06001|0000|Codigo de ativacao invalido", sessao);
    }
    return responde(sessao, "%d|06000|0000|Emitido com sucesso|%zu bytes", sessao, tamanho(dadosVenda));
}

const char *CancelarUltimaVenda(int sessao, const char *codigoAtivacao, const char *chave,
        const char *dadosCancelamento) {
    if (!ativacao_valida(codigoAtivacao)) {
        return responde(sessao, "%d|07001|0000|Codigo de ativacao invalido", sessao);
    }
    return responde(sessao, "%d|07000|0000|Cupom cancelado com sucesso|%s|%zu bytes", sessao,
            chave != NULL ? chave : "", tamanho(dadosCancelamento));
}

const char *ConsultarSAT(int sessao) {
    return responde(sessao, "%d|08000|SAT em operacao", sessao);
}

const char *TesteFimAFim(int sessao, const char *codigoAtivacao, const char *dadosVenda) {
    if (!ativacao_valida(codigoAtivacao)) {
        return responde(sessao, "%d|09001|0000|Codigo de ativacao invalido", sessao);
    }
    return responde(sessao, "%d|09000|0000|Emitido com sucesso em modo de teste|%zu bytes", sessao,
            tamanho(dadosVenda));
}

const char *ConsultarNumeroSessao(int sessao, const char *codigoAtivacao, int sessaoConsultada) {
    char anterior[TAMANHO_RESPOSTA];
    const char *encontrada;
    if (!ativacao_valida(codigoAtivacao)) {
        return responde(sessao, "%d|11001|Codigo de ativacao invalido", sessao);
    }
    encontrada = procura(sessaoConsultada);
    if (encontrada == NULL) {
        return responde(sessao, "%d|11003|Sessao %d nao existe", sessao, sessaoConsultada);
    }
    strcpy(anterior, encontrada);
    return responde(sessao, "%s", anterior);
}

const char *ConsultarStatusOperacional(int sessao, const char *codigoAtivacao) {
    if (!ativacao_valida(codigoAtivacao)) {
        return responde(sessao, "%d|10001|Codigo de ativacao invalido", sessao);
    }
    return responde(sessao, "%d|10000|Resposta com sucesso|%d sessoes atendidas", sessao, atendidas);
}

const char *DesligarSAT(void) {
    static char resposta[TAMANHO_RESPOSTA];
    snprintf(resposta, sizeof(resposta), "0|SAT desligado|%d sessoes atendidas", atendidas);
    return resposta;
}
