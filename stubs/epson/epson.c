/*
 * Substituto (stand-in) simples da biblioteca InterfaceEpsonNF da Epson e da impressora por tras
 * dela, usado apenas pelos testes e pelo exemplo. Nao fala com impressora nenhuma.
 *
 * O "papel" e o arquivo que a variavel de ambiente EPSON_PAPEL nomeia (a saida padrao quando ela
 * nao existe): cada chamada que imprime ou aciona a impressora escreve nele uma linha com o nome
 * da funcao e seus argumentos separados por "|".
 *
 * Retornos: 1 sucesso; 0 falha de comunicacao, quando a porta nao esta aberta (entre IniciaPorta e
 * FechaPorta). Le_Status_Gaveta devolve 1 com a gaveta fechada e 2 depois de AcionaGaveta. As
 * funcoes que leem para um buffer do chamador escrevem nele no maximo TAMANHO_BUFFER bytes.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TAMANHO_BUFFER 64
#define SUCESSO 1
#define FALHA_COMUNICACAO 0

static int porta_aberta;
static int gaveta_aberta;
static char porta[TAMANHO_BUFFER];
static char micr[TAMANHO_BUFFER];
static char erro[TAMANHO_BUFFER];
static int nfce_aberta;
static int nfce_itens;

/* Escreve uma linha no papel se a porta estiver aberta. */
static int imprime(const char *formato, ...) {
    const char *arquivo = getenv("EPSON_PAPEL");
    FILE *papel;
    va_list args;
    if (!porta_aberta) {
        snprintf(erro, sizeof(erro), "Porta fechada");
        return FALHA_COMUNICACAO;
    }
    papel = arquivo != NULL ? fopen(arquivo, "a") : stdout;
    if (papel == NULL) {
        snprintf(erro, sizeof(erro), "Papel indisponivel");
        return FALHA_COMUNICACAO;
    }
    va_start(args, formato);
    vfprintf(papel, formato, args);
    va_end(args);
    fputc('\n', papel);
    if (papel == stdout) {
        fflush(papel);
    } else {
        fclose(papel);
    }
    erro[0] = '\0';
    return SUCESSO;
}

/* Escreve um texto no buffer do chamador se a porta estiver aberta. */
static int le(char *buffer, const char *formato, ...) {
    va_list args;
    if (!porta_aberta) {
        return FALHA_COMUNICACAO;
    }
    va_start(args, formato);
    vsnprintf(buffer, TAMANHO_BUFFER, formato, args);
    va_end(args);
    return SUCESSO;
}

int ConfiguraTaxaSerial(int taxa) { (void) taxa; return SUCESSO; }
int Habilita_Log(int habilitar, const char *caminho) { (void) habilitar; (void) caminho; return SUCESSO; }

int IniciaPorta(const char *nome) {
    snprintf(porta, sizeof(porta), "%s", nome);
    porta_aberta = 1;
    return SUCESSO;
}

int FechaPorta(void) {
    porta_aberta = 0;
    return SUCESSO;
}

int ImprimeTexto(const char *t) { return imprime("ImprimeTexto|%s", t); }
int ImprimeTextoTag(const char *t) { return imprime("ImprimeTextoTag|%s", t); }
int FormataTX(const char *t, int a, int b, int c, int d, int e) { return imprime("FormataTX|%s|%d|%d|%d|%d|%d", t, a, b, c, d, e); }
int ComandoTX(const char *c, int n) { return imprime("ComandoTX|%s|%d", c, n); }
int AcionaGuilhotina(int modo) { return imprime("AcionaGuilhotina|%d", modo); }

int AcionaGaveta(void) {
    int r = imprime("AcionaGaveta");
    gaveta_aberta = gaveta_aberta || r == SUCESSO;
    return r;
}

int Le_Status(void) { return porta_aberta ? SUCESSO : FALHA_COMUNICACAO; }
int Le_Status_Gaveta(void) { return porta_aberta ? 1 + gaveta_aberta : FALHA_COMUNICACAO; }
int LeModelo(char *b) { return le(b, "TM-T20 substituto em %s", porta); }
int Le_Status_Slip(char *b) { return le(b, "SLIP PRONTO"); }
int LeMICR(char *b) { return le(b, "%s", micr); }

int ConfiguraCodigoBarras(int a, int b, int c, int d, int e) { return imprime("ConfiguraCodigoBarras|%d|%d|%d|%d|%d", a, b, c, d, e); }
int ImprimeCodigoBarrasCODABAR(const char *c) { return imprime("CODABAR|%s", c); }
int ImprimeCodigoBarrasCODE128(const char *c) { return imprime("CODE128|%s", c); }
int ImprimeCodigoBarrasCODE39(const char *c) { return imprime("CODE39|%s", c); }
int ImprimeCodigoBarrasCODE93(const char *c) { return imprime("CODE93|%s", c); }
int ImprimeCodigoBarrasEAN13(const char *c) { return imprime("EAN13|%s", c); }
int ImprimeCodigoBarrasEAN8(const char *c) { return imprime("EAN8|%s", c); }
int ImprimeCodigoBarrasITF(const char *c) { return imprime("ITF|%s", c); }
int ImprimeCodigoBarrasUPCA(const char *c) { return imprime("UPCA|%s", c); }
int ImprimeCodigoBarrasUPCE(const char *c) { return imprime("UPCE|%s", c); }
int ImprimeCodigoBarrasPDF417(int a, int b, int c, int d, const char *codigo) { return imprime("PDF417|%d|%d|%d|%d|%s", a, b, c, d, codigo); }
int ImprimeCodigoQRCODE(int a, int b, int c, int d, int e, const char *codigo) { return imprime("QRCODE|%d|%d|%d|%d|%d|%s", a, b, c, d, e, codigo); }
int ImprimeBmpEspecial(const char *arquivo, int a, int b, int c) { return imprime("ImprimeBmpEspecial|%s|%d|%d|%d", arquivo, a, b, c); }

/* Grava os dados do QR Code no arquivo pedido, no lugar da imagem; nao usa a impressora. */
int GerarQRCodeArquivo(const char *arquivo, const char *dados) {
    FILE *f = fopen(arquivo, "w");
    if (f == NULL) {
        return FALHA_COMUNICACAO;
    }
    fputs(dados, f);
    fclose(f);
    return SUCESSO;
}

int ImprimeCheque(const char *banco, const char *valor, const char *favorecido, const char *cidade,
        const char *data, const char *mensagem) {
    int r = imprime("ImprimeCheque|%s|%s|%s|%s|%s|%s", banco, valor, favorecido, cidade, data, mensagem);
    if (r == SUCESSO) {
        snprintf(micr, sizeof(micr), "%s|%s", banco, valor);
    }
    return r;
}

int ImprimeAutenticacao(const char *a, const char *b, const char *c) { return imprime("ImprimeAutenticacao|%s|%s|%s", a, b, c); }
int EPSON_SAT_Imprimir(const char *a, const char *b) { return imprime("EPSON_SAT_Imprimir|%s|%s", a, b); }
int EPSON_SAT_Imprimir_Cancelamento(const char *a, const char *b, const char *c) { return imprime("EPSON_SAT_Imprimir_Cancelamento|%s|%s|%s", a, b, c); }

static int abre_nfce(int r) {
    if (r == SUCESSO) {
        nfce_aberta = 1;
        nfce_itens = 0;
    }
    return r;
}

static int conta_item(int r, int n) {
    nfce_itens += r == SUCESSO ? n : 0;
    return r;
}

static int fecha_nfce(int r) {
    nfce_aberta = nfce_aberta && r != SUCESSO;
    return r;
}

int EPSON_NFCe_Abrir(const char *a, const char *b, const char *c, const char *d, const char *e, const char *f,
        const char *g, const char *h, const char *i) {
    return abre_nfce(imprime("EPSON_NFCe_Abrir|%s|%s|%s|%s|%s|%s|%s|%s|%s", a, b, c, d, e, f, g, h, i));
}

int EPSON_NFCe_AbrirEX(const char *a, const char *b, const char *c, const char *d, const char *e, const char *f,
        const char *g, const char *h, const char *i, const char *j, const char *k) {
    return abre_nfce(imprime("EPSON_NFCe_AbrirEX|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", a, b, c, d, e, f, g, h, i, j, k));
}

int EPSON_NFCe_Vender_Item(const char *a, const char *b, const char *c, const char *d, const char *e, const char *f,
        const char *g, const char *h) {
    return conta_item(imprime("EPSON_NFCe_Vender_Item|%s|%s|%s|%s|%s|%s|%s|%s", a, b, c, d, e, f, g, h), 1);
}

int EPSON_NFCe_Vender_ItemEX(const char *a, const char *b, const char *c, const char *d, const char *e, const char *f,
        const char *g, const char *h, const char *i, const char *j, const char *k, const char *l, const char *m) {
    return conta_item(imprime("EPSON_NFCe_Vender_ItemEX|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
            a, b, c, d, e, f, g, h, i, j, k, l, m), 1);
}

int EPSON_NFCe_Cancelar_Item(const char *item) { return conta_item(imprime("EPSON_NFCe_Cancelar_Item|%s", item), -1); }
int EPSON_NFCe_Cancelar_Item_Parcial(const char *a, const char *b, const char *c) { return imprime("EPSON_NFCe_Cancelar_Item_Parcial|%s|%s|%s", a, b, c); }
int EPSON_NFCe_Desconto_Acrescimo_Item(const char *a, const char *b, const char *c, const char *d, const char *e) { return imprime("EPSON_NFCe_Desconto_Acrescimo_Item|%s|%s|%s|%s|%s", a, b, c, d, e); }
int EPSON_NFCe_Cancelar_Desconto_Acrescimo_Item(const char *a, const char *b) { return imprime("EPSON_NFCe_Cancelar_Desconto_Acrescimo_Item|%s|%s", a, b); }
int EPSON_NFCe_Pagamento(const char *a, const char *b, const char *c) { return imprime("EPSON_NFCe_Pagamento|%s|%s|%s", a, b, c); }
int EPSON_NFCe_Estorno_Pagamento(const char *a, const char *b, const char *c, const char *d) { return imprime("EPSON_NFCe_Estorno_Pagamento|%s|%s|%s|%s", a, b, c, d); }

int EPSON_NFCe_Dados_Consumidor(const char *a, const char *b, const char *c, const char *d, const char *e,
        const char *f, const char *g, const char *h, const char *i, const char *j) {
    return imprime("EPSON_NFCe_Dados_Consumidor|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", a, b, c, d, e, f, g, h, i, j);
}

int EPSON_NFCe_Dados_Lei_Imposto(const char *a, const char *b, const char *c, const char *d, const char *e,
        const char *f, const char *g, const char *h) {
    return imprime("EPSON_NFCe_Dados_Lei_Imposto|%s|%s|%s|%s|%s|%s|%s|%s", a, b, c, d, e, f, g, h);
}

int EPSON_NFCe_Dados_Lei_ImpostoEX(const char *a) { return imprime("EPSON_NFCe_Dados_Lei_ImpostoEX|%s", a); }
int EPSON_NFCe_Fechar(const char *a) { return fecha_nfce(imprime("EPSON_NFCe_Fechar|%s", a)); }
int EPSON_NFCe_Imprimir(const char *a, const char *b) { return imprime("EPSON_NFCe_Imprimir|%s|%s", a, b); }
int EPSON_NFCe_Reimprimir(void) { return imprime("EPSON_NFCe_Reimprimir"); }
int EPSON_NFCe_Imprimir_Mensagem(const char *a) { return imprime("EPSON_NFCe_Imprimir_Mensagem|%s", a); }

int EPSON_NFCe_Cancelar(const char *a, const char *b, const char *c, const char *d, const char *e) {
    return fecha_nfce(imprime("EPSON_NFCe_Cancelar|%s|%s|%s|%s|%s", a, b, c, d, e));
}

int EPSON_NFCe_Inutilizar_Numeros(const char *a, const char *b, const char *c, const char *d) { return imprime("EPSON_NFCe_Inutilizar_Numeros|%s|%s|%s|%s", a, b, c, d); }

/* Codigo e mensagem do ultimo erro; le a memoria da biblioteca, sem usar a impressora. */
int EPSON_NFCe_Obter_Erro(char *codigo, char *mensagem) {
    snprintf(codigo, TAMANHO_BUFFER, "%d", erro[0] != '\0');
    snprintf(mensagem, TAMANHO_BUFFER, "%s", erro);
    return SUCESSO;
}

int EPSON_NFCe_Obter_Estado(char *b) { return le(b, nfce_aberta ? "NFCE ABERTA|%d itens" : "NFCE FECHADA|%d itens", nfce_itens); }
int EPSON_NFCe_Obter_Informacao(const char *info, char *b) { return le(b, "%s|%d itens", info, nfce_itens); }
int EPSON_NFCe_Verifica_Servidor(char *b) { return le(b, "SERVIDOR ONLINE EM %s", porta); }
